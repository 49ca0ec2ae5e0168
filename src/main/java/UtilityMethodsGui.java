/*
 * Places windows for the GUI classes, as LogViewer does after pack.
 */
import java.awt.Window;

/*******************************************************************************
**
**	NAME		UtilityMethodsGui
**
*******************************************************************************/
class UtilityMethodsGui
{
	//=============================================================================
	/**
	* centres the window on the screen.
	*/
	static void centerMe(Window window)
	{
		// A null component centres the window on the screen, so call this after the size is set.
		window.setLocationRelativeTo(null);
	}
}

import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/*******************************************************************************
**
**	NAME		Globals_GUI
**
** 	FUNCTION	The program's icons, from the image shipped in its resources.
**
*******************************************************************************/
class Globals_GUI
{
	static ImageIcon applicationIcon = new ImageIcon(Globals_GUI.class.getResource("/icon.png"));

	static Icon getDynamicIcon()
	{
		return applicationIcon;
	}

	static Image getApplicationImage()
	{
		return applicationIcon.getImage();
	}
}

/*
 * Opens a URL with the desktop browse action when Java supports it, and otherwise by running
 * xdg-open; a bad URL or a failed launch is only logged.
 */
import java.awt.Desktop;
import java.net.URI;

/*******************************************************************************
**
**	NAME		OpenBrowser
**
** 	FUNCTION	Opens a URL in the system's browser.
**
*******************************************************************************/
class OpenBrowser
{
	static void displayURL(String url)
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
			else
				new ProcessBuilder("xdg-open", url).inheritIO().start();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}

/*
 * Keeps the program's shared settings in static fields and copies them to and from a properties
 * file. readUserSettings overwrites each field with its saved value and keeps the current value
 * when a key is absent. writeUserSettings saves all eleven fields at once. Callers change the
 * fields directly, then call writeUserSettings to keep them, or readUserSettings to pick up a file
 * written elsewhere.
 */
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;
import java.util.ResourceBundle;

/*******************************************************************************
**
**	NAME		Globals
**
** 	FUNCTION	The program's messages and the user settings, kept in
**				inputs/userSettings.jsd so that they survive a restart.
**
*******************************************************************************/
class Globals
{
	/**
	 * Loaded when the class is first used, so a missing messages bundle makes Globals itself fail
	 * to initialise.
	 */
	static ResourceBundle messages = ResourceBundle.getBundle("messages");

	static String program = "TaskRunner";
	static String line = System.getProperty("line.separator");
	/**
	 * The path is relative, so it resolves against the working directory, and the inputs folder
	 * must exist before the file can be written.
	 */
	static String settingsFile = "inputs"+File.separator+"userSettings.jsd";

	static String softwareType = "";
	static String registeredUsername = "";
	static boolean posted = false;
	static boolean installed = false;
	static String httpProxyEnable = "false";
	static String httpProxyServer = "";
	static String httpProxyPort = "";
	static String httpProxyUsername = "";
	static String httpProxyPassword = "";
	static String engineServerHost = "localhost";
	static String engineServerPort = "4445";

	/*=========================================================================
	==  readUserSettings
	=========================================================================*/
	static void readUserSettings()
	{
		try
		{
			Properties settings = new Properties();
			// A missing or unreadable file throws here, and after the catch logs it every field
			// keeps its value.
			FileInputStream in = new FileInputStream(settingsFile);
			settings.load(in);
			in.close();

			softwareType = settings.getProperty("softwareType", softwareType);
			registeredUsername = settings.getProperty("registeredUsername", registeredUsername);
			// Booleans are stored as text, and parseBoolean gives true only for "true" in any
			// letter case, so "yes" reads as false.
			posted = Boolean.parseBoolean(settings.getProperty("posted", ""+posted));
			installed = Boolean.parseBoolean(settings.getProperty("installed", ""+installed));
			httpProxyEnable = settings.getProperty("httpProxyEnable", httpProxyEnable);
			httpProxyServer = settings.getProperty("httpProxyServer", httpProxyServer);
			httpProxyPort = settings.getProperty("httpProxyPort", httpProxyPort);
			httpProxyUsername = settings.getProperty("httpProxyUsername", httpProxyUsername);
			httpProxyPassword = settings.getProperty("httpProxyPassword", httpProxyPassword);
			engineServerHost = settings.getProperty("engineServerHost", engineServerHost);
			engineServerPort = settings.getProperty("engineServerPort", engineServerPort);
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*=========================================================================
	==  writeUserSettings
	=========================================================================*/
	static void writeUserSettings()
	{
		try
		{
			Properties settings = new Properties();
			settings.setProperty("softwareType", softwareType);
			settings.setProperty("registeredUsername", registeredUsername);
			settings.setProperty("posted", ""+posted);
			settings.setProperty("installed", ""+installed);
			settings.setProperty("httpProxyEnable", httpProxyEnable);
			settings.setProperty("httpProxyServer", httpProxyServer);
			settings.setProperty("httpProxyPort", httpProxyPort);
			settings.setProperty("httpProxyUsername", httpProxyUsername);
			settings.setProperty("httpProxyPassword", httpProxyPassword);
			settings.setProperty("engineServerHost", engineServerHost);
			settings.setProperty("engineServerPort", engineServerPort);

			// Replaces the whole file, so any key not set above is dropped.
			FileOutputStream out = new FileOutputStream(settingsFile);
			settings.store(out, "user settings");
			out.close();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}
}

/*
 * Reports an install or registration event on a background thread. It gathers the date, mode,
 * program, version, saved key, host name and address, user, system, time zone, country and
 * optional owner and organization, appends them as one tab-separated line to two local logs, and
 * sends them as a URL-encoded form post. Once the response has been read to its end it sets
 * Globals.posted or Globals.installed by mode, saves the user settings and asks the engine server
 * to reload them; a failure before that point leaves both flags unchanged, so NextRunTime.postData
 * starts the report again on a later run.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TimeZone;

class PostInformation extends Thread
{
	static ResourceBundle messages = Globals.messages;
	/**
	 * One of NextRunTime's postInstallMode or postRegisterMode; it is sent as a field and picks
	 * which flag is set after success.
	 */
	String mode;

	PostInformation(String mode)
	{
		this.mode = mode;
	}

	public void run ()
	{
		String url = "http://www.vendor.example/cgi-bin/installs.pl";

		try
		{
			String formattedDate = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.FULL).format(new Date());
			String timeZoneName = TimeZone.getDefault().getDisplayName(Locale.US);

			// A missing or empty name becomes "null" so the field still carries a value.
			if (timeZoneName == null)
				timeZoneName = "null";
			if (timeZoneName.equals(""))
				timeZoneName = "null";

			String countryName = Locale.getDefault().getDisplayCountry(Locale.US);

			if (countryName == null)
				countryName = "null";
			if (countryName.equals(""))
				countryName = "null";

			String owner = "";
			String organization = "";
			// Optional file; in each line naming Registered_Owner or Registered_Organization the
			// token after "=" becomes the value, so "Registered_Owner=X" yields "X".
			String userCfgFile = "inputs"+File.separator+"installDebug.jsd";
			File userCfg = new File(userCfgFile);

			if (userCfg.exists())
			{
				String line = "";

				try (BufferedReader in = new BufferedReader (new FileReader(userCfg)))
				{
					while ((line = in.readLine()) != null)
					{
						if (line.indexOf("Registered_Owner") > -1)
						{
							ArrayList tokens = UtilityMethods.getTokens(line, "=");
							owner = tokens.get(1).toString();
						}

						if (line.indexOf("Registered_Organization") > -1)
						{
							ArrayList tokens = UtilityMethods.getTokens(line, "=");
							organization = tokens.get(1).toString();
						}

					}
				}
			}

			String[] variables = {"date",
								"mode",
								"program",
								"version",
								"key",
								"computer",
								"ip",
								"username",
								"os",
								"timezone",
								"country",
								"owner",
								"organization",
								"osversion",
								"javaversion",};

			String[] values = {formattedDate,
								mode,
								Globals.program,
								messages.getString("versionLabel"),
								Globals.softwareType,
								InetAddress.getLocalHost().getHostName(),
								InetAddress.getLocalHost().getHostAddress(),
								System.getProperty("user.name"),
								System.getProperty("os.name"),
								timeZoneName,
								countryName,
								owner,
								organization,
								System.getProperty("os.version"),
								System.getProperty("java.version")};

				String param = "";
				String record = "";

				// The local record keeps raw values and must be built before each value is
				// replaced by its encoded form; both arrays must have the same length, and the
				// first two pairs give "date=...&mode=Install".
				for (int i=0; i<variables.length; i++)
				{
					record += values[i]+"\t";
					values[i] = URLEncoder.encode(values[i]);
					param += variables[i]+"="+values[i]+"&";
				}

				// removes the last &
				param = param.substring(0, param.length()-1);
				// removes the last tab
				record = record.substring(0, record.length()-1);
				record += Globals.line;

				// The line is appended to a log under the working directory and to one in the home
				// directory, each created if absent.
				String fileName = "inputs"+File.separator+"installs.jsd";
				File file = new File(fileName);

				if (!file.exists())
					file.createNewFile();

				try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName, true)))
				{
					out.write(record);
				}

				fileName = System.getProperty("user.home")+File.separator+".vendorinstalls";
				file = new File(fileName);

				if (!file.exists())
					file.createNewFile();

				try (BufferedWriter out = new BufferedWriter(new FileWriter(fileName, true)))
				{
					out.write(record);
				}

				// Sets the process-wide authenticator so an authenticating proxy gets the
				// configured credentials.
				Authenticator.setDefault(new PostAuthenticator());

				if (Globals.httpProxyEnable.equals("true"))
				{
					System.getProperties().put("proxySet",Globals.httpProxyEnable);
					System.getProperties().put("proxyHost",Globals.httpProxyServer);
					System.getProperties().put("proxyPort",Globals.httpProxyPort);
				}

				// A form post; reading the response to its end completes the exchange, and the
				// data read is discarded.
				URLConnection connection = new URL(url).openConnection();
				connection.setDoInput(true);
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

				// write parameters to POST method
				try (DataOutputStream wr = new DataOutputStream(connection.getOutputStream()))
				{
					// write entire parameter string in one go
					wr.writeBytes(param);
					wr.flush();
				}

				// start listening to the stream
				try (InputStream is = connection.getInputStream())
				{
					// buffer used to drain the response
					byte[] buffer = new byte[1000000];

					// while there's something to stream, get some!
					while (is.read(buffer) != -1) {}
				}

				// Flags are set only after a full exchange, then saved so later runs skip this
				// report.
				if (mode.equals(NextRunTime.postRegisterMode))
					Globals.posted = true;

				if (mode.equals(NextRunTime.postInstallMode))
					Globals.installed = true;

				Globals.writeUserSettings();
				UtilityMethods.sendEngineServerMsg("ReloadUserSettings");
		}

		catch (Exception e)
		{
			Log.debug(e);
		}
	}

}

/*
 * Runs a time-limited trial with a key-based unlock for the program, and shows a window where the
 * user enters a key. main loads the user settings, then readSettings loads or creates the install,
 * warning and expiry dates kept in a serialized per-user file, postData starts background reports,
 * and the constructor builds the window. A key is accepted when a string derived from the program,
 * user name, current version code and host name appears inside it; a match stores the key in
 * static fields and in Globals. runPermit and expireWarning compare the current time with the
 * stored dates, and a valid saved key overrides both. expireDate and warningDate stay null until
 * readSettings or initializeSettings has run.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/*******************************************************************************
**
**	NAME		NextRunTime
**
** 	FUNCTION	Registration dialog: shows the trial / registration status and
**				accepts a registration key.
**
*******************************************************************************/
public class NextRunTime extends JFrame
	implements ActionListener
{
	/**
	 * Shared with Globals; it supplies label texts and also the Close and Help texts that
	 * actionPerformed matches commands against.
	 */
	static ResourceBundle messages = Globals.messages;

	JButton okButton;
	JButton closeButton;
	JButton iconButton;
	JButton purchaseButton;
	JButton helpButton;
	JButton licenseButton;
	/**
	 * The labels are static so static methods such as parseRegData can set statusLabel; they hold
	 * the components of the most recently built window.
	 */
	public static JLabel regKeyLabel;
	public static JLabel statusLabel;
	public static JLabel versionLabel;
	public static JLabel copyrightLabel;
	public static JLabel companyLabel;
	public static JLabel websiteLabel;
	public static JLabel warning1Label;

	JTextField regKeyText;
	JTextField usernameText;
	JTextField hostnameText;

	/**
	 * Loaded from or saved to regFile, and null until readSettings or initializeSettings runs.
	 */
	public static Date installDate;
	public static Date expireDate;
	public static Date warningDate;
	/**
	 * trialPeriod and warningPeriod count trialFreq units added to the install time, so the
	 * defaults give expiry 30 days and warning 20 days after installing.
	 */
	public static int trialPeriod = 30;
	public static int warningPeriod = 20;
	public static int trialFreq = Calendar.DATE;
	/**
	 * Last key that passed isValidCode, or empty after a rejected key; the constructor shows it in
	 * the key field.
	 */
	public static String registrationKey;
	public static String expired;

	/**
	 * Prefixes for the derived key; the public isValidCode picks one by Globals.program.
	 */
	public static final String automizeCode = "automize";
	public static final String ableftpCode = "ableftp";
	public static final String jasftpCode = "jasftp";

	/**
	 * Only currentVersionCode enters the key check below.
	 */
	public static final String currentVersionCode = "chee";
	public static final String version5Code = "panc";
	public static final String version6Code = "chee";
	public static final String version7Code = "sath";
	public static final String version8Code = "athe";
	public static final String version9Code = "nhow";

	/**
	 * Each program keeps its own dates because the name ends with the first three characters of
	 * Globals.program; a program name shorter than three characters makes class initialization
	 * fail.
	 */
	public static String regFile = System.getProperty("user.home") + File.separator + ".userCfgIni6"+Globals.program.substring(0,3);
	public static String congratMsg = "Congratulations!!  The software is unlocked";

	/**
	 * Sent as the mode field of a report; PostInformation compares against these to decide which
	 * Globals flag to set.
	 */
	public static String postInstallMode = "Install";
	public static String postRegisterMode = "Register";

	/**
	 * Counts rejected keys; the constructor resets it, and the third rejection ends the process.
	 */
	static int failedAttempts = 0;
	/*=========================================================================
	==  main: the user settings, the trial dates, the posts, then the dialog
	=========================================================================*/
	public static void main(String[] args)
	{
		// Globals settings load first because postData reads Globals.softwareType, posted and
		// installed; readSettings then supplies the dates the window shows.
		Globals.readUserSettings();
		readSettings();
		postData();
		new NextRunTime();
	}

	/*=========================================================================
	==  method to create dialog
	=========================================================================*/
	public NextRunTime ()
	{
		// Any exception, such as a failed host name lookup, is logged and leaves the window
		// unbuilt and hidden.
		try
		{
			setTitle(messages.getString("nextRunTime"));
			setBounds(new Rectangle (0, 0, 450, 350));
			getContentPane().setLayout(new BorderLayout(10, 0));

			String versionText = Globals.program+ " - "+messages.getString("versionLabel");
			versionLabel = new JLabel (versionText, JLabel.RIGHT);
			copyrightLabel = new JLabel(messages.getString("copyrigthLabel"), JLabel.RIGHT);
			companyLabel = new JLabel(messages.getString("companyLabel"), JLabel.RIGHT);
			websiteLabel = new JLabel(messages.getString("websiteLabel"), JLabel.RIGHT);
			warning1Label = new JLabel("Registration information recorded to our website is listed in Help");

			iconButton = new JButton(Globals_GUI.getDynamicIcon());
			iconButton.setBorderPainted(false);
			closeButton = new JButton(messages.getString("close"));
			helpButton = new JButton(messages.getString("help"));
			okButton = new JButton("Enter Key");
			purchaseButton = new JButton("Purchase");
			licenseButton = new JButton("License Agreement");
			regKeyLabel = new JLabel (messages.getString("regKeyLabel"), JLabel.RIGHT);
			regKeyText = new JTextField (30);
			regKeyText.addMouseListener(new CopyPasteDude(regKeyText));

			JLabel usernameLabel = new JLabel("Username", JLabel.RIGHT);
			String userName = System.getProperty("user.name");
			usernameText = new JTextField (userName, 30);
			usernameText.setEditable(false);
			usernameText.addMouseListener(new CopyPasteDude(usernameText));

			JLabel hostnameLabel = new JLabel("Computer Name", JLabel.RIGHT);
			// getLocalHost can throw, which skips the rest of the construction through the catch
			// below.
			String hostName = InetAddress.getLocalHost().getHostName();
			hostnameText = new JTextField(hostName, 30);
			hostnameText.setEditable(false);
			hostnameText.addMouseListener(new CopyPasteDude(hostnameText));

			statusLabel = new JLabel ("");
			JLabel instructionLabel = new JLabel("PLEASE read the registration instructions VERY carefully using the Help button");

			// Each row's strut is 5 plus the widest label width minus its own label width, so the
			// three fields line up; with labels 60, 90 and 110 wide the struts are 55, 25 and 5,
			// each row reaching 115 pixels before its field.
			int minLabelWidth =5;
			int labelAlignmentWidth = Math.max(hostnameLabel.getPreferredSize().width, usernameLabel.getPreferredSize().width);
			labelAlignmentWidth = Math.max(labelAlignmentWidth, regKeyLabel.getPreferredSize().width);

			//== Main Panel ===========================
			Container aPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				aPane.add(iconButton);
				aPane.add(versionLabel);

				Container bPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				bPane.add(companyLabel);
				bPane.add(copyrightLabel);

				Container cPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				cPane.add(websiteLabel);

				Container dPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				dPane.add(instructionLabel);

				Container uPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
				uPane.add(usernameLabel);
				uPane.add(Box.createHorizontalStrut(minLabelWidth - usernameLabel.getPreferredSize().width + labelAlignmentWidth));
				uPane.add(usernameText);

				Container hPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
				hPane.add(hostnameLabel);
				hPane.add(Box.createHorizontalStrut(minLabelWidth - hostnameLabel.getPreferredSize().width + labelAlignmentWidth));
				hPane.add(hostnameText);

				Container rPane = new JPanel(new FlowLayout(FlowLayout.LEFT));
				rPane.add(regKeyLabel);
				rPane.add(Box.createHorizontalStrut(minLabelWidth - regKeyLabel.getPreferredSize().width + labelAlignmentWidth));
				rPane.add(regKeyText);

				Container ePane = new JPanel(new FlowLayout(FlowLayout.CENTER));
					ePane.add(okButton);
					ePane.add(helpButton);
					ePane.add(closeButton);
					ePane.add(purchaseButton);
					ePane.add(licenseButton);

				JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
					infoPanel.add(statusLabel);
					infoPanel.setBorder(BorderFactory.createTitledBorder(""));

				JPanel warningPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
				warningPane.add(warning1Label);

				// Nine rows, matching the nine adds below; the empty label is a spacer row.
				Container mainPanel = new JPanel(new GridLayout(9, 1, 0, 0));

				mainPanel.add(bPane);
				mainPanel.add(cPane);
				mainPanel.add(uPane);
				mainPanel.add(hPane);
				mainPanel.add(rPane);
				mainPanel.add(ePane);
				mainPanel.add(infoPanel);
				mainPanel.add(new JLabel(""));
				mainPanel.add(dPane);


			// Button event handlers
			okButton.addActionListener(this);
			closeButton.addActionListener(this);
			purchaseButton.addActionListener(this);
			helpButton.addActionListener(this);
			licenseButton.addActionListener(this);

			// parseRegData calls isRegistered, which on a match copies the saved key into
			// registrationKey, so a registered copy opens with its key already in the field.
			parseRegData();
			regKeyText.setText(registrationKey);

			// The window's close box only hides the frame, while the Close button disposes it.
			addWindowListener(new WindowAdapter()
			{
				public void windowClosing(WindowEvent evt)
				{
					setVisible(false);
				}
			}
			);

			// Place controls in the dialog background
			getContentPane().add(aPane, BorderLayout.NORTH);
			getContentPane().add(mainPanel, BorderLayout.CENTER);

			pack();
			setIconImage(Globals_GUI.getApplicationImage());
			UtilityMethodsGui.centerMe(this);
			show();
			// Reset per window, so each new window allows three attempts again.
			failedAttempts = 0;
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}



	/******************************************************************************
	// Action Event Handler.
	******************************************************************************/
	public void actionPerformed (ActionEvent ev)
	{
		// Commands are button texts: Close and Help come from the bundle, the others are fixed
		// strings, so changing a button's text needs the matching branch here changed too.
		String command = ev.getActionCommand();

		if (command.equals(messages.getString("close")))
			selectedClose();
		else if (command.equals("Enter Key"))
			selectedSave();
		else if (command.equals("License Agreement"))
		{
			// Resolved against the working directory.
			File licenseFile = new File ("license.txt");
			new LogViewer(licenseFile, licenseFile.getAbsolutePath());
		}
		else if (command.equals(messages.getString("help")))
			HelpFile.helpFile("RegistrationHelp");
		else if (command.equals("Purchase"))
			OpenBrowser.displayURL("http://www.vendor.example");
	}


	public void selectedClose()
	{
		dispose();
	}


	public void selectedSave()
	{
		try
		{
			// Trimmed so surrounding spaces from pasting do not change the result.
			String regKey = regKeyText.getText().trim();
			boolean codeValid = isValidCode(Globals.program, regKey);

			if (codeValid)
			{
				// Settings are saved and the engine server told before the confirmation, and the
				// register report runs on its own thread so the window can close at once.
				registrationSuccess(regKey);
				statusLabel.setText(messages.getString("goodLabel"));
				JOptionPane.showMessageDialog(null, congratMsg, "Congratulations", JOptionPane.INFORMATION_MESSAGE);
				PostInformation post = new PostInformation(postRegisterMode);
				post.start();
				dispose();
			}

			else
			{
				statusLabel.setText(messages.getString("badLabel"));
				// A rejected key clears the stored key as well.
				registrationKey = "";
				failedAttempts++;

				// The third rejection brings failedAttempts to 3 and ends the whole process.
				if (failedAttempts > 2)
				{
					JOptionPane.showMessageDialog(null, "User Interface is shutting down. 3 Failed registration attempts", "Invalid Code", JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*=========================================================================
	==  registrationSuccess
	=========================================================================*/
	public static void registrationSuccess(String regKey)
	{
		try
		{
			// Saves Globals, where isValidCode stored the key, and the trial dates, then asks the
			// engine server to reload registration and schedule data.
			Globals.writeUserSettings();
			writeSettings();
			UtilityMethods.sendEngineServerMsg("ReloadRegSettings");
			UtilityMethods.sendEngineServerMsg("ReloadScheduleData");
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}


	/*=======================================================================
	==  isValidCode
	==
	==
	=========================================================================*/
	public static boolean isValidCode (String program, String softwareType)
	{
		// The second argument is the entered key. The program name selects the prefix: "AbleFtp"
		// and "JaSFtp" get their own codes, any other name gets "automize".
		boolean valid = false;

		try
		{
			String startValue = "automize";

			if (program.equals("AbleFtp"))
				startValue = ableftpCode;

			if (program.equals("JaSFtp"))
				startValue = jasftpCode;

			String host = InetAddress.getLocalHost().getHostName();
			String username = System.getProperty("user.name");

			// The current account is tried first and, on a match, becomes the registered user;
			// otherwise the saved registered user name is tried, so a key keeps working for
			// another account on the same host. The host name must match in both cases.
			if (isValidCode(softwareType, startValue, username, host))
			{
				Globals.registeredUsername = username;
				Globals.softwareType = softwareType;
				registrationKey = softwareType;
				valid = true;
			}
			else if (Globals.registeredUsername.length() > 0 &&  isValidCode(softwareType, startValue, Globals.registeredUsername, host))
			{
				registrationKey = softwareType;
				Globals.softwareType = softwareType;
				valid = true;
			}
		}
		catch (Exception e)
		{
			// Any exception counts as an invalid key.
			Log.debug(e);
		}
		return valid;
	}

	/*=======================================================================
	==  isValidCode
	=========================================================================*/
	private static boolean isValidCode (String program, String startValue, String username, String host)
	{
		// Here the first argument is the entered key.
		boolean valid = false;

		try
		{
			// The four parts are concatenated, prefixed with "***" and passed to
			// UtilityMethods.decodePassword; the key is accepted when that result appears anywhere
			// in it, ignoring case, so extra text around it still matches.
			String key = startValue+username+currentVersionCode+host;
			key = "***"+key;
			key = UtilityMethods.decodePassword(key);

			if (program.toLowerCase().indexOf(key.toLowerCase()) > -1)
				valid = true;
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return valid;
	}


	/*=========================================================================
	==  writeSettings
	=========================================================================*/
	public static void writeSettings()
	{
		try
		{
			// Objects are written in the order readSettings reads them: install, expiry, warning.
			new File(regFile).createNewFile();
			ObjectOutputStream out = new ObjectOutputStream (new FileOutputStream(regFile));
			out.writeObject(installDate);
			out.writeObject(expireDate);
			out.writeObject(warningDate);
			out.close();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*=========================================================================
	==  readSettings
	=========================================================================*/
	public static void readSettings()
	{
		try
		{
			File oFile = new File(regFile);

			// createNewFile returns true only when the file did not exist, which starts a fresh
			// trial; an existing file is read back as three Dates.
			if (oFile.createNewFile())
				initializeSettings();
			else
			{
				ObjectInputStream in  = new ObjectInputStream (new FileInputStream(oFile));
				installDate = (java.util.Date)in.readObject();
				expireDate = (java.util.Date)in.readObject();
				warningDate = (java.util.Date)in.readObject();
				in.close();
			}
		}
		catch (Exception e)
		{
			// An unreadable or short file also restarts the trial from now and rewrites the file.
			initializeSettings();
			Log.debug(e);
		}
	}

	public static void initializeSettings()
	{
		try
		{
			// Installing on day D with the defaults gives expiry D+30 days and warning D+20 days,
			// both with the current time of day.
			installDate = new Date();
			GregorianCalendar endTime = new GregorianCalendar();
			GregorianCalendar warnTime = new GregorianCalendar();
			endTime.add(trialFreq, trialPeriod);
			expireDate = endTime.getTime();
			warnTime.add(trialFreq, warningPeriod);
			warningDate = warnTime.getTime();
			writeSettings();
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*=========================================================================
	==  parseRegData
	=========================================================================*/
	public static void parseRegData()
	{
		try
		{
			// Formats expireDate in the default locale's date style.
			DateFormat dateFormat = DateFormat.getDateInstance();

			if (isRegistered())
				statusLabel.setText(messages.getString("registeredVersion"));
			else
				statusLabel.setText(messages.getString("unregisteredVersion")+". Expires: "+dateFormat.format(expireDate));
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	/*=========================================================================
	==  isRegistered
	=========================================================================*/
	public static boolean isRegistered()
	{
		try
		{
			// Checks Globals.softwareType, the key saved with the user settings.
			return isValidCode(Globals.program, Globals.softwareType);
		}
		catch (Exception e)
		{
			Log.debug(e);
			return false;
		}
	}

	static class CgiPostInformation extends Authenticator
	{
		String postCgi;

		public CgiPostInformation(String mode)
		{
			postCgi = "http://www.vendor.example/cgi-bin/installs.cgi";

			try
			{
				String formattedDate = DateFormat.getDateTimeInstance().format(new Date());

				String[] variables = {"date",
									"mode",
									"program",
									"version",
									"key",
									"computer",
									"ip",
									"username",
									"os"};

				String[] values = {formattedDate,
								mode,
								Globals.program,
								messages.getString("versionLabel"),
								Globals.softwareType,
								InetAddress.getLocalHost().getHostName(),
								InetAddress.getLocalHost().getHostAddress(),
								System.getProperty("user.name"),
								System.getProperty("os.name")};

				Authenticator.setDefault(this);

				if (Globals.httpProxyEnable.equals("true"))
				{
					System.getProperties().put("proxySet",Globals.httpProxyEnable);
					System.getProperties().put("proxyHost",Globals.httpProxyServer);
					System.getProperties().put("proxyPort",Globals.httpProxyPort);
				}

				URL url = new URL(postCgi);
				URLConnection connection = url.openConnection();
				connection.setDoOutput(true);

				for (int pCount=0; pCount<variables.length; pCount++)
					connection.setRequestProperty(variables[pCount], values[pCount]);
			}
			catch (Exception e)
			{
				Log.debug(e);
			}
		}
	}

	public static void postData()
	{
		try
		{
			// The register report is sent only for a valid key not yet reported, and the install
			// report until one has succeeded; PostInformation sets those flags after the server
			// responds, so a failed report repeats on a later run, and both can start in one run.
			if (isValidCode(Globals.program, Globals.softwareType) && !Globals.posted)
			{
				PostInformation post = new PostInformation(postRegisterMode);
				post.start();
			}

			if (!Globals.installed)
			{
				PostInformation post = new PostInformation(postInstallMode);
				post.start();
			}
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
	}

	public static boolean runPermit()
	{
		try
		{
			// A registered copy is always permitted; otherwise running is allowed until the
			// current time passes expireDate.
			if (isRegistered())
				return true;

			Calendar currentCal = new GregorianCalendar();
			Calendar expireCal = new GregorianCalendar();
			expireCal.setTime(expireDate);

			if (currentCal.after(expireCal))
				return false;

			return true;
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return true;
	}

	public static boolean expireWarning()
	{
		try
		{
			// Only an unregistered copy past warningDate gets the warning.
			if (isRegistered())
				return false;

			if (!isRegistered())
			{
				Calendar currentCal = new GregorianCalendar();
				Calendar warnCal = new GregorianCalendar();
				warnCal.setTime(warningDate);

				if (currentCal.after(warnCal))
					return true;
			}
			return false;
		}
		catch (Exception e)
		{
			Log.debug(e);
		}
		return false;
	}
}

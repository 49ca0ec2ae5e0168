/*
 * Drives the registration window end to end. Each test reads the settings fresh, presses buttons,
 * then checks labels, files, browser launches, and messages that local servers receive. Tests
 * share the static state of NextRunTime and Globals and the files under inputs, and JUnit fixes no
 * order among them. Browser launches are seen as lines in the file that BROWSER_LOG names.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.Authenticator;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JMenuItem;

import org.junit.BeforeClass;
import org.junit.Test;

/*******************************************************************************
**
**	Runs in target/test-run with its home in target/test-home (see pom.xml),
**	as an unregistered user, with the stand-ins of stubs/.
**
*******************************************************************************/
public class NextRunTimeTest
{
	/**
	 * The program reads and writes relative to the working directory, so inputs must exist there,
	 * the home folder must exist for files written under user.home, and license.txt is copied in
	 * from the project base directory.
	 */
	@BeforeClass
	public static void prepareFolders() throws Exception
	{
		new File("inputs").mkdirs();
		new File(System.getProperty("user.home")).mkdirs();
		Files.copy(Paths.get(System.getProperty("basedir"), "license.txt"), Paths.get("license.txt"), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Reads the registration settings first, so the window reflects the registration file as it is
	 * now.
	 */
	static NextRunTime start()
	{
		NextRunTime.readSettings();
		return new NextRunTime();
	}

	/**
	 * Polls every 100 ms, for up to about 10 seconds, until the file has at least the given number
	 * of lines; on timeout it returns quietly and lets the assertions fail.
	 */
	static void waitFor(File file, int lines) throws Exception
	{
		for (int i = 0; i < 100 && (!file.exists() || Files.readAllLines(file.toPath()).size() < lines); i++)
			Thread.sleep(100);
	}

	//== the window ============================================================
	@Test
	public void windowOpensUnregisteredWithItsExpiryDate()
	{
		NextRunTime window = start();

		assertTrue(window.isShowing());
		assertEquals(System.getProperty("user.name"), window.usernameText.getText());
		// The expected label is the bundle's unregistered text plus the expiry date in the default
		// locale's format.
		assertEquals(Globals.messages.getString("unregisteredVersion")+". Expires: "+DateFormat.getDateInstance().format(NextRunTime.expireDate), NextRunTime.statusLabel.getText());
		window.dispose();
	}

	@Test
	public void wrongAndEmptyKeysAreRefusedAndCounted()
	{
		NextRunTime window = start();

		window.regKeyText.setText("not-a-key");
		window.okButton.doClick();
		assertEquals(Globals.messages.getString("badLabel"), NextRunTime.statusLabel.getText());
		window.regKeyText.setText("");
		window.okButton.doClick();
		assertEquals(2, NextRunTime.failedAttempts);
		assertFalse(NextRunTime.isRegistered());
		window.dispose();
	}

	@Test
	public void closeDisposesTheWindow()
	{
		NextRunTime window = start();

		window.closeButton.doClick();
		assertFalse(window.isDisplayable());
	}

	@Test
	public void rightClickGivesCopyAndPasteForTheField()
	{
		NextRunTime window = start();
		window.regKeyText.setText("copied text");
		window.regKeyText.selectAll();
		// A button-3 press at (5,5) with popupTrigger true, so showPopup opens the menu.
		window.regKeyText.dispatchEvent(new MouseEvent(window.regKeyText, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3));

		// Takes the last mouse listener, on the assumption that the copy-paste listener was added
		// after the field's built-in ones.
		CopyPasteDude dude = (CopyPasteDude)window.regKeyText.getMouseListeners()[window.regKeyText.getMouseListeners().length-1];
		assertTrue(dude.popup.isVisible());
		((JMenuItem)dude.popup.getComponent(0)).doClick();
		// Clearing the field between Copy and Paste proves the text came back from the clipboard.
		window.regKeyText.setText("");
		((JMenuItem)dude.popup.getComponent(1)).doClick();
		assertEquals("copied text", window.regKeyText.getText());
		window.dispose();
	}

	@Test
	public void purchaseAndHelpOpenTheBrowser() throws Exception
	{
		File browserLog = new File(System.getenv("BROWSER_LOG"));
		browserLog.delete();
		NextRunTime window = start();

		window.purchaseButton.doClick();
		// Each launch is awaited before the next click, so the log lines arrive in order.
		waitFor(browserLog, 1);
		window.helpButton.doClick();
		waitFor(browserLog, 2);

		List<String> urls = Files.readAllLines(browserLog.toPath());
		assertEquals("browser: http://www.vendor.example", urls.get(0));
		assertTrue(urls.get(1).endsWith("/help/RegistrationHelp.html"));
		// Strips the log prefix and turns the URI back into a file, to check the help page really
		// exists.
		assertTrue(new File(new URI(urls.get(1).substring("browser: ".length()))).exists());
		window.dispose();
	}

	@Test
	public void licenseAgreementShowsLicenseText() throws Exception
	{
		NextRunTime window = start();

		window.licenseButton.doClick();
		// The viewer is found among all frames, since the test holds no other reference to it.
		for (Frame frame : Frame.getFrames())
			if (frame instanceof LogViewer && frame.isShowing())
			{
				assertEquals(new String(Files.readAllBytes(Paths.get("license.txt"))), ((LogViewer)frame).textArea.getText());
				frame.dispose();
				window.dispose();
				return;
			}
		fail("no license viewer");
	}

	//== the trial rules =======================================================
	@Test
	public void trialDatesAreWrittenOnceAndEnforced()
	{
		// With no registration file, readSettings starts a fresh trial that expires 30 days ahead,
		// and the check allows one minute of slack.
		new File(NextRunTime.regFile).delete();
		NextRunTime.readSettings();
		Date expireDate = NextRunTime.expireDate;
		GregorianCalendar in30Days = new GregorianCalendar();
		in30Days.add(GregorianCalendar.DATE, 30);
		assertTrue(Math.abs(in30Days.getTimeInMillis()-expireDate.getTime()) < 60000);
		assertTrue(NextRunTime.runPermit());
		assertFalse(NextRunTime.expireWarning());

		// Clearing the field and reading again proves the expiry was saved, not recomputed.
		NextRunTime.expireDate = null;
		NextRunTime.readSettings();
		assertEquals(expireDate, NextRunTime.expireDate);

		// Expiry and warning one second in the past must deny running and raise the warning after
		// a save and reload.
		NextRunTime.expireDate = new Date(System.currentTimeMillis()-1000);
		NextRunTime.warningDate = NextRunTime.expireDate;
		NextRunTime.writeSettings();
		NextRunTime.readSettings();
		assertFalse(NextRunTime.runPermit());
		assertTrue(NextRunTime.expireWarning());
		new File(NextRunTime.regFile).delete();
	}

	//== the user settings =====================================================
	@Test
	public void savedUserSettingsAreReadBackByTheStart()
	{
		Globals.httpProxyServer = "proxy.test";
		Globals.installed = true;
		Globals.writeUserSettings();
		Globals.httpProxyServer = "";
		Globals.installed = false;

		Globals.readUserSettings();
		assertEquals("proxy.test", Globals.httpProxyServer);
		assertTrue(Globals.installed);
	}

	//== the install post ======================================================
	@Test
	public void installIsPostedThroughTheProxyAndTheEngineTold() throws Exception
	{
		ByteArrayOutputStream vendorOut = new ByteArrayOutputStream();
		ByteArrayOutputStream engineOut = new ByteArrayOutputStream();
		// Port 0 lets each server take a free port, which is read back below for the proxy and
		// engine settings.
		VendorWebsite vendor = new VendorWebsite(0, "proxyuser", "secret", new PrintStream(vendorOut, true));
		EngineServer engine = new EngineServer(0, new PrintStream(engineOut, true));
		Files.write(Paths.get("inputs", "installDebug.jsd"), "Registered_Owner=Jane Doe\nRegistered_Organization=\n".getBytes());
		File installs = new File("inputs", "installs.jsd");
		File homeInstalls = new File(System.getProperty("user.home"), ".vendorinstalls");
		// Counts are taken first, so exactly one new line is expected in each install log even if
		// earlier runs left lines behind.
		int lines = installs.exists() ? Files.readAllLines(installs.toPath()).size() : 0;
		int homeLines = homeInstalls.exists() ? Files.readAllLines(homeInstalls.toPath()).size() : 0;

		Globals.httpProxyEnable = "true";
		Globals.httpProxyServer = "localhost";
		Globals.httpProxyPort = ""+vendor.server.getAddress().getPort();
		Globals.httpProxyUsername = "proxyuser";
		Globals.httpProxyPassword = "secret";
		Globals.engineServerPort = ""+engine.serverSocket.getLocalPort();
		Globals.installed = false;
		NextRunTime.postData();

		// Waits up to about 10 seconds for the engine message before stopping the website and
		// checking its output.
		for (int i = 0; i < 100 && !engineOut.toString().contains("ReloadUserSettings"); i++)
			Thread.sleep(100);
		vendor.server.stop(0);
		String posted = vendorOut.toString();
		assertTrue(posted.contains("vendor: proxy credentials asked"));
		assertTrue(posted.contains("as proxy user proxyuser"));
		assertTrue(posted.contains("vendor: mode=Install"));
		assertTrue(posted.contains("vendor: owner=Jane Doe"));
		assertTrue("an empty organization is posted empty", posted.contains("vendor: organization=\n"));
		assertEquals("engine: ReloadUserSettings", engineOut.toString().trim());
		assertEquals(lines+1, Files.readAllLines(installs.toPath()).size());
		assertEquals(homeLines+1, Files.readAllLines(homeInstalls.toPath()).size());
		Globals.installed = false;
		Globals.readUserSettings();
		assertTrue(Globals.installed);
		// Asks as an origin server would; the expected null means the credentials go only to proxy
		// requests.
		assertNull("an origin server gets no proxy credentials", Authenticator.requestPasswordAuthentication("www.vendor.example", null, 80, "http", "site", "basic", null, Authenticator.RequestorType.SERVER));
	}

	@Test
	public void installStaysUnpostedWhenTheWebsiteIsDown() throws Exception
	{
		// Binding a free port and closing it leaves a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Globals.httpProxyEnable = "true";
		Globals.httpProxyServer = "localhost";
		Globals.httpProxyPort = ""+closed.getLocalPort();
		Globals.installed = false;

		// Calling run directly keeps the post on this thread, so installed can be checked right
		// after.
		new PostInformation(NextRunTime.postInstallMode).run();
		assertFalse(Globals.installed);
	}
}

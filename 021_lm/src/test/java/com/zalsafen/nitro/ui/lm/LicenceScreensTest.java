/*
 * Each test queues Ui steps keyed by window title, starts polling, then calls a blocking entry
 * point such as WrapperDialog.run or runLicenseCheck. The steps run inside that call's nested
 * event loop, fill in and press widgets, and record labels or message texts into arrays and lists.
 * After the call returns, done() confirms that every step ran, and the records are checked.
 * Per-test state comes from product(): product values with a config name unique to the test
 * method, a cleared connect status, and a fresh parent shell that is disposed after the test.
 */
package com.zalsafen.nitro.ui.lm;

import static org.junit.jupiter.api.Assertions.*;

import com.zalsafen.lm.loaders.LicenseClientProvider;
import com.zalsafen.nitro.client.license.NLMErrors;
import com.zalsafen.nitro.common.NitroStatusMessage;
import com.zalsafen.nitro.common.NitroUtilities;
import com.zalsafen.nitro.common.ProductValues;
import com.zalsafen.nitro.ui.common.NitroUiUtilities;
import com.zalsafen.nitro.ui.common.Ui;
import com.zalsafen.nitro.ui.lm.internal.DialogContents;
import com.zalsafen.nitro.ui.lm.internal.LicenseStatusRunner;
import com.zalsafen.nitro.ui.lm.internal.WrapperDialog;
import com.zalsafen.nitro.ui.lm.internal.dialog.*;
import com.zalsafen.nitro.ui.lm.internal.wrapped.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The licence screens (L1-L7) driven as a user drives them, against the licence client stand-in,
 * which refuses every request: each screen shows the refusal its code handles, never a licence.
 */
class LicenceScreensTest {

	/**
	 * Message text of response code 26 as NLMErrors renders it; the refusal checks look for it in
	 * captured labels or message boxes.
	 */
	static final String NO_CONNECTION = NLMErrors.responseToString(26);
	Shell shell;

	/**
	 * Runs once per class, before any area lookup, so all tests share one temp directory.
	 */
	@BeforeAll
	static void areas() throws Exception {
		File dir = Files.createTempDirectory("ui-lm").toFile();
		for (String area : new String[] { NitroUtilities.USER_AREA_PROP, NitroUtilities.CONFIG_AREA_PROP, NitroUtilities.INSTALL_AREA_PROP })
			System.setProperty(area, new File(dir, area).toURI().toString());
	}

	@BeforeEach
	void product(org.junit.jupiter.api.TestInfo info) {
		ProductValues vals = new ProductValues();
		vals.setProductCode("NITROTEST");
		vals.setProductDesc("Nitro Test");
		vals.setVersionMajor("7");
		vals.setVersionMinor("0");
		vals.setSource("test");
		vals.setDefaultDays(30);
		// The method name keeps each test's configuration apart.
		vals.setConfigName("lmtest-" + info.getTestMethod().get().getName());
		LMData.setProductValues(vals);
		// Reset so that a test can tell whether a request was attempted: CONNECT_UNTRIED after
		// input checks, CONNECT_FAIL after a refused call.
		LicenseClientProvider.clearConnectStatus();
		// A Ui is built here only for its display, which is reused when one exists.
		shell = new Shell(new Ui().display);
	}

	@AfterEach
	void close() {
		shell.dispose();
	}

	/** Cancels the proxy screen that every "no connection" refusal opens, after testing the connection. */
	static void refusedConnection(Shell s, List<String> shown) {
		// Labels are captured after Test Connection so that they include the refusal text it
		// shows.
		Ui.click(Ui.button(s, "Test Connection"));
		shown.add(Ui.labels(s));
		Ui.click(Ui.button(s, "Cancel"));
	}

	@Test
	void licenceCheckShowsTermsThenProxyAndRefuses() {
		List<String> shown = new ArrayList<>();
		Ui ui = new Ui().on("Welcome to Nitro Test", s -> {
			// Every check box is ticked before OK; LMData.isSeenTAC is asserted afterwards.
			for (Button b : Ui.all(s, Button.class))
				if ((b.getStyle() & SWT.CHECK) != 0)
					Ui.click(b);
			Ui.click(Ui.button(s, "OK"));
		}).on("Proxy Settings", s -> refusedConnection(s, shown)).start();
		// Blocks until the script has passed the terms screen and the proxy screen.
		assertFalse(new LicenseCheck().runLicenseCheck());
		assertTrue(ui.done());
		assertTrue(LMData.isSeenTAC());
		assertTrue(shown.get(0).contains(NO_CONNECTION), shown.get(0));
	}

	@Test
	void loginIsRefusedWithNoConnection() {
		List<String> shown = new ArrayList<>();
		// The third step matches the same title again after the proxy screen closes, and it closes
		// the login screen so that run returns.
		Ui ui = new Ui().on("License Request", s -> {
			// Indexes follow the depth-first order of the Text controls on the screen.
			Ui.text(s, 0).setText("user@corp.example");
			Ui.text(s, 1).setText("secret");
			Ui.text(s, 2).setText("CORP-1");
			Ui.click(Ui.button(s, "GET License"));
		}).on("Proxy Settings", s -> refusedConnection(s, shown)).on("License Request", Shell::close).start();
		// -1 would mean licensed; the screen stays open until the user leaves it
		assertNull(WrapperDialog.run(shell, LoginScreen.class));
		assertTrue(ui.done());
		assertTrue(shown.get(0).contains(NO_CONNECTION), shown.get(0));
		// The refused call leaves CONNECT_FAIL, and the email is kept even so.
		assertEquals(LicenseClientProvider.CONNECT_FAIL, LicenseClientProvider.getConnectStatus());
		assertEquals("user@corp.example", LMData.getLastEmail());
	}

	@Test
	void loginInputIsCheckedBeforeAnyCall() {
		boolean[] enabled = new boolean[1];
		String[] status = new String[1];
		Ui ui = new Ui().on("License Request", s -> {
			Ui.text(s, 1).setText("secret");
			Ui.text(s, 2).setText("CORP-1");
			// Read before field 0 gets any text, so this checks the state with an empty user name.
			enabled[0] = Ui.button(s, "GET License").getEnabled();
			// The screen's own check must reject this value, and the status label then reports it.
			Ui.text(s, 0).setText("no-address");
			Ui.click(Ui.button(s, "GET License"));
			status[0] = Ui.labels(s);
			s.close();
		}).start();
		assertNull(WrapperDialog.run(shell, LoginScreen.class));
		assertTrue(ui.done());
		assertFalse(enabled[0], "an empty user name leaves GET License disabled");
		assertTrue(status[0].contains("Invalid email address"), status[0]);
		// CONNECT_UNTRIED shows that the rejected input made no client call.
		assertEquals(LicenseClientProvider.CONNECT_UNTRIED, LicenseClientProvider.getConnectStatus());
	}

	@Test
	void registrationIsRefusedWithNoConnection() {
		LMData.setLastEmail("new.user@corp.example");
		List<String> shown = new ArrayList<>();
		// The loop starts at 1, so the first Text keeps its own value and entry i goes into Text
		// i.
		String[] fields = { null, "new.user@corp.example", "Ann", "Smith", "secret1", "secret1", "Corp Inc", "Springfield",
				"555-0100-22", "IL", "1 Main Street", "62701", "", "USA" };
		Ui ui = new Ui().on("New User Registration", s -> {
			// The corporate-email confirmation is pressed before the fields are filled in.
			Ui.click(Ui.button(s, "YES - this is a Valid CORPORATE EMAIL Address"));
			for (int i = 1; i < fields.length; i++)
				Ui.text(s, i).setText(fields[i]);
			Ui.click(Ui.button(s, "Submit Registration"));
		}).on("Proxy Settings", s -> refusedConnection(s, shown)).on("New User Registration", Shell::close).start();
		assertNull(WrapperDialog.run(shell, Registration.class));
		assertTrue(ui.done());
		assertTrue(shown.get(0).contains(NO_CONNECTION), shown.get(0));
	}

	@Test
	void proxySettingsAreWrittenToTheProxyFileAndReadBack() throws Exception {
		Ui ui = new Ui().on("Proxy Settings", s -> {
			Ui.text(s, 0).setText("proxy.corp.example");
			Ui.text(s, 1).setText("8080");
			Ui.click(Ui.button(s, "Apply Settings"));
		}).start();
		// Apply Settings closes the screen with PROXY_SET.
		assertEquals(LicenseCheck.PROXY_SET, WrapperDialog.run(shell, ProxySettings.class));
		assertTrue(ui.done());
		File file = new File(NitroUtilities.getConfigAreaAsFile(), "proxy.properties");
		assertTrue(file.isFile());

		// The proxy is removed first, so the values checked next can only come from the file.
		LicenseClientProvider.removeProxy();
		ProxyFile.loadProxyFile();
		Map<?, ?> proxy = LicenseClientProvider.getProxy();
		assertEquals("proxy.corp.example", proxy.get("host"));
		// The port comes back as the String "8080".
		assertEquals("8080", proxy.get("port"));

		ui = new Ui().on("Proxy Settings", s -> {
			// The reopened screen shows the saved host.
			assertEquals("proxy.corp.example", Ui.text(s, 0).getText());
			Ui.click(Ui.button(s, "Clear ALL Proxy Settings"));
		}).start();
		assertEquals(LicenseCheck.PROXY_SET, WrapperDialog.run(shell, ProxySettings.class));
		assertTrue(ui.done());
		// Clearing removes both the client proxy and the file.
		assertNull(LicenseClientProvider.getProxy());
		assertFalse(file.exists());
	}

	@Test
	void changePasswordIsRefusedWithNoConnection() {
		List<String> shown = new ArrayList<>();
		Ui ui = new Ui().on("Change Password", s -> {
			Ui.text(s, 0).setText("user@corp.example");
			Ui.text(s, 1).setText("secret");
			Ui.text(s, 2).setText("better1");
			Ui.text(s, 3).setText("better1");
			Ui.click(Ui.button(s, "Change Password"));
		}).on("Proxy Settings", s -> refusedConnection(s, shown)).on("Change Password", Shell::close).start();
		assertNull(WrapperDialog.run(shell, ChangePassword.class));
		assertTrue(ui.done());
		assertTrue(shown.get(0).contains(NO_CONNECTION), shown.get(0));
	}

	@Test
	void supportRequestIsRefused() {
		boolean[] enabled = new boolean[2];
		Ui ui = new Ui().on("Technical Support Request", s -> {
			Text request = Ui.text(s, 1);
			// Setting "x" and then "" makes the field change to empty, so its listener sees an
			// empty request.
			request.setText("x");
			request.setText("");
			enabled[0] = Ui.button(s, "Submit Request").getEnabled();
			request.setText("The export stops at the first part.");
			Ui.text(s, 0).setText("user@corp.example");
			// The email is typed after the request, so this checks that the email field's own
			// change also updates Submit.
			enabled[1] = Ui.button(s, "Submit Request").getEnabled();
			Ui.click(Ui.button(s, "Submit Request"));
		}).start();
		assertNull(WrapperDialog.run(shell, SupportTechRequest.class));
		assertTrue(ui.done());
		assertFalse(enabled[0], "an empty request cannot be submitted");
		assertTrue(enabled[1], "the email typed last enables Submit");
		// Exactly one message box was answered, and it carried the refusal text.
		assertEquals(List.of(NO_CONNECTION), ui.boxes);
	}

	@Test
	void licenceStatusShowsTheErrorOfTheStatusService() {
		// the status service is out of reach here: the runner ends without an answer
		LicenseStatusRunner runner = new LicenseStatusRunner("user@corp.example", "secret", "CORP-1", "NITROTEST", "L", null);
		// makeProgressDisplay returns after the runner ends, and getOutput stays null.
		NitroUiUtilities.makeProgressDisplay(runner, true, shell);
		assertNull(runner.getOutput());

		// The login composite sits directly on the test shell with no wrapper, so handleNoLicenses
		// is called by hand.
		LoginScreen login = new LoginScreen(shell, SWT.NONE);
		login.handleNoLicenses("<output><error>Unknown company</error></output>", "user@corp.example", "secret", "CORP-1", "L",
				LMData.getProductValues(), 0);
		// An error element is shown in the login's own labels and opens no window.
		assertTrue(Ui.labels(login).contains("An error occurred getting the license status: Unknown company"), Ui.labels(login));

		String[] table = new String[1];
		// Started only now: the licence list reply opens the usage window, which blocks
		// handleNoLicenses until the step closes it.
		Ui ui = new Ui().on("Current License Usage", s -> {
			// The first column of the usage table's first row holds the holder's email.
			table[0] = Ui.all(s, org.eclipse.swt.widgets.Table.class).get(0).getItem(0).getText(0);
			s.close();
		}).start();
		login.handleNoLicenses("<output><licenses><license><email>holder@corp.example</email><username>Holder</username>"
				+ "</license></licenses></output>", "user@corp.example", "secret", "CORP-1", "L", LMData.getProductValues(), 0);
		assertTrue(ui.done());
		assertEquals("holder@corp.example", table[0]);
	}

	@Test
	void statusBarShowsErrorsAndTheExpiryDate() {
		IStatusBar bar = new LicenseCheck().getStatusBar(shell);
		bar.handleStatus(new NitroStatusMessage(3, "Export failed"));
		// Date(0) is midnight UTC at the start of 1970, which time zones west of UTC show as a
		// 1969 date, hence 19\d\d in the pattern.
		bar.setExpireDate(new Date(0));
		String texts = String.join("|", Ui.all(shell, Text.class).stream().map(Text::getText).toList());
		// The Text fields, in depth-first order, read the message and the error count first,
		// possibly further fields after them, and the date last.
		assertTrue(texts.startsWith("Export failed|1 error|"), texts);
		assertTrue(texts.matches(".*\\|\\d\\d/\\d\\d/19\\d\\d"), texts);
		bar.clearLog(null);
		// clearLog(null) empties the message and count fields.
		assertTrue(String.join("|", Ui.all(shell, Text.class).stream().map(Text::getText).toList()).startsWith("||"));
	}

	@Test
	void everyScreenOpens() throws Exception {
		List<Class<? extends DialogContents>> screens = List.of(LoginScreen.class, LoginScreenFreemium.class,
				LoginScreenDemo.class, LoginScreenPurchase.class, Registration.class, RegConfirm.class, RegConfirmManual.class,
				ChangePassword.class, ProxySettings.class, ManualLicenseRequest.class, NewLicenseTypeMenu.class,
				GetLicenseTypeMenu.class, DemoExpiredMenu2.class, PurchaseExtendMenu.class, SupportTechRequest.class,
				SupportSalesRequest.class, SupportEnhancementRequest.class);
		List<String> titles = new ArrayList<>();
		Ui ui = new Ui();
		// Eight more steps cover the eight dialogs below that are not wrapped screens. Each empty
		// prefix matches any visible shell, so every step records and closes whichever window is
		// up.
		for (int i = 0; i < screens.size() + 8; i++)
			ui.on("", s -> {
				titles.add(s.getText());
				s.close();
			});
		ui.start();
		// Each run blocks until its step closes it, so the windows open one at a time and the
		// titles follow the list order.
		for (Class<? extends DialogContents> screen : screens)
			WrapperDialog.run(shell, screen);
		DemoRemainingDialog.run(shell, new Date());
		DemoRequestSentDialog.run(shell);
		PasswordResetSentDialog.run(shell);
		PurchaseInstructionsDialog.run(shell);
		QuitWithoutRegisteringDialog.run(shell);
		ProxyLoginPasswordDialog.run(shell, "proxyuser");
		// PromoDialog makes its own parent shell and loads its image from the test class path.
		PromoDialog.run(getClass().getResource("/images/fa-car_64.png"));
		LicenseStatusCorrobDialog.run(shell, new com.zalsafen.nitro.ui.lm.internal.data.LicenseStatusOutput(), "user@corp.example", null);
		assertTrue(ui.done());
		assertEquals(screens.size() + 8, titles.size());
		// Only the wrapped screens' titles must be non-empty; the other eight dialogs only need to
		// open and close.
		for (int i = 0; i < screens.size(); i++)
			assertFalse(titles.get(i).isEmpty(), screens.get(i).getName());
	}
}

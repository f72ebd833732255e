package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	/**
	 * The dues page that the third row points to; the login parameters are appended to it.
	 */
	private static final String DUES = "http://apps.mobile-portal.example/members/dues.html?site=teamsterslocal322";
	/**
	 * The expected password value in the login URLs below; StringUtils.getMD5 builds this value
	 * from the typed password.
	 */
	private static final String SECRET_MD5 = "5eb65d433a752f20d1da4eb86c784c8a";

	private HomeActivity home;
	private AppPreferences prefs;

	@Before
	public void setUp() throws Exception {
		AppRunner.portal();
		home = AppRunner.startHomeWithList();
		prefs = new AppPreferences(home);
		// The token goes into the login URL as deviceID, so it is fixed here.
		prefs.setRegId("token-1");
	}

	@Test
	public void savedCredentialsLoadTheAuthenticatedPage() {
		prefs.updateUsernamePassword("jdoe", "secret");
		// Index 2 is the dues row. With credentials saved, no dialog appears and the page loads at
		// once.
		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(home, home.listView, 2);

		String url = DUES + "&action=applogin&username=jdoe&password=" + SECRET_MD5 + "&deviceID=token-1";
		assertEquals(url, shadowOf(page.webview).getLastLoadedUrl());
		// The activity also keeps the URL it loaded in a field of its own.
		assertEquals(url, page.authenticatedUrlforOneSignal);
	}

	@Test
	public void rightCredentialsInTheDialogAreSavedAndThePageLoads() {
		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(home, home.listView, 2);
		// No credentials are saved, so the page opens on the dialog answered here.
		answer("jdoe", "secret");
		AppRunner.waitFor(() -> shadowOf(page.webview).getLastLoadedUrl() != null);

		assertEquals(DUES + "&action=applogin&username=jdoe&password=" + SECRET_MD5 + "&deviceID=token-1",
				shadowOf(page.webview).getLastLoadedUrl());
		// Credentials are stored only after the portal accepts them; the refusal cases below leave
		// the username null.
		assertEquals("jdoe", prefs.getUsername());
		assertEquals("secret", prefs.getPassword());
	}

	@Test
	public void twoWrongLoginsReachTheForgotPasswordPage() {
		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(home, home.listView, 2);
		// The first dialog is kept so the wait can tell when a new one replaces it.
		AlertDialog first = answer("jdoe", "wrong");
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		// The first refusal shows this toast and then a new dialog.
		assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());

		// an empty field is sent as it is, and the portal refuses it
		answer("jdoe", "");
		AppRunner.waitFor(() -> shadowOf(page.webview).getLastLoadedUrl() != null);
		// The second refusal sends the web view to the forgot-password page instead of asking a
		// third time.
		assertEquals("http://apps.mobile-portal.example/forgot_password.html", shadowOf(page.webview).getLastLoadedUrl());
		// Refused credentials are never stored.
		assertNull(prefs.getUsername());
	}

	@Test
	public void noAnswerAsksAgainAndCancelClosesThePage() throws Exception {
		// With the dues page deleted, the login check gets no usable answer, which gives a
		// different message from a refusal.
		Files.delete(AppRunner.portalFile("members/dues.html"));
		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(home, home.listView, 2);
		AlertDialog first = answer("jdoe", "secret");
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		assertEquals("Could not authenticate. Please try again.", ShadowToast.getTextOfLatestToast());
		// Nothing is saved when the answer can't be checked.
		assertNull(prefs.getUsername());

		// Cancel on the repeated dialog finishes the page.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRunner.waitFor(page::isFinishing);
	}

	@Test
	public void homeLoginAsksAtStartAndSavesRightCredentials() throws Exception {
		Path homePlist = AppRunner.portalFile("clients/teamsterslocal322/plists/home.plist");
		String plist = new String(Files.readAllBytes(homePlist), StandardCharsets.UTF_8);
		Files.write(homePlist, plist.replace("<dict>", "<dict>\n\t<key>login</key>\n\t<string>login=homepage</string>")
				.getBytes(StandardCharsets.UTF_8));
		// This start brings the changed home.plist into the app; the start after it opens the
		// login dialog answered below.
		AppRunner.startHomeWithList();

		AppRunner.startHome();
		AlertDialog wrong = answer("jdoe", "wrong");
		AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != wrong);
		assertEquals("Wrong Credentials. Please try again.", ShadowToast.getTextOfLatestToast());

		answer("jdoe", "secret");
		// Credentials are saved only once the portal's accepting reply comes back, hence the wait.
		AppRunner.waitFor(() -> prefs.getUsername() != null);
		assertEquals("secret", prefs.getPassword());

		// home.plist's settings are kept for the process: the stand-in's own ones for the next tests
		Files.write(homePlist, plist.getBytes(StandardCharsets.UTF_8));
		AppRunner.startHomeWithList();
		// Screen's static settings change only when home.plist is parsed, so this wait confirms
		// the re-parse reset the login page.
		AppRunner.waitFor(() -> Screen.getLoginPage() == null);
	}

	@Test
	public void countersShowTheirSumOnceLoggedIn() {
		prefs.updateUsernamePassword("jdoe", "secret");
		HomeActivity loggedIn = AppRunner.startHomeWithList();
		AppRunner.waitFor(() -> badge(loggedIn).getVisibility() == View.VISIBLE);
		// The badge shows the count the portal reports for the dues list with these credentials.
		assertEquals("5", badge(loggedIn).getText().toString());

		// the portal counts nothing for a wrong password: no badge for 0
		prefs.updateUsernamePassword("jdoe", "wrong");
		// Seeds a stored count of 7 under the counter URL; the badge disappearing shows that the
		// fetched 0 replaced it.
		prefs.setKeyValue("http://apps.mobile-portal.example/counter.php?list=dues", "7");
		HomeActivity refused = AppRunner.startHomeWithList();
		AppRunner.waitFor(() -> badge(refused).getVisibility() == View.GONE);
	}

	@Test
	public void counterReplyThatIsNoCountLeavesTheBadge() throws Exception {
		Files.write(AppRunner.portalFile("counters.properties"), "jdoe.dues=n/a\n".getBytes(StandardCharsets.UTF_8));
		prefs.updateUsernamePassword("jdoe", "secret");
		// The stored 4 should survive the unparseable reply.
		prefs.setKeyValue("http://apps.mobile-portal.example/counter.php?list=dues", "4");
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions on other threads are collected here instead of reaching the previous handler,
		// so a crash in the counter fetch shows up in the assertion below.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			HomeActivity loggedIn = AppRunner.startHomeWithList();
			// the fetch runs on the adapter's own thread: wait until it is done
			AppRunner.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(thread -> thread.getClass().getEnclosingClass() == ScreenAdapter.class));
			// Comparing the list's text prints any caught exceptions when the check fails.
			assertEquals("[]", crashes.toString());
			assertEquals("4", badge(loggedIn).getText().toString());
		} finally {
			// Restores the previous handler even when an assertion fails, so later tests run with
			// it.
			Thread.setDefaultUncaughtExceptionHandler(android);
		}
	}

	private static TextView badge(HomeActivity home) {
		// Each call builds a fresh view for row 2, so it reflects the adapter's current count.
		return home.listView.getAdapter().getView(2, null, home.listView).findViewById(R.id.tvCount);
	}

	/** Fills the credentials dialog that is shown and taps OK. */
	private static AlertDialog answer(String username, String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etUsername)).setText(username);
		((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
		// Tapping OK submits the dialog; the dialog is returned so callers can wait until a
		// different one is shown.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}
}

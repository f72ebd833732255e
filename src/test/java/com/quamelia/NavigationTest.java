/*
 * Drives the app's screens in Robolectric from the home list and checks where each row, link,
 * button and menu item leads. Targets include landing screens built from a saved plist, pages and
 * documents loaded into WebViewActivity's web view, mail and dial intents, and a result round trip
 * that dials a number read from a members page. Each test starts from a fresh home screen built in
 * setUp. Several tests wait with AppRunner.waitFor for work that finishes after the tap.
 */
package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import com.quamelia.entity.ScreenElement;
import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	private static final String PORTAL = "http://apps.mobile-portal.example/";

	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		AppRunner.portal();
		home = AppRunner.startHomeWithList();
	}

	@Test
	public void landingRowOpensLandingScreenWhoseRowsOpenLikeHomes() {
		// Waits until benefits.plist is in the app's file storage before tapping row 1, so the
		// landing screen has a saved copy to read.
		AppRunner.waitFor(() -> home.getFileStreamPath("benefits.plist").exists());
		LandingActivity landing = (LandingActivity) AppRunner.tapRow(home, home.listView, 1);
		// Both images are set after the screen opens, so the test waits for the banner and the
		// background drawable before reading anything.
		AppRunner.waitFor(() -> landing.imageViewBanner.getDrawable() != null && landing.ivBackground.getDrawable() != null);

		assertEquals("Member Benefits", landing.getSupportActionBar().getTitle());
		assertEquals("Your Benefits", landing.tvTitle.getText().toString());
		assertEquals("Pension Statement", ((ScreenElement) landing.listView.getAdapter().getItem(1)).getTitle());

		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(landing, landing.listView, 0);
		assertEquals(PORTAL + "health.html", shadowOf(page.webview).getLastLoadedUrl());
		assertEquals("Health Plan", page.getSupportActionBar().getTitle());
	}

	@Test
	public void landingWhoseSavedFileCantBeReadShowsThePortalsFile() throws Exception {
		AppRunner.waitFor(() -> home.getFileStreamPath("benefits.plist").exists());
		// Overwrites the saved copy with text that is not a plist, so the landing screen must
		// still get its title from another source.
		Files.write(home.getFileStreamPath("benefits.plist").toPath(), "not a plist".getBytes(StandardCharsets.UTF_8));
		LandingActivity landing = (LandingActivity) AppRunner.tapRow(home, home.listView, 1);

		// The title is read only after the list adapter is set, which the test treats as the point
		// where the screen finished loading.
		AppRunner.waitFor(() -> landing.listView.getAdapter() != null);
		assertEquals("Your Benefits", landing.tvTitle.getText().toString());
	}

	@Test
	public void webRowsLoadTheirPagesAndPdfThroughTheViewer() {
		WebViewActivity news = (WebViewActivity) AppRunner.tapRow(home, home.listView, 0);
		assertEquals(PORTAL + "news.html", shadowOf(news.webview).getLastLoadedUrl());

		// Row 4 points at a PDF, which is not loaded directly: its whole URL is percent-encoded
		// into the viewer's url parameter, so the colon and slashes become %3A and %2F.
		WebViewActivity contract = (WebViewActivity) AppRunner.tapRow(home, home.listView, 4);
		assertEquals("https://drive.google.com/viewerng/viewer?url=http%3A%2F%2Fapps.mobile-portal.example%2Fcontract.pdf",
				shadowOf(contract.webview).getLastLoadedUrl());
	}

	@Test
	public void pageLinksFollowTheirRules() {
		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(home, home.listView, 0);
		ShadowActivity shadow = shadowOf(page);
		// The link checks call the activity's WebViewClient directly instead of clicking in a
		// page; true from shouldOverrideUrlLoading means the client handled the URL itself.
		WebViewClient client = shadowOf(page.webview).getWebViewClient();

		assertTrue(client.shouldOverrideUrlLoading(page.webview, "mailto:office@example.org"));
		// getNextStartedActivity takes each started intent off the queue, so each check sees only
		// the intent from the link just before it.
		assertEquals(Intent.ACTION_SENDTO, shadow.getNextStartedActivity().getAction());

		assertTrue(client.shouldOverrideUrlLoading(page.webview, "tel:5550100"));
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100", dial.getDataString());

		View back = page.findViewById(R.id.back);
		assertEquals(View.INVISIBLE, back.getVisibility());
		assertTrue(client.shouldOverrideUrlLoading(page.webview, PORTAL + "rules.doc"));
		assertEquals("https://docs.google.com/viewer?embedded=true&url=http%3A%2F%2Fapps.mobile-portal.example%2Frules.doc",
				shadowOf(page.webview).getLastLoadedUrl());
		assertEquals(View.VISIBLE, back.getVisibility());

		// An .html link loads in the same web view. The null from getNextStartedActivity shows it
		// started no activity, because the mail and dial intents were already taken off the queue.
		assertTrue(client.shouldOverrideUrlLoading(page.webview, PORTAL + "health.html"));
		assertEquals(PORTAL + "health.html", shadowOf(page.webview).getLastLoadedUrl());
		assertNull(shadow.getNextStartedActivity());

		// back goes back while the page has history, then closes
		shadowOf(page.webview).setCanGoBack(true);
		page.onBack(back);
		assertFalse(page.isFinishing());
		shadowOf(page.webview).setCanGoBack(false);
		page.onBack(back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void certificateErrorNeverOpensThePage() {
		WebViewActivity page = (WebViewActivity) AppRunner.tapRow(home, home.listView, 0);
		List<String> answers = new ArrayList<String>();
		SslErrorHandler handler = new SslErrorHandler() {
			@Override
			public void proceed() {
				answers.add("proceed");
			}

			@Override
			public void cancel() {
				answers.add("cancel");
			}
		};
		SslError expired = new SslError(SslError.SSL_EXPIRED, new SslCertificate("apps.mobile-portal.example", "CA", new Date(0), new Date(0)), PORTAL);
		shadowOf(page.webview).getWebViewClient().onReceivedSslError(page.webview, handler, expired);

		// Even when the dialog's positive button is pressed, the handler only gets cancel, so the
		// page never continues past the certificate error.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.waitFor(() -> !answers.isEmpty());
		assertEquals("[cancel]", answers.toString());
	}

	@Test
	public void emergencyRowReadsTheNumberFromTheMembersPageAndDialsIt() {
		new AppPreferences(home).updateUsernamePassword("jdoe", "secret");
		// Row 3 is clicked through the list rather than with AppRunner.tapRow because it starts
		// WebViewActivity for a result, which the test then plays out by hand.
		home.listView.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		assertTrue(request.intent.hasExtra("scrap"));

		// The page is built from the same request intent; with its scrap extra it finishes by
		// itself with RESULT_OK once it has read the members page.
		Activity page = Robolectric.buildActivity(WebViewActivity.class, request.intent).setup().get();
		AppRunner.waitFor(page::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

		// Home gets RESULT_OK with no data, yet dials tel:1-555-0100, the number the page read.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:1-555-0100", dial.getDataString());
	}

	@Test
	public void infoAndButtonsOpenTheirPagesAndLogoutClearsCredentials() {
		shadowOf(home).clickMenuItem(R.id.action_info);
		Intent info = shadowOf(home).getNextStartedActivity();
		assertEquals(PORTAL + "info/mobile_info.html", info.getStringExtra("url"));
		assertEquals("Info", info.getStringExtra("title"));

		home.findViewById(R.id.btnFacebook).performClick();
		WebViewActivity facebook = (WebViewActivity) AppRunner.open(shadowOf(home).getNextStartedActivity());
		assertEquals("https://www.facebook.com/ExampleUnion/", shadowOf(facebook.webview).getLastLoadedUrl());

		AppPreferences prefs = new AppPreferences(home);
		// Credentials are stored just before logout, so the null reads show that the logout button
		// cleared them.
		prefs.updateUsernamePassword("jdoe", "secret");
		home.findViewById(R.id.btnLogout).performClick();
		assertNull(prefs.getUsername());
		assertNull(prefs.getPassword());
		assertEquals("Logged Out.", ShadowToast.getTextOfLatestToast());
	}
}

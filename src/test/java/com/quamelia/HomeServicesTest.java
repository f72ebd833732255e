package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import portal.PortalServer;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@RunWith(RobolectricTestRunner.class)
public class HomeServicesTest {

	private PortalServer portal;

	@Before
	public void setUp() throws Exception {
		portal = AppRunner.portal();
	}

	@Test
	public void newerVersionOpensTheInstallPageAndAnEqualOneDoesNot() throws Exception {
		HomeActivity current = AppRunner.startHomeWithList();
		// versionFetched turning "Y" marks that the version reply has been handled.
		AppRunner.waitFor(() -> current.versionFetched.equals("Y"));
		// Gives a late install-page launch time to be posted; the next line runs the looper once
		// more so such a launch would surface before the check below.
		Thread.sleep(100);
		AppRunner.waitFor(() -> true);
		assertNull(shadowOf(current).getNextStartedActivity());

		// text after the number is left aside
		Files.write(AppRunner.portalFile("versions.properties"), "teamsterslocal322=2 (beta)\n".getBytes(StandardCharsets.UTF_8));
		HomeActivity outdated = AppRunner.startHomeWithList();
		AppRunner.waitFor(() -> shadowOf(outdated).peekNextStartedActivity() != null);
		Intent install = shadowOf(outdated).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install page address carries the client's site id as the siteid parameter.
		assertEquals("http://apps.mobile-portal.example/install_android.php?siteid=teamsterslocal322", install.getDataString());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your version of this app is not current"));
	}

	@Test
	public void tokenIsRegisteredWithThePortal() throws Exception {
		HomeActivity home = AppRunner.startHomeWithList();
		// HomeActivity hands the token on here once FirebaseInstanceId gives it, which Google Play services do
		Method send = HomeActivity.class.getDeclaredMethod("sendRegistrationIdToBackend", String.class);
		// The method is private, so reflection reaches it; setAccessible lifts the access check.
		send.setAccessible(true);
		send.invoke(home, "token-3");

		String deviceId = new AppPreferences(home).getDeviceId();
		// The expected entry is registerDevice's four query values (token, package, version,
		// device id) joined by spaces. The device id is read back because it is random for each
		// install.
		AppRunner.waitFor(() -> portal.getRegistrations().contains("token-3 com.quamelia 1.0 " + deviceId));
	}

	@Test
	public void genericServiceReachesItsEndpoint() throws Exception {
		AtomicReference<String> body = new AtomicReference<String>();
		// getInstanceGeneric takes a full base URL, so getFile's file name is appended to that
		// base instead of the client's folder.
		ApiServiceAdapter.getInstanceGeneric("http://apps.mobile-portal.example/info").getFile("mobile_info.html", new Callback<Response>() {
			@Override
			public void success(Response response, Response ignored) {
				try {
					body.set(new String(response.getBody().in().readAllBytes(), StandardCharsets.UTF_8));
				} catch (Exception e) {
					// Failures are stored as text too, so the wait below always ends and the
					// assertion shows what went wrong.
					body.set(e.toString());
				}
			}

			@Override
			public void failure(RetrofitError error) {
				body.set(error.toString());
			}
		});
		AppRunner.waitFor(() -> body.get() != null);
		// The message argument is the body itself, printed when the check fails.
		assertTrue(body.get(), body.get().contains("About this app"));
	}
}

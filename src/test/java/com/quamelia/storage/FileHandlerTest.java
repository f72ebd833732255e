/*
 * Checks that FileHandler saves plist streams into app storage and reads them back as Screen
 * objects. A home plist fills its elements and the static settings on Screen, and a landing plist
 * fills its own name and images. A file that is missing or cut off reads as null.
 */
package com.quamelia.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
public class FileHandlerTest {

	/**
	 * A relative path, so the fixture files open relative to the test process's working directory.
	 */
	private static final String PLISTS = "stubs/portal/data/clients/teamsterslocal322/plists/";

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedPlistsReadAsScreensAndHomeSettings() throws Exception {
		FileHandler handler = new FileHandler(context);
		handler.saveFile("home.plist", new FileInputStream(PLISTS + "home.plist"));
		handler.saveFile("benefits.plist", new FileInputStream(PLISTS + "benefits.plist"));

		Screen home = handler.getScreen("home.plist");
		ScreenElement dues = home.getScreenElements().get(2);
		assertEquals("My Dues", dues.getTitle());
		assertEquals("protected", dues.getType());
		assertEquals("http://apps.mobile-portal.example/counter.php?list=dues", dues.getCounter());
		// An element with no counter in the plist reads as null, not as an empty string.
		assertNull(home.getScreenElements().get(0).getCounter());
		// These settings are static on Screen and are read without an instance; here they come
		// from the home plist.
		assertEquals("private", Screen.getAppType());
		assertEquals("http://apps.mobile-portal.example/forgot_password.html", Screen.getForgotPasswordUrl());
		assertNull(Screen.getLoginPage());
		assertEquals("", Screen.getIncorrectText());

		// a landing plist has its own name and images and leaves home's settings
		Screen landing = handler.getScreen("benefits.plist");
		assertEquals("Your Benefits", landing.getName());
		assertEquals("LandingBG.png", landing.getImage2());
		assertEquals("banner.png", landing.getImage3());
		// Parsing the landing plist left the static app type as the home plist set it.
		assertEquals("private", Screen.getAppType());
	}

	@Test
	public void unsavedOrBrokenPlistIsNull() throws Exception {
		FileHandler handler = new FileHandler(context);
		assertNull(handler.getScreen("home.plist"));

		// An unclosed plist saves without error but parses to null instead of throwing.
		handler.saveFile("broken.plist", new ByteArrayInputStream("<plist><dict>".getBytes()));
		assertNull(handler.getScreen("broken.plist"));
	}
}

/*
 * Turns a parsed plist dictionary into a screen's name, two image names and its list of rows. When
 * built from home.plist, it also overwrites the process-wide settings that the static getters
 * return. Those settings therefore always reflect the last home.plist parsed in this process.
 */
package com.quamelia.entity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen read from one of the portal's plist files. The app-wide settings
 * (login page, app type, login and forgot-password URLs, the text of a wrong
 * login) come from home.plist and are kept statically once it is read.
 */
public class Screen {

	private static String loginPage;
	private static String appType;
	private static String loginUrl;
	/**
	 * Starts as "" and is reset to "" when home.plist lacks the key, so unlike the other settings
	 * it never becomes null.
	 */
	private static String incorrectText = "";
	private static String forgotPasswordUrl;

	private String name;
	private String image2;
	private String image3;
	private List<ScreenElement> screenElements = new ArrayList<ScreenElement>();

	public Screen(NSDictionary root, boolean isHome) {
		name = stringFor(root, "name");
		image2 = stringFor(root, "image2");
		image3 = stringFor(root, "image3");

		NSObject elements = root.objectForKey("elements");
		// A missing or non-array "elements" leaves the list empty. An entry that isn't a
		// dictionary throws ClassCastException out of the constructor.
		if (elements instanceof NSArray) {
			for (NSObject element : ((NSArray) elements).getArray()) {
				screenElements.add(new ScreenElement((NSDictionary) element));
			}
		}

		if (isHome) {
			// Each parse of home.plist overwrites all five settings, so a key dropped from the
			// file turns its setting back to null; MembersTest waits for exactly that with the
			// login page.
			loginPage = stringFor(root, "login");
			appType = stringFor(root, "apptype");
			loginUrl = stringFor(root, "loginurl");
			String incorrect = stringFor(root, "incorrecttext");
			incorrectText = incorrect == null ? "" : incorrect;
			forgotPasswordUrl = stringFor(root, "forgotpasswordurl");
		}
	}

	/**
	 * Gives null for a missing key and otherwise the Java value's text, so a plist integer 3
	 * becomes "3" and a string comes back unchanged.
	 */
	static String stringFor(NSDictionary dict, String key) {
		NSObject value = dict.objectForKey(key);
		return value == null ? null : value.toJavaObject().toString();
	}

	public String getName() {
		return name;
	}

	public String getImage2() {
		return image2;
	}

	public String getImage3() {
		return image3;
	}

	public List<ScreenElement> getScreenElements() {
		return screenElements;
	}

	public static String getLoginPage() {
		return loginPage;
	}

	public static String getAppType() {
		return appType;
	}

	public static String getLoginUrl() {
		return loginUrl;
	}

	public static String getIncorrectText() {
		return incorrectText;
	}

	public static String getForgotPasswordUrl() {
		return forgotPasswordUrl;
	}
}

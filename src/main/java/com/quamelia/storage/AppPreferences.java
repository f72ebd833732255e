/*
 * Wraps one private SharedPreferences file holding the login, push token, device id, session id,
 * setup flags and free-form values stored under a prefix. Every setter writes with commit(), so
 * the value is on disk when the call returns. Getter defaults differ by key: null, "", "N", "0" or
 * false.
 */
package com.quamelia.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class AppPreferences {

	private static final String PREFS_NAME = "quamelia";

	private static final String KEY_USERNAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_DEVICE_REGISTERED = "deviceRegistered";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_SID = "sid";
	private static final String KEY_MEMBER_NUMBER = "memberNumber";
	private static final String KEY_SETUP_DONE = "setupDone";
	private static final String KEY_CLIENT_UPDATES_APP = "clientUpdatesApp";
	private static final String KEY_ICON_COLOR = "iconColor";
	private static final String KEY_EMERGENCY_CONTACT_NUMBER = "emergencyContactNumber";
	/**
	 * Prepended to every free-form key, so setKeyValue("dues", "7") stores "value.dues" and cannot
	 * clash with the fixed keys above.
	 */
	private static final String KEY_VALUE_PREFIX = "value.";

	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public String getUsername() {
		// Null until updateUsernamePassword runs, and null again after removeLoginCredential.
		return preferences.getString(KEY_USERNAME, null);
	}

	public String getPassword() {
		return preferences.getString(KEY_PASSWORD, null);
	}

	public void updateUsernamePassword(String username, String password) {
		preferences.edit().putString(KEY_USERNAME, username).putString(KEY_PASSWORD, password).commit();
	}

	public void removeLoginCredential() {
		// The member number is removed along with the credentials, so after this call
		// getMemberNumber returns null as well.
		preferences.edit().remove(KEY_USERNAME).remove(KEY_PASSWORD).remove(KEY_MEMBER_NUMBER).commit();
	}

	public String getRegId() {
		// Returns an empty string, not null, when no token has been stored.
		return preferences.getString(KEY_REG_ID, "");
	}

	public void setRegId(String regId) {
		preferences.edit().putString(KEY_REG_ID, regId).commit();
	}

	public boolean isDeviceRegistered() {
		// False until setDeviceRegistered is called; nothing in this class sets it back.
		return preferences.getBoolean(KEY_DEVICE_REGISTERED, false);
	}

	public void setDeviceRegistered() {
		preferences.edit().putBoolean(KEY_DEVICE_REGISTERED, true).commit();
	}

	/** An id for this installation, made the first time it is asked for. */
	public String getDeviceId() {
		// Unlike the other getters this one writes: the first call stores a random UUID, and later
		// calls return that same value.
		String deviceId = preferences.getString(KEY_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_DEVICE_ID, deviceId).commit();
		}
		return deviceId;
	}

	public String getSID() {
		return preferences.getString(KEY_SID, "");
	}

	public void setSID(String sid) {
		preferences.edit().putString(KEY_SID, sid).commit();
	}

	public String getMemberNumber() {
		return preferences.getString(KEY_MEMBER_NUMBER, null);
	}

	public void setMemberNumber(String memberNumber) {
		preferences.edit().putString(KEY_MEMBER_NUMBER, memberNumber).commit();
	}

	public boolean isSetupDone() {
		// BasicActivity sets this after home.plist is saved; nothing in this class clears it.
		return preferences.getBoolean(KEY_SETUP_DONE, false);
	}

	public void setSetupDone() {
		preferences.edit().putBoolean(KEY_SETUP_DONE, true).commit();
	}

	/** A stored value such as a counter's sum; "0" when nothing is stored. */
	public String getValueForKey(String key) {
		return preferences.getString(KEY_VALUE_PREFIX + key, "0");
	}

	public void setKeyValue(String key, String value) {
		preferences.edit().putString(KEY_VALUE_PREFIX + key, value).commit();
	}

	public String getClientUpdatesApp() {
		return preferences.getString(KEY_CLIENT_UPDATES_APP, "N");
	}

	public String getIconColor() {
		return preferences.getString(KEY_ICON_COLOR, "");
	}

	public String getEmergencyContactNumber() {
		return preferences.getString(KEY_EMERGENCY_CONTACT_NUMBER, null);
	}

	public void setEmergencyContactNumber(String number) {
		preferences.edit().putString(KEY_EMERGENCY_CONTACT_NUMBER, number).commit();
	}
}

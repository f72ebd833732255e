/*
 * Holds one row of a screen plist: its title, icon, type (which BasicActivity.handleEvent switches
 * on), the type's argument and a counter. Each is null when its key is absent.
 */
package com.quamelia.entity;

import com.dd.plist.NSDictionary;

public class ScreenElement {

	private String title;
	private String icon;
	private String type;
	private String typeExtra;
	private String counter;

	public ScreenElement(NSDictionary dict) {
		title = Screen.stringFor(dict, "title");
		icon = Screen.stringFor(dict, "icon");
		type = Screen.stringFor(dict, "type");
		// For a landing row this names the screen to open; for every other type BasicActivity
		// passes it on as the page URL.
		typeExtra = Screen.stringFor(dict, "typeextra");
		counter = Screen.stringFor(dict, "counter");
	}

	public String getTitle() {
		return title;
	}

	public String getIcon() {
		return icon;
	}

	public String getType() {
		return type;
	}

	public String getTypeExtra() {
		return typeExtra;
	}

	public String getCounter() {
		return counter;
	}
}

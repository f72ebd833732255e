package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The portal's files (plists, background images) saved in the app's own storage. */
public class FileHandler {

	private static final String TAG = "FileHandler";

	private Context context;

	public FileHandler(Context context) {
		this.context = context;
	}

	public File getFile(String fileName) {
		return new File(context.getFilesDir(), fileName);
	}

	public boolean fileExists(String fileName) {
		return fileName != null && getFile(fileName).isFile();
	}

	public void saveFile(String fileName, InputStream in) throws IOException {
		try (InputStream input = in; OutputStream out = new FileOutputStream(getFile(fileName))) {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		}
	}

	/** The saved plist as a Screen, or null when it isn't saved or can't be read. */
	public Screen getScreen(String fileName) {
		if (!fileExists(fileName)) {
			return null;
		}
		try {
			NSDictionary root = (NSDictionary) PropertyListParser.parse(getFile(fileName));
			return new Screen(root, fileName.equals("home.plist"));
		} catch (Exception e) {
			Log.e(TAG, "Could not read " + fileName, e);
			return null;
		}
	}
}

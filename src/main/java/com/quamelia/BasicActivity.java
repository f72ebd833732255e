package com.quamelia;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;

import com.quamelia.entity.ScreenElement;
import com.quamelia.net.ApiServiceAdapter;
import com.quamelia.storage.AppPreferences;
import com.quamelia.storage.FileHandler;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The flow that the app's screens share: the portal's plists and background
 * files downloaded and saved, and the rows that open other screens.
 */
public abstract class BasicActivity extends AppCompatActivity {

	private static final String TAG = "BasicActivity";

	public static final int EMERGENCY_NUMBER_REQUEST_CODE = 2;

	@BindView(R.id.ivBackground)
	ImageView ivBackground;

	/** Whether the screen has saved data to show without the portal. */
	protected abstract boolean hasData();

	/** Shows the saved file once it is there. */
	protected abstract void setupData(String fileName);

	/** The saved file that is painted behind the screen, or null for none. */
	protected abstract String getBackgroundFileName();

	/** Downloads the plist from the client's plists folder, saves it and hands it to setupData. */
	protected void setupInitialData(final String fileName, boolean showProgress) {
		final ProgressDialog progress = showProgress ? ProgressDialog.show(this, null, "Loading...", true) : null;

		ApiServiceAdapter.getInstance(true).getFile(fileName, new Callback<Response>() {
			@Override
			public void success(Response response, Response ignored) {
				if (progress != null) {
					progress.dismiss();
				}
				try {
					new FileHandler(BasicActivity.this).saveFile(fileName, response.getBody().in());
				} catch (IOException e) {
					loadFailed(fileName, e);
					return;
				}
				if (fileName.equals("home.plist")) {
					new AppPreferences(BasicActivity.this).setSetupDone();
				}
				setupData(fileName);
			}

			@Override
			public void failure(RetrofitError error) {
				if (progress != null) {
					progress.dismiss();
				}
				loadFailed(fileName, error);
			}
		});
	}

	private void loadFailed(String fileName, Exception e) {
		Log.e(TAG, "Could not load " + fileName, e);
		if (!hasData()) {
			Toast.makeText(this, "Could not load the data. Please check your connection and try again.", Toast.LENGTH_LONG).show();
		}
	}

	/** Paints the saved background file, downloading it from the client's folder first when it isn't saved. */
	protected void setupBackground() {
		final String fileName = getBackgroundFileName();
		if (fileName == null) {
			return;
		}
		final FileHandler handler = new FileHandler(this);
		if (handler.fileExists(fileName)) {
			ivBackground.setImageBitmap(BitmapFactory.decodeFile(handler.getFile(fileName).getPath()));
			return;
		}
		ApiServiceAdapter.getInstance(false).getFile(fileName, new Callback<Response>() {
			@Override
			public void success(Response response, Response ignored) {
				try {
					handler.saveFile(fileName, response.getBody().in());
					setupBackground();
				} catch (IOException e) {
					Log.e(TAG, "Could not save " + fileName, e);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Log.e(TAG, "Could not load " + fileName, error);
			}
		});
	}

	protected boolean isCredentialAvailable() {
		AppPreferences prefs = new AppPreferences(this);
		String username = prefs.getUsername();
		String password = prefs.getPassword();
		return username != null && !username.isEmpty() && password != null && !password.isEmpty();
	}

	protected void launchWebViewWithUrl(String url, String title, boolean isProtected) {
		startActivity(webViewIntent(url, title, isProtected));
	}

	private Intent webViewIntent(String url, String title, boolean isProtected) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		intent.putExtra("protected", isProtected);
		return intent;
	}

	/** Opens a row's screen by its type: a landing screen, a page, a members-only page or the emergency number. */
	protected void handleEvent(ScreenElement element) {
		String type = element.getType();
		if (type.equals("landing")) {
			Intent intent = new Intent(this, LandingActivity.class);
			intent.putExtra("landing", element.getTypeExtra());
			intent.putExtra("title", element.getTitle());
			startActivity(intent);
		} else if (type.equals("protected")) {
			launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), true);
		} else if (type.equals("emergency")) {
			// WebViewActivity reads the number from the members page and stores it
			Intent intent = webViewIntent(element.getTypeExtra(), element.getTitle(), true);
			intent.putExtra("scrap", true);
			startActivityForResult(intent, EMERGENCY_NUMBER_REQUEST_CODE);
		} else {
			launchWebViewWithUrl(element.getTypeExtra(), element.getTitle(), false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == EMERGENCY_NUMBER_REQUEST_CODE && resultCode == RESULT_OK) {
			callPhone("tel:" + new AppPreferences(this).getEmergencyContactNumber());
		}
	}

	protected void callPhone(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, "Sorry, no dialer application found", Toast.LENGTH_LONG).show();
		}
	}
}

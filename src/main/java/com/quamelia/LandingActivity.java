/*
 * Shows one landing screen whose file name and title arrive as intent extras. The saved screen
 * fills the list, banner image, title and background, and a load through setupInitialData is
 * started whether or not the file exists. Row clicks go to handleEvent.
 */
package com.quamelia;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quamelia.adapters.ScreenAdapter;
import com.quamelia.entity.Screen;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.FileHandler;

import java.io.File;

public class LandingActivity extends BasicActivity {

	private static final String TAG = "LandingActivity";
	@BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.imageViewBanner)
	ImageView imageViewBanner;

    @BindView(R.id.tvTitle)
    TextView tvTitle;

	private ScreenAdapter adapter;

	private String bgFileName;

	private String landing;


	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_landing);
        ButterKnife.bind(this);

		landing = getIntent().getExtras().getString("landing");
		String title = getIntent().getExtras().getString("title");

		getSupportActionBar().setTitle(title);
		
		setupUI();
		
		FileHandler handler = new FileHandler(this);
		
		// With a saved file the screen is shown at once and then refreshed; otherwise only the
		// initial load runs.
		if (handler.fileExists(landing)) {
			setupData(landing);
			setupInitialData(landing, false);
		} else {
			setupInitialData(landing, true);
		}

		// Called after setupData, so bgFileName already holds the screen's background name when a
		// file was saved. Otherwise getBackgroundFileName returns null.
		setupBackground();
	}


	/**
	 * Data counts as present when the landing file exists locally.
	 */
	@Override
	protected boolean hasData() {
		return (new FileHandler(this)).fileExists(landing);
	}

	private void setupUI() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScreenElement element = adapter.getItem(position);
				handleEvent(element);
			}
		});
	}


	/**
	 * Reads the screen named by the landing field, not by the fileName argument. If that screen
	 * cannot be read, the views are left untouched.
	 */
	@Override
	protected void setupData(String fileName) {

		FileHandler handler = new FileHandler(this);
		Screen screen = handler.getScreen(landing);
		if (screen == null) {
			return;
		}

		if (screen != null && screen.getScreenElements() != null) {

			adapter = new ScreenAdapter(this, screen.getScreenElements());
			listView.setAdapter(adapter);
			setupUI();
		}

		Picasso instance = Picasso.with(this);
		// Turns off Picasso's debug indicators, which mark where each image was loaded from.
		instance.setIndicatorsEnabled(false);

		NetUtils netUtils = new NetUtils();
		String baseUrl = netUtils.getBaseURL();
		// The banner URL is the base URL, then "clients", the site id and the screen's image3
		// name, joined by File.separator, which is "/" on Android.
		String finalUrl = baseUrl + "clients" + File.separator + "teamsterslocal322" + File.separator + screen.getImage3();
		instance.load(finalUrl).into(imageViewBanner);

		// Kept for getBackgroundFileName, which setupBackground uses.
		bgFileName = screen.getImage2();

		String title = screen.getName();
		tvTitle.setText(title);
	}


	@Override
	protected String getBackgroundFileName() {
		return bgFileName;
	}
}

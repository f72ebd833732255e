/*
 * Fills a list of screen entries, and each row shows a title, an optional remote icon and an
 * optional count badge. Building the adapter starts one background request for each entry that has
 * a counter URI. Each request stores its summed count in AppPreferences under that URI, then
 * signals a main-thread Handler to refresh the list, so getView() reads the new value from
 * preferences. Counts are fetched and shown only while a username is stored.
 */
package com.quamelia.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.quamelia.R;
import com.quamelia.entity.ScreenElement;
import com.quamelia.net.NetUtils;
import com.quamelia.storage.AppPreferences;

import java.io.File;
import java.util.List;

public class ScreenAdapter extends BaseAdapter{

	private static final String TAG = "ScreenAdapter";

	private List<ScreenElement> screenElements;
	private Context context;
	private AppPreferences preferences;

	/**
	 * This must run on a thread with a Looper, normally the main thread, because setupCountFetch
	 * creates its Handler here.
	 */
	public ScreenAdapter(Context context, List<ScreenElement> screenElements) {
		preferences = new AppPreferences(context);
		this.context = context;
		this.screenElements = screenElements;

		for (ScreenElement screenElement : this.screenElements) {
			if (screenElement.getCounter() != null) {
				setupCountFetch(screenElement.getCounter());
			}
		}
	}

	@Override
	public int getCount() {
		return screenElements.size();
	}

	@Override
	public ScreenElement getItem(int position) {
		return screenElements.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup vGroup) {

		ScreenElement screenElement = getItem(position);
		final ViewHolder holder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.adapter_screen, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.tvtitle.setText(screenElement.getTitle());


		// The badge is hidden when there is no counter, no stored username, or a stored value of
		// "0". Every branch sets visibility, so a recycled row never keeps another entry's badge.
		if (screenElement.getCounter() != null && preferences.getUsername() != null && !preferences.getValueForKey(screenElement.getCounter()).equals("0")) {
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(preferences.getValueForKey(screenElement.getCounter()));
		} else {
			holder.tvCount.setVisibility(View.GONE);
		}

		Picasso picasso =  Picasso.with(context);
		picasso.setIndicatorsEnabled(false);


		String url = "";

		// A null or empty icon makes the image INVISIBLE rather than GONE, so the row still
		// reserves the icon's space.
		if(screenElement.getIcon() != null && !screenElement.getIcon().isEmpty()){


				// With client updates set to "Y", the path is newicons/<icon color>/<icon>.
				// Otherwise it is clients/, then a fixed client folder, then the icon.
				// File.separator is "/" on Android.
				if (preferences.getClientUpdatesApp().equals("Y")) {
					url = new NetUtils().getBaseURL() + "newicons" + File.separator + preferences.getIconColor() +
						File.separator + screenElement.getIcon();
				} else {
					url =  new NetUtils().getBaseURL() + "clients" + File.separator +
					"teamsterslocal322" + File.separator
					+ screenElement.getIcon();
				}

			picasso.load(url)
					.placeholder(R.drawable.ic_loading)
					.into(holder.ivIcon);

			holder.ivIcon.setVisibility(View.VISIBLE);
		}else{
			holder.ivIcon.setVisibility(View.INVISIBLE);

		}

		return view;
	}

	static class ViewHolder {
		@BindView(R.id.tvTitle)
		TextView tvtitle;
		@BindView(R.id.ivItem)
		ImageView ivIcon;
		@BindView(R.id.tvCount)
		TextView tvCount;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}


	private void setupCountFetch(final String screenCounterUri) {
		if (preferences.getUsername() == null) {
			return;
		}

		final String username = preferences.getUsername();
		final String password = preferences.getPassword();

		// The Handler is bound to the constructing thread, so handleMessage runs there. Only what
		// == 1, which is sent after a count is stored, triggers a refresh. The 0 sent on failure
		// is ignored.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.what == 1) {
					notifyDataSetChanged();
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				// The parameters start with "&", so they are appended to a counter URI that
				// already carries a query string.
				String url = screenCounterUri + "&action=applogin&username=" + username + "&password=" + password;
				String response = NetUtils.executeGetRequest(url);

				// the response is a comma-separated list of counts that are summed up
				if (response != null && response.matches("\\s*\\d+\\s*(,\\s*\\d+\\s*)*")) {
					// The regex admits only digits separated by commas with optional spaces. For
					// "3, 4,0" the sum is 7 and is stored as "7". A null, empty or non-matching
					// response stores nothing.
					String[] numbers = response.split(",");
					int sum = 0;
					for (String number : numbers) {
						sum += Integer.parseInt(number.trim()) ;
					}
					preferences.setKeyValue(screenCounterUri, "" + sum);
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};

		thread.start();
	}


}

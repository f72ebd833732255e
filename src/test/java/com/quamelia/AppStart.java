package com.quamelia;

import android.widget.ListAdapter;

import com.quamelia.entity.ScreenElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (see README): the portal stand-in, then HomeActivity under Robolectric, its host;
 * prints the action bar's title and the rows that the home list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppRunner.portal();
		HomeActivity home = AppRunner.startHomeWithList();

		System.out.println("== " + home.getSupportActionBar().getTitle());
		ListAdapter adapter = home.listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ScreenElement element = (ScreenElement) adapter.getItem(i);
			System.out.println("  " + element.getTitle() + "  [" + element.getType() + "]");
		}
	}
}

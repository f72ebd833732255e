package com.quamelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.quamelia.entity.ScreenElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppRunner.portal();
	}

	@Test
	public void startShowsPortalRowsAndNextStartShowsSavedScreen() throws Exception {
		HomeActivity home = AppRunner.startHome().get();
		// Waits for both the list and the background, since they arrive through separate
		// downloads.
		AppRunner.waitFor(() -> home.listView.getAdapter() != null && home.ivBackground.getDrawable() != null);

		ListAdapter adapter = home.listView.getAdapter();
		assertEquals(5, adapter.getCount());
		assertEquals("News", ((ScreenElement) adapter.getItem(0)).getTitle());
		assertEquals("Member Benefits", ((ScreenElement) adapter.getItem(1)).getTitle());
		View dues = adapter.getView(2, null, home.listView);
		assertEquals("My Dues", ((TextView) dues.findViewById(R.id.tvTitle)).getText().toString());
		// Row 2 has a counter, but no credentials are saved in this test and its badge stays
		// hidden.
		assertEquals(View.GONE, dues.findViewById(R.id.tvCount).getVisibility());
		// the landing screen that home.plist links is saved too
		AppRunner.waitFor(() -> home.getFileStreamPath("benefits.plist").exists());

		// With the portal's copy gone, the next start can only show rows from the saved file.
		Files.delete(AppRunner.portalFile("clients/teamsterslocal322/plists/home.plist"));
		HomeActivity next = AppRunner.startHome().get();
		// Checked without waiting: the saved plist is shown during startup, before any download
		// returns.
		assertNotNull(next.listView.getAdapter());
		assertEquals(5, next.listView.getAdapter().getCount());
	}

	@Test
	public void savedScreenThatCantBeReadIsFetchedAgain() throws Exception {
		HomeActivity home = AppRunner.startHomeWithList();
		// Overwrites the saved copy with text the plist parser rejects. FileHandler.getScreen then
		// returns null, so the next start downloads the file again.
		Files.write(home.getFileStreamPath("home.plist").toPath(), "not a plist".getBytes(StandardCharsets.UTF_8));

		HomeActivity next = AppRunner.startHome().get();
		AppRunner.waitFor(() -> next.listView.getAdapter() != null);
		assertEquals(5, next.listView.getAdapter().getCount());
	}

	@Test
	public void firstStartWithoutPortalDataTellsTheUser() throws Exception {
		Files.delete(AppRunner.portalFile("clients/teamsterslocal322/plists/home.plist"));
		HomeActivity home = AppRunner.startHome().get();
		AppRunner.waitFor(() -> ShadowToast.getLatestToast() != null);

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Could not load the data"));
		// The message appears only because hasData is false, and with no screen no adapter is ever
		// set.
		assertEquals(null, home.listView.getAdapter());
	}
}

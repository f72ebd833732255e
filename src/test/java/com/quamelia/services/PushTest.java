/*
 * Exercises UFirebaseMessagingService and NotificationHelper through Robolectric's shadow
 * NotificationManager. A new token is saved in AppPreferences, and data messages post a
 * notification only when they carry a url. Notification messages post one that opens HomeActivity,
 * which then shows the body in an alert dialog. Each test gets a freshly created service from
 * setUp and looks up posted notifications by the ids they were posted under.
 */
package com.quamelia.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quamelia.AppRunner;
import com.quamelia.HomeActivity;
import com.quamelia.storage.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Tests find notifications through the shadow of this manager, by the id each one was posted
	 * under.
	 */
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private UFirebaseMessagingService service;

	@Before
	public void setUp() throws Exception {
		AppRunner.portal();
		service = Robolectric.buildService(UFirebaseMessagingService.class).create().get();
	}

	@Test
	public void newTokenIsStoredAsTheRegId() {
		service.onNewToken("token-2");

		AppPreferences prefs = new AppPreferences(context);
		assertEquals("token-2", prefs.getRegId());
		assertTrue(prefs.isDeviceRegistered());
	}

	@Test
	public void dataMessageWithUrlPostsNotificationOpeningTheUrl() {
		// The message value becomes the notification title and the url becomes the data of an
		// ACTION_VIEW intent, so tapping the notification hands the page to whatever handles that
		// view.
		service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
				.addData("url", "http://apps.mobile-portal.example/news.html").addData("message", "Strike vote tonight").build());

		Notification notification = shadowOf(notifications).getNotification(UFirebaseMessagingService.NOTIFICATION_ID_URL);
		assertEquals("Strike vote tonight", shadowOf(notification).getContentTitle());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://apps.mobile-portal.example/news.html", open.getDataString());
	}

	@Test
	public void dataMessageWithoutUrlOrNotificationPostsNothing() {
		// Without a url, the data message posts nothing under any id.
		service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("message", "Hello").build());

		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void notificationMessageOpensHomeWhichShowsIt() {
		// Built from a raw bundle so that the message carries a notification title and body
		// instead of data fields.
		Bundle bundle = new Bundle();
		bundle.putString("gcm.n.e", "1");
		bundle.putString("gcm.n.title", "Union");
		bundle.putString("gcm.n.body", "Meeting at 7");
		service.onMessageReceived(new RemoteMessage(bundle));

		Notification notification = shadowOf(notifications).getNotification(UFirebaseMessagingService.NOTIFICATION_ID_MESSAGE);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());

		ActivityController<HomeActivity> home = AppRunner.startHome(open);
		assertEquals("Meeting at 7", message());

		// Clearing the recorded dialogs makes the second check read the dialog shown for the new
		// intent rather than the one from the first launch.
		ShadowAlertDialog.reset();
		home.newIntent(open);
		assertEquals("Meeting at 7", message());
	}

	@Test
	public void notificationHelperPostsOnItsChannelOpeningHome() {
		// The helper posts under id 0 on its own channel, with the second argument as the content
		// text.
		new NotificationHelper(context).createNotification("Dues", "Dues are due on Friday");

		Notification notification = shadowOf(notifications).getNotification(0);
		assertEquals(NotificationHelper.NOTIFICATION_CHANNEL_ID, notification.getChannelId());
		assertEquals("Dues are due on Friday", shadowOf(notification).getContentText());
		assertEquals(HomeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	private static String message() {
		// Reads the message of the most recent alert dialog; it fails if no dialog has been shown.
		TextView text = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message);
		return text.getText().toString();
	}
}

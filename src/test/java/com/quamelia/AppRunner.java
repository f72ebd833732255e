package com.quamelia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import portal.PortalServer;

/**
 * Starts the app as Android and the portal do: the portal stand-in on port 80 (stubs/hosts
 * points the portal's host at it) with a fresh copy of its data, Firebase's init provider, then HomeActivity.
 */
public final class AppRunner {

	private static final Path DATA = Paths.get("stubs/portal/data").toAbsolutePath();

	private static PortalServer portal;
	private static Path data;

	private AppRunner() {
	}

	/** The portal stand-in, started once, with its data folder copied anew. */
	public static PortalServer portal() throws IOException {
		if (portal == null) {
			data = Files.createTempDirectory("portal");
			portal = new PortalServer(data, 80);
		}
		try (Stream<Path> old = Files.walk(data)) {
			old.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(data)).forEach(path -> path.toFile().delete());
		}
		try (Stream<Path> files = Files.walk(DATA)) {
			files.forEach(source -> {
				try {
					Path target = data.resolve(DATA.relativize(source).toString());
					if (!Files.isDirectory(target)) {
						Files.copy(source, target);
					}
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
		}
		return portal;
	}

	/** A file of the running stand-in's data folder, for a test to change. */
	public static Path portalFile(String name) {
		return data.resolve(name);
	}

	/** HomeActivity started as the launcher starts it, after Firebase's init provider. */
	public static ActivityController<HomeActivity> startHome() {
		return startHome(null);
	}

	/** HomeActivity started by the intent, after Firebase's init provider. */
	public static ActivityController<HomeActivity> startHome(Intent intent) {
		Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.quamelia.firebaseinitprovider");
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/** HomeActivity started, once it shows the home list. */
	public static HomeActivity startHomeWithList() {
		HomeActivity home = startHome().get();
		waitFor(() -> home.listView.getAdapter() != null);
		return home;
	}

	/** Taps the list's row as the user does; the screen that it starts, created as Android creates it. */
	public static Activity tapRow(Activity screen, ListView listView, int position) {
		listView.performItemClick(null, position, position);
		return open(shadowOf(screen).getNextStartedActivity());
	}

	/** The activity that the intent names, created and shown. */
	public static Activity open(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds at most; Android's clock moves
	 * on with it, so that delayed messages (Picasso's batches) come too.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

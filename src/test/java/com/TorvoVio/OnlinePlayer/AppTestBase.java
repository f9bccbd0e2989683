package com.TorvoVio.OnlinePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The device as a user leaves it: a Movies folder with two media files and a text file, saved as
 * the one scan folder. Activities are started the way the app starts them, and all are destroyed
 * and playback stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected File movies;
	protected File clip;
	private final List<ActivityController<?>> mControllers = new ArrayList<ActivityController<?>>();

	@Before
	public void setUpDevice() throws IOException {
		movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		movies.mkdirs();
		clip = file(movies, "clip.mp4", 160000);
		file(movies, "song.mp3", 32000);
		file(movies, "notes.txt", 100);
		android.provider.Settings.System.putInt(app().getContentResolver(),
				android.provider.Settings.System.SCREEN_BRIGHTNESS, 128);
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
			.putInt("scan_folder_list_size", 1).putString("scan_folder_list_0", movies.getAbsolutePath()).commit();
	}

	@After
	public void tearDownDevice() {
		// The decode thread may not have begun decoding yet, and the engine clears its stop flag as it begins:
		// repeat the stop until the thread has ended.
		waitFor(() -> {
			if (libMediaPlay.getInstance() != null) {
				libMediaPlay.getInstance().doPlayStop();
			}
			return !threadAlive("mDecodeThread") && !threadAlive("scanFolder") && !threadAlive("scanMedia")
					&& !threadAlive("listfile");
		});
		for (ActivityController<?> controller : mControllers) {
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		OnlinePlayer.mThis = null;
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	protected static File file(File dir, String name, long length) throws IOException {
		File f = new File(dir, name);
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			out.setLength(length);
		}
		return f;
	}

	protected static boolean threadAlive(String name) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals(name) && t.isAlive()) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper, with its clock, until the condition holds (10 s at most). */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			idle(50);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle(0);
	}

	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Destroys the activities that have finished, as Android does soon after finish. */
	private void destroyFinished() {
		for (ActivityController<?> controller : mControllers) {
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		destroyFinished();
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		mControllers.add(controller);
		return controller.get();
	}

	protected ActivityController<?> controllerOf(Activity activity) {
		for (ActivityController<?> controller : mControllers) {
			if (controller.get() == activity) {
				return controller;
			}
		}
		throw new AssertionError("not started here");
	}

	/** Launches MainActivity as Android does and waits for its folder scan. */
	protected MainActivity launchMain() {
		MainActivity main = start(MainActivity.class, new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setClass(app(), MainActivity.class));
		waitFor(() -> !threadAlive("scanFolder") && !threadAlive("listfile"));
		return main;
	}

	/** Starts the activity that from has just started, which must be of class cls. */
	protected <T extends Activity> T startNext(Activity from, Class<T> cls) {
		destroyFinished();
		idle(600);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	/** Hands a VIEW intent to MainActivity, as another app does, and starts the player it opens. */
	protected OnlinePlayer playViewed(Intent view) {
		MainActivity main = start(MainActivity.class, view.setClass(app(), MainActivity.class));
		return startNext(main, OnlinePlayer.class);
	}

	protected static void pressBack(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle(0);
	}

	/** Clicks a dialog button; its listener runs through the main looper. */
	protected static void click(android.app.AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle(0);
	}

	protected static int status() {
		return libMediaPlay.getInstance().GetCurrenPlayStatus();
	}
}

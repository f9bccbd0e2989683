/*
 * These tests play media in OnlinePlayer from the local media list, from view intents carrying
 * file or http URLs, and from crafted HTTP servers, with a codec package installed before each
 * test. playFromMediaList opens the first scanned folder and starts clip.mp4. progress reads the
 * position from the libMediaPlay singleton, and seek simulates a full drag on the seek bar.
 * Together they check the player controls, the local history row and thumbnail saved on exit,
 * resuming, end of playback, gestures, and the battery and time label. They also check start
 * positions, retries on a broken stream and the notification for a paused audio stream.
 */
package com.TorvoVio.OnlinePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.TorvoVio.OnlinePlayer.util.MyUtils;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.CatalogueServer;
import stubs.CodecPackage;

public class PlayerTest extends AppTestBase {

	@Before
	public void installCodec() throws Exception {
		CodecPackage.install();
	}

	/**
	 * The folder scan runs on the "scanMedia" thread, so the list is read only after that thread
	 * ends.
	 */
	private OnlinePlayer playFromMediaList(MainActivity main) {
		MediaFolderFragment folders = (MediaFolderFragment) main.getSupportFragmentManager().findFragmentByTag("MediaFolderFragment");
		shadowOf(folders.getListView()).performItemClick(0);
		waitFor(() -> !threadAlive("scanMedia"));
		MediaListFragment list = (MediaListFragment) main.getSupportFragmentManager().findFragmentByTag("MediaListFragment");
		// The order of the two media rows is not fixed. If the first row is not clip.mp4, the clip
		// is taken to be at index 1.
		int clipIndex = ((MediaItem) list.getListAdapter().getItem(0)).getName().equals("clip.mp4") ? 0 : 1;
		shadowOf(list.getListView()).performItemClick(clipIndex);
		return startNext(main, OnlinePlayer.class);
	}

	private static String text(OnlinePlayer player, int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	/**
	 * The value is in milliseconds, as the checks on the 10-second clip show: a 50% seek expects
	 * at least 5000.
	 */
	private static long progress() {
		return libMediaPlay.getInstance().GetCurrentProgress();
	}

	/**
	 * For a 10-second clip, a percent of 50 is expected to land at 5000 ms and 95 at 9500 ms.
	 */
	private void seek(OnlinePlayer player, int percent) {
		SeekBar bar = (SeekBar) player.findViewById(R.id.play_seek_bar_id);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
		listener.onStartTrackingTouch(bar);
		listener.onProgressChanged(bar, percent, true);
		listener.onStopTrackingTouch(bar);
	}

	@Test
	public void playPauseSeekBackSavesHistoryAndThumbnailAndTheNextPlayResumes() {
		MainActivity main = launchMain();
		OnlinePlayer player = playFromMediaList(main);
		// Waiting for 1500 ms of progress makes sure real playback is under way before the
		// controls are tried.
		waitFor(() -> progress() >= 1500);
		assertEquals("clip.mp4", text(player, R.id.media_name));
		assertEquals("00:00:10", text(player, R.id.play_duration_total_id));

		// The same play button pauses and then resumes.
		player.findViewById(R.id.play_control_play_id).performClick();
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PAUSED);
		player.findViewById(R.id.play_control_play_id).performClick();
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
		// A tap on the bar without moving it does not seek.
		SeekBar bar = (SeekBar) player.findViewById(R.id.play_seek_bar_id);
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// After 300 ms the position must still be at least 1500, which shows the plain tap did not
		// seek to zero.
		long tapped = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - tapped > 300);
		assertTrue(progress() >= 1500);
		seek(player, 50);
		waitFor(() -> progress() >= 5000);

		pressBack(player);
		assertTrue(player.isFinishing());
		// The history row and thumbnail are checked only after the decode thread ends.
		waitFor(() -> !threadAlive("mDecodeThread"));
		// Local history rows are keyed by the MD5 of "file:" followed by the absolute path.
		String id = MyUtils.toMd5("file:" + clip.getAbsolutePath());
		DbAdapter db = new DbAdapter(app());
		assertTrue(db.open());
		Cursor c = db.fetchLocalHistory(id);
		// Columns 2 to 5 hold width, height, duration and saved position. The 320×240 clip lasts
		// 10000 ms.
		assertEquals(320, c.getInt(2));
		assertEquals(240, c.getInt(3));
		assertEquals(10000, c.getLong(4));
		long saved = c.getLong(5);
		c.close();
		db.close();
		// The upper bound of 8000 allows for playback after the seek to 5000 and before back was
		// pressed.
		assertTrue(saved >= 5000 && saved < 8000);
		assertTrue(new File(player.getExternalFilesDir(null), id + "_thumbnail.png").exists());

		playFromMediaList(main);
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS && progress() > 0);
		long start = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - start > 600);
		// After the second start runs for 600 ms, the position must be at or past the saved one,
		// which shows playback resumed there.
		assertTrue(progress() >= saved);
	}

	@Test
	public void theEndClosesThePlayerAndStoresPositionZero() {
		OnlinePlayer player = playFromMediaList(launchMain());
		waitFor(() -> progress() > 0);
		// Seeking to 95% leaves about 500 ms of the clip. Reaching the end must finish the player
		// and store position 0.
		seek(player, 95);
		waitFor(player::isFinishing);
		DbAdapter db = new DbAdapter(app());
		assertTrue(db.open());
		Cursor c = db.fetchLocalHistory(MyUtils.toMd5("file:" + clip.getAbsolutePath()));
		assertEquals(0, c.getLong(5));
		c.close();
		db.close();
	}

	@Test
	public void scaleSleepLockGesturesBatteryAndTime() {
		OnlinePlayer player = playFromMediaList(launchMain());
		waitFor(() -> progress() > 0);

		// One press of the size button sets full-screen scale. One press of the sleep button sets
		// a 15-minute timer.
		player.findViewById(R.id.play_control_size_id).performClick();
		assertEquals(PlayerView.SCREEN_SCALE_FULL, player.mPlayerView.getScreenScaleMode());
		player.findViewById(R.id.play_control_sleep_id).performClick();
		assertEquals("15\nmin", text(player, R.id.play_sleep_lable_id));

		player.findViewById(R.id.operation_lock_button_id).performClick();
		assertEquals(View.INVISIBLE, player.findViewById(R.id.play_control_panel_id).getVisibility());
		// While the lock is on, back must not finish the player.
		pressBack(player);
		assertFalse(player.isFinishing());
		player.findViewById(R.id.operation_lock_button_id).performClick();
		assertEquals(View.VISIBLE, player.findViewById(R.id.play_control_panel_id).getVisibility());

		PlayerView view = player.mPlayerView;
		// Setting the surface to 800×480 gives the gesture code a width. A scroll at x=600 is on
		// the right side and changes volume; a scroll at x=100 is on the left and changes
		// brightness.
		view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 800, 480);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		scroll(view, 600, 10f);
		idle(0);
		assertTrue(text(player, R.id.tip_info1).startsWith("Volume:"));
		scroll(view, 100, 10f);
		idle(0);
		assertTrue(text(player, R.id.tip_info1).startsWith("Brightness:"));

		// A level of 45 on a scale of 50 is expected to show as 90%. The time tick refreshes the
		// label.
		app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
		app().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle(0);
		assertTrue(text(player, R.id.battery_left).startsWith("Batt:90% Time:"));
	}

	/**
	 * The down event is at (x, 300) and the move event is distanceY higher. The down event goes to
	 * the gesture detector first, then onScroll is called directly with a positive distanceY,
	 * meaning an upward drag.
	 */
	private static void scroll(PlayerView view, float x, float distanceY) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0);
		MotionEvent move = MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, 300 - distanceY, 0);
		view.gestureDetector.onTouchEvent(down);
		view.new MainScreenGestureListener().onScroll(down, move, 0, distanceY);
	}

	@Test
	public void viewIntentWithFileUrlPlaysFromTheGivenPosition() {
		// The "START_POS" extra of 4000 ms must make playback start at or after that position.
		OnlinePlayer player = playViewed(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip)).putExtra("START_POS", 4000));
		waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS && progress() > 0);
		long start = System.currentTimeMillis();
		waitFor(() -> System.currentTimeMillis() - start > 600);
		assertTrue(progress() >= 4000);
		assertEquals("clip.mp4", text(player, R.id.media_name));
	}

	@Test
	public void viewIntentWithHttpUrlPlaysTheStream() throws Exception {
		CatalogueServer server = new CatalogueServer();
		server.start();
		try {
			OnlinePlayer player = playViewed(new Intent(Intent.ACTION_VIEW, Uri.parse(CatalogueServer.URL + "stream/news1.ts")));
			waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
			// For an http stream, the shown name is the last path segment of the URL.
			assertEquals("news1.ts", text(player, R.id.media_name));
			assertEquals(320, libMediaPlay.getInstance().GetVideoWidth());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aBrokenStreamIsRetriedFiveTimesThenCannotConnectClosesThePlayer() throws Exception {
		final AtomicInteger connections = new AtomicInteger();
		// Port 0 lets the system pick a free port, which is then put into the stream URL.
		try (final ServerSocket live = new ServerSocket(0)) {
			Thread serve = new Thread(() -> {
				try {
					while (true) {
						try (Socket s = live.accept()) {
							// Only the first connection gets a 200 header and 16384 zero bytes,
							// held open for one second before closing. Every later connection is
							// accepted and closed with no reply.
							if (connections.incrementAndGet() == 1) {
								OutputStream out = s.getOutputStream();
								out.write("HTTP/1.1 200 OK\r\nContent-Type: video/mp2t\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
								out.write(new byte[16384]);
								out.flush();
								Thread.sleep(1000);
							}
						}
					}
				} catch (Exception closed) {
				}
			});
			serve.start();
			OnlinePlayer player = playViewed(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://localhost:" + live.getLocalPort() + "/live")));
			waitFor(player::isFinishing);
			// Six connections means the first attempt plus five retries before the player gives
			// up.
			assertEquals(6, connections.get());
			assertEquals(app().getString(R.string.cannot_connect_server), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void anAudioStreamInTheBackgroundShowsTheRunningNotification() throws Exception {
		CatalogueServer server = new CatalogueServer();
		server.start();
		try {
			OnlinePlayer player = playViewed(new Intent(Intent.ACTION_VIEW, Uri.parse(CatalogueServer.URL + "stream/classic.mp3")));
			waitFor(() -> status() == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
			// An mp3 stream has no video, so the reported width is 0.
			assertEquals(0, libMediaPlay.getInstance().GetVideoWidth());
			controllerOf(player).pause();
			NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
			// After the pause through the controller, the test expects a posted notification with
			// id 18.
			assertNotNull(shadowOf(nm).getNotification(18));
		} finally {
			server.stop();
		}
	}
}

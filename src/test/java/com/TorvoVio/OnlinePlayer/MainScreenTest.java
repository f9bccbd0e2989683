/*
 * Checks MainActivity's first screen: theme, tabs, scanned media folders, the media list of a
 * folder, the menu items, and the codec dialogs. Each test builds its files and preferences before
 * launchMain, which waits for the folder scan, and reads results through fragments found by tag.
 * The folder scan runs on "scanFolder" and each folder's media scan on "scanMedia"; results reach
 * the lists through the main looper, so the tests wait on those threads.
 */
package com.TorvoVio.OnlinePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.CodecPackage;

public class MainScreenTest extends AppTestBase {

	private static MediaFolderFragment folders(MainActivity main) {
		return (MediaFolderFragment) main.getSupportFragmentManager().findFragmentByTag("MediaFolderFragment");
	}

	private static MediaListFragment mediaList(MainActivity main) {
		return (MediaListFragment) main.getSupportFragmentManager().findFragmentByTag("MediaListFragment");
	}

	private static List<String> folderPaths(MainActivity main) {
		List<String> paths = new ArrayList<String>();
		ListAdapter adapter = folders(main).getListAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			paths.add(((MediaFolder) adapter.getItem(i)).getPath());
		}
		return paths;
	}

	/** Saves a second scan folder, More, holding one media file. */
	private File addMoreScanFolder() throws IOException {
		// Created beside Movies and stored as scan folder index 1, with the list size raised to 2.
		File more = new File(movies.getParentFile(), "More");
		more.mkdirs();
		file(more, "x.avi", 10);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("scan_folder_list_size", 2)
			.putString("scan_folder_list_1", more.getAbsolutePath()).commit();
		return more;
	}

	@Test
	public void launchShowsThemeTabsScannedFoldersAndAd() throws Exception {
		// Installing the codec keeps the codec warning from opening, so the test can check that no
		// dialog appears.
		CodecPackage.install();
		// Theme preference "2" has to select the light theme with a forced overflow menu.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("pref_ui_theme_key", "2").commit();
		MainActivity main = launchMain();

		assertEquals(R.style.Theme_Sherlock_Light_ForceOverflow, main.getThemeResId());
		assertEquals(2, main.getSupportActionBar().getTabCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ListAdapter adapter = folders(main).getListAdapter();
		// Only the saved scan folder Movies holds media, so the list has one row.
		assertEquals(1, adapter.getCount());
		View row = adapter.getView(0, null, folders(main).getListView());
		assertEquals("Movies", ((TextView) row.findViewById(R.id.folder_name)).getText().toString());
		assertEquals(movies.getAbsolutePath(), ((TextView) row.findViewById(R.id.folder_path)).getText().toString());
		assertNotNull((MoPubView) main.findViewById(R.id.adview));
	}

	@Test
	public void scanSkipsNomediaHiddenAndNonMediaFoldersAndGoesIntoSubfolders() throws Exception {
		// Media nested two levels deep is found; its parent Holiday holds no media and is not
		// listed.
		File sub = new File(movies, "Holiday/2012");
		sub.mkdirs();
		file(sub, "beach.MKV", 1000);
		File skipped = new File(movies, "Private");
		skipped.mkdirs();
		file(skipped, "a.mp4", 1000);
		// A ".nomedia" file excludes its folder even though it holds an mp4.
		file(skipped, ".nomedia", 0);
		File hidden = new File(movies, ".cache");
		hidden.mkdirs();
		file(hidden, "b.mp4", 1000);
		File texts = new File(movies, "Texts");
		texts.mkdirs();
		file(texts, "readme.txt", 10);

		List<String> paths = folderPaths(launchMain());
		assertTrue(paths.contains(movies.getAbsolutePath()));
		assertTrue(paths.contains(sub.getAbsolutePath()));
		// Private, .cache and Texts are all left out, leaving Movies and Holiday/2012.
		assertEquals(2, paths.size());
	}

	@Test
	public void openFolderListsMediaWithLocalHistoryAndThumbnailAndBackReturns() throws Exception {
		DbAdapter db = new DbAdapter(app());
		assertTrue(db.open());
		// The history entry and the thumbnail file are both keyed by the MD5 of the "file:" URL.
		String id = com.TorvoVio.OnlinePlayer.util.MyUtils.toMd5("file:" + clip.getAbsolutePath());
		// Size 320x240 and duration 90000 feed the description checked below: 90000 ms is 90 s,
		// shown as "00:01:30".
		db.createLocalHistoryItem(id, "file:" + clip.getAbsolutePath(), 320, 240, 90000, 0, "", "");
		db.close();
		try (FileOutputStream out = new FileOutputStream(new File(app().getExternalFilesDir(null), id + "_thumbnail.png"))) {
			Bitmap.createBitmap(62, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MainActivity main = launchMain();
		View folderRow = folders(main).getListAdapter().getView(0, null, folders(main).getListView());
		// One thumbnail exists in the folder, so the first preview shows and the second stays
		// hidden.
		assertEquals(View.VISIBLE, folderRow.findViewById(R.id.thumnail_preview1).getVisibility());
		assertEquals(View.INVISIBLE, folderRow.findViewById(R.id.thumnail_preview2).getVisibility());

		// Opening a folder hides the folder list and starts a media scan.
		shadowOf(folders(main).getListView()).performItemClick(0);
		waitFor(() -> !threadAlive("scanMedia"));
		assertTrue(folders(main).isHidden());
		ListAdapter adapter = mediaList(main).getListAdapter();
		// clip.mp4 and song.mp3 are listed; notes.txt is not media.
		assertEquals(2, adapter.getCount());
		// The order of the two items is not fixed, so clip.mp4 is looked up.
		int clipIndex = ((MediaItem) adapter.getItem(0)).getName().equals("clip.mp4") ? 0 : 1;
		View row = adapter.getView(clipIndex, null, mediaList(main).getListView());
		assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.media_name)).getText().toString());
		// 160000 bytes is 156.25 KB, printed with one decimal as 156.3; the hours field is shown
		// even when zero.
		assertEquals("156.3 KB\t00:01:30\t320x240",
				((TextView) row.findViewById(R.id.media_description)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.media_preview).getVisibility());

		// Back returns to the folder list rather than leaving the activity.
		pressBack(main);
		assertFalse(folders(main).isHidden());
		assertTrue(mediaList(main).isHidden());
		assertFalse(main.isFinishing());
	}

	@Test
	public void openingAnotherFolderWhileTheFirstIsScannedListsOnlyTheOther() throws Exception {
		File more = addMoreScanFolder();
		MainActivity main = launchMain();

		shadowOf(folders(main).getListView()).performItemClick(folderPaths(main).indexOf(movies.getAbsolutePath()));
		// The first scan ends, and its rows wait on the main looper, before the second folder is opened.
		// It is joined through its field: an ending thread is no longer listed by name, but the app
		// still finds it alive and would refuse the second scan.
		Field scan = MainActivity.class.getDeclaredField("mScanMediaThread");
		scan.setAccessible(true);
		((Thread) scan.get(main)).join();
		shadowOf(folders(main).getListView()).performItemClick(folderPaths(main).indexOf(more.getAbsolutePath()));
		waitFor(() -> !threadAlive("scanMedia"));
		// Only the second folder's media is listed; rows from the finished first scan do not mix
		// in.
		assertEquals(1, mediaList(main).getListAdapter().getCount());
		assertEquals("x.avi", ((MediaItem) mediaList(main).getListAdapter().getItem(0)).getName());
	}

	@Test
	public void refreshRescansTheFolders() throws Exception {
		MainActivity main = launchMain();
		// Added after launch, so only a rescan can find it.
		File more = addMoreScanFolder();

		shadowOf(main).clickMenuItem(MainActivity.MENU_REFRESH_ID);
		waitFor(() -> !threadAlive("scanFolder") && !threadAlive("scanMedia"));
		assertEquals(2, folderPaths(main).size());
		assertTrue(folderPaths(main).contains(more.getAbsolutePath()));
	}

	@Test
	public void helpShowsTheHelpText() {
		MainActivity main = launchMain();
		shadowOf(main).clickMenuItem(MainActivity.MENU_HELP_ID);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		TextView details = (TextView) shadowOf(help).getView().findViewById(R.id.about_details_id);
		assertTrue(details.getText().toString().contains("plays local media files"));
	}

	@Test
	public void shutdownFinishesAndEndsTheProcess() {
		MainActivity main = launchMain();
		final int[] exitStatus = {-1};
		SecurityManager previous = System.getSecurityManager();
		// Intercepts System.exit: every other permission check passes, and exit records its
		// status, then throws so the test process keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit");
			}
		});
		// The exception from the intercepted exit propagates out of the menu click and is caught
		// here.
		try {
			shadowOf(main).clickMenuItem(MainActivity.MENU_SHUTDOWN_ID);
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(main.isFinishing());
		// The process exits with status 0.
		assertEquals(0, exitStatus[0]);
	}

	@Test
	public void withoutCodecTheWarningLinksToTheMarket() {
		// No codec is installed in this test, so the warning opens on launch.
		MainActivity main = launchMain();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.install_codec_required), shadowOf(warning).getMessage().toString());
		// The neutral "never show again" button is hidden for this warning.
		assertEquals(View.GONE, warning.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		click(warning, DialogInterface.BUTTON_POSITIVE);
		Intent market = shadowOf(main).getNextStartedActivity();
		// The positive button opens the market page of the codec package.
		assertEquals("http://market.android.com/details?id=" + CodecPackage.NAME, market.getDataString());

		// Even after the warning is closed, tapping a media file starts no activity without a
		// codec.
		shadowOf(folders(main).getListView()).performItemClick(0);
		waitFor(() -> !threadAlive("scanMedia"));
		shadowOf(mediaList(main).getListView()).performItemClick(0);
		idle(600);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aLesserCodecPromptsForTheBetterOneUntilNeverShowAgain() {
		// Installs a codec package that is accepted but triggers the better-codec prompt.
		PackageInfo lesser = new PackageInfo();
		lesser.packageName = "com.TorvoVio.ffmpegCodec.armV7v3";
		lesser.versionCode = 5;
		lesser.applicationInfo = new ApplicationInfo();
		shadowOf(app().getPackageManager()).installPackage(lesser);
		launchMain();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app().getString(R.string.better_codec_avaiable), shadowOf(prompt).getMessage().toString());
		// The neutral button stores the choice not to be asked again.
		click(prompt, DialogInterface.BUTTON_NEUTRAL);
		// Clears the recorded dialog so the null check below sees only dialogs from the second
		// launch.
		ShadowAlertDialog.reset();

		launchMain();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

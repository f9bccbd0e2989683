/*
 * These tests open SettingsActivity from the main menu and tap preference rows by list position.
 * They check the result code returned to main, the theme summary, validation of the download path
 * and the rescan after an OK result. They also cover the reset and clear-history dialogs, the
 * orientation preference, the scan-folder and media-type editors, the default media types and
 * several MyUtils helpers.
 */
package com.TorvoVio.OnlinePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.TorvoVio.OnlinePlayer.uictrls.FilePickerFragment;
import com.TorvoVio.OnlinePlayer.util.MyUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.CodecPackage;

public class SettingsTest extends AppTestBase {
	/** Rows of preferences.xml. */
	private static final int THEME = 0, SCAN_FOLDERS = 1, MEDIA_TYPES = 2, DOWNLOAD_PATH = 3, RESET = 5, CLEAR = 6;

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	private SettingsActivity openSettings(MainActivity main) {
		shadowOf(main).clickMenuItem(MainActivity.MENU_SETTINGS_ID);
		return startNext(main, SettingsActivity.class);
	}

	/**
	 * idle(0) lets the dialog or activity opened by the tap appear before the caller looks for it.
	 */
	private static void tapRow(SettingsActivity settings, int row) {
		shadowOf(settings.getListView()).performItemClick(row);
		idle(0);
	}

	/**
	 * Typing into the EditTextPreference's field and pressing OK submits the path the way a user
	 * would, so the preference's own checks run.
	 */
	private static void typePath(SettingsActivity settings, String path) {
		tapRow(settings, DOWNLOAD_PATH);
		EditTextPreference pref = (EditTextPreference) settings.findPreference("pref_default_download_path_key");
		pref.getEditText().setText(path);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	private static List<String> folders(MainActivity main) {
		MediaFolderFragment fragment = (MediaFolderFragment) main.getSupportFragmentManager().findFragmentByTag("MediaFolderFragment");
		List<String> paths = new ArrayList<String>();
		for (int i = 0; i < fragment.getListAdapter().getCount(); i++) {
			paths.add(((MediaFolder) fragment.getListAdapter().getItem(i)).getPath());
		}
		return paths;
	}

	@Test
	public void themeAndCheckedDownloadPathReturnOkAndMainRescans() throws Exception {
		MainActivity main = launchMain();
		SettingsActivity settings = openSettings(main);
		// Until a setting changes, the result sent back to main is RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());

		tapRow(settings, THEME);
		// Item 2 of the theme list is stored as the string "3". Changing the theme switches the
		// result to RESULT_OK.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		idle(0);
		assertEquals("3", prefs().getString("pref_ui_theme_key", ""));
		assertEquals("Light with dark action bar", settings.findPreference("pref_ui_theme_key").getSummary().toString());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		// A path to a file is refused with a toast and the preference stays unset. A path to a
		// folder that does not exist is accepted and the folder is created.
		typePath(settings, clip.getAbsolutePath());
		assertEquals(app().getString(R.string.path_not_valid), ShadowToast.getTextOfLatestToast());
		assertNull(prefs().getString("pref_default_download_path_key", null));
		File downloads = new File(movies.getParentFile(), "Downloads/OnlinePlayer");
		typePath(settings, downloads.getAbsolutePath());
		assertTrue(downloads.isDirectory());
		assertEquals(downloads.getAbsolutePath(), prefs().getString("pref_default_download_path_key", null));
		assertEquals(downloads.getAbsolutePath(), settings.findPreference("pref_default_download_path_key").getSummary());

		File more = new File(movies.getParentFile(), "More");
		more.mkdirs();
		file(more, "x.avi", 10);
		// The folder list is stored as a size plus indexed keys. Writing size 2 and entry 1 adds a
		// second folder next to the default entry 0.
		prefs().edit().putInt("scan_folder_list_size", 2).putString("scan_folder_list_1", more.getAbsolutePath()).commit();
		settings.finish();
		// Delivering RESULT_OK to main must start a rescan on the "scanFolder" thread, which picks
		// up both folders in stored order.
		shadowOf(main).receiveResult(new Intent(app(), SettingsActivity.class), Activity.RESULT_OK, null);
		waitFor(() -> !threadAlive("scanFolder"));
		assertEquals(List.of(movies.getAbsolutePath(), more.getAbsolutePath()), folders(main));
	}

	@Test
	public void resetClearsEverySettingAndClearHistoryEmptiesHistoryAndThumbnails() throws Exception {
		prefs().edit().putString("pref_ui_theme_key", "2").commit();
		DbAdapter db = new DbAdapter(app());
		assertTrue(db.open());
		db.createHistoryItem("u", "u", "T", "", "", "", "");
		db.createLocalHistoryItem("id", "file:/x", 1, 1, 1, 1, "", "");
		db.close();
		File thumbnail = file(app().getExternalFilesDir(null), "id_thumbnail.png", 10);
		SettingsActivity settings = openSettings(launchMain());

		// After the confirmation dialog, reset removes every setting, so the theme key set above
		// is gone.
		tapRow(settings, RESET);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(prefs().contains("pref_ui_theme_key"));

		// Clearing history empties both the online and local history tables and deletes the
		// thumbnail stored under the local item's id.
		tapRow(settings, CLEAR);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(db.open());
		assertNull(db.fetchHistory());
		assertNull(db.fetchLocalHistory());
		db.close();
		assertFalse(thumbnail.exists());
	}

	@Test
	public void landscapeOrientationTurnsThePlayer() throws Exception {
		CodecPackage.install();
		// The orientation value "2" must make the player request landscape.
		prefs().edit().putString("pref_playback_screen_orientation", "2").commit();
		OnlinePlayer player = playViewed(new Intent(Intent.ACTION_VIEW, Uri.fromFile(clip)));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
	}

	@Test
	public void scanFoldersAddThroughThePickerSelectRemoveAndSave() {
		File music = new File(movies.getParentFile(), "music");
		music.mkdirs();
		SettingsActivity settings = openSettings(launchMain());
		tapRow(settings, SCAN_FOLDERS);
		EditVideoFoldersActivity editor = startNext(settings, EditVideoFoldersActivity.class);
		ListView list = (ListView) editor.findViewById(R.id.edit_list_id);
		// The editor starts with one folder.
		assertEquals(1, list.getAdapter().getCount());

		editor.findViewById(R.id.add_id).performClick();
		idle(0);
		FilePickerFragment picker = (FilePickerFragment) editor.getSupportFragmentManager()
				.findFragmentByTag("EditVideoFoldersActivity_FilePickerFragment");
		AlertDialog dialog = (AlertDialog) picker.getDialog();
		ListView folders = (ListView) dialog.findViewById(R.id.browse_file_list_id);
		int index = -1;
		for (int i = 0; i < folders.getAdapter().getCount(); i++) {
			if (((File) folders.getAdapter().getItem(i)).getName().equals("music")) {
				index = i;
			}
		}
		// Clicking "music" opens that folder in the picker. Because it is empty, only the ".." row
		// is left, and OK adds it as a second folder.
		shadowOf(folders).performItemClick(index);
		assertEquals("..", ((File) folders.getAdapter().getItem(0)).getName());
		assertEquals(1, folders.getAdapter().getCount());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, list.getAdapter().getCount());

		// Selecting row 0 and removing it drops the original folder. OK then saves a list holding
		// only "music".
		shadowOf(list).performItemClick(0);
		editor.findViewById(R.id.remove_id).performClick();
		assertEquals(1, list.getAdapter().getCount());
		editor.findViewById(R.id.ok_id).performClick();
		assertTrue(editor.isFinishing());
		List<File> saved = EditVideoFoldersActivity.loadSavedFileList(app());
		assertEquals(1, saved.size());
		assertEquals(music.getAbsolutePath(), saved.get(0).getAbsolutePath());
	}

	@Test
	public void mediaTypesRefuseEmptyNonMediaAndDuplicateEntriesAndTheScanUsesTheSavedList() throws Exception {
		SettingsActivity settings = openSettings(launchMain());
		tapRow(settings, MEDIA_TYPES);
		EditMediaTypeActivity editor = startNext(settings, EditMediaTypeActivity.class);
		ListView list = (ListView) editor.findViewById(R.id.edit_list_id);
		// The default count is taken first so that refused entries can be shown to leave the list
		// unchanged.
		int defaults = list.getAdapter().getCount();

		addType(editor, "", "video", "x");
		assertEquals(app().getString(R.string.string_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		addType(editor, "xyz", "Text", "plain");
		assertEquals(app().getString(R.string.mine_type_should_video_audio), ShadowToast.getTextOfLatestToast());
		// "MP4" is refused as a duplicate of the existing "mp4" entry, so the check ignores case.
		addType(editor, "MP4", "video", "mp4");
		assertEquals(app().getString(R.string.type_already_in_list), ShadowToast.getTextOfLatestToast());
		assertEquals(defaults, list.getAdapter().getCount());
		addType(editor, "XYZ", "video", "XYZ");
		assertEquals(defaults + 1, list.getAdapter().getCount());
		// A successful add hides the add form again.
		assertEquals(View.GONE, editor.findViewById(R.id.add_layout_id).getVisibility());

		// Every "mp3" row is selected and then removed before the list is saved.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileType) list.getAdapter().getItem(i)).getExtention().equals("mp3")) {
				shadowOf(list).performItemClick(i);
			}
		}
		editor.findViewById(R.id.remove_id).performClick();
		editor.findViewById(R.id.ok_id).performClick();
		assertTrue(editor.isFinishing());

		// A new launch of main scans with the saved types, so movie.xyz is listed and song.mp3 is
		// not.
		file(movies, "movie.xyz", 10);
		MainActivity main = launchMain();
		MediaFolderFragment folders = (MediaFolderFragment) main.getSupportFragmentManager().findFragmentByTag("MediaFolderFragment");
		shadowOf(folders.getListView()).performItemClick(0);
		waitFor(() -> !threadAlive("scanMedia"));
		MediaListFragment media = (MediaListFragment) main.getSupportFragmentManager().findFragmentByTag("MediaListFragment");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < media.getListAdapter().getCount(); i++) {
			names.add(((MediaItem) media.getListAdapter().getItem(i)).getName());
		}
		assertTrue(names.contains("movie.xyz") && names.contains("clip.mp4"));
		assertFalse(names.contains("song.mp3"));
	}

	/**
	 * The add button first opens the form when it is hidden. After the fields are filled, the same
	 * button submits the entry.
	 */
	private static void addType(EditMediaTypeActivity editor, String ext, String type, String subtype) {
		if (editor.findViewById(R.id.add_layout_id).getVisibility() == View.GONE) {
			editor.findViewById(R.id.add_id).performClick();
		}
		((EditText) editor.findViewById(R.id.extention_id)).setText(ext);
		((EditText) editor.findViewById(R.id.mime_type_id)).setText(type);
		((EditText) editor.findViewById(R.id.mine_subtype_id)).setText(subtype);
		editor.findViewById(R.id.add_id).performClick();
	}

	@Test
	public void defaultMediaTypesAreTheAudioAndVideoRowsOfTheTables() {
		// The default list holds exactly the rows of MyUtils.extMimeMapMime whose MIME type starts
		// with "audio" or "video".
		List<FileType> types = EditMediaTypeActivity.loadSavedFileTypeList(app());
		int media = 0;
		for (int i = 0; i < MyUtils.extMimeMapMime.length; i++) {
			if (MyUtils.extMimeMapMime[i].startsWith("audio") || MyUtils.extMimeMapMime[i].startsWith("video")) {
				media++;
			}
		}
		assertEquals(media, types.size());
		for (FileType type : types) {
			assertTrue(type.isMediaAudio() || type.isMediaVideo());
			if (type.getExtention().equals("rmvb")) {
				assertEquals("video/*", type.getMineType() + "/" + type.getMineSubtype());
			}
		}
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MyUtils.toMd5("abc"));
		// 1536 bytes is 1536 / 1024 = 1.5 KB. 3725 seconds is 1 hour, 2 minutes and 5 seconds.
		assertEquals("1.5 KB", MyUtils.fileSizeToString(1536));
		assertEquals("01:02:05", MyUtils.secondsToHMS(3725, true, false));
		assertEquals("*/*", MyUtils.getMimeTypeForExt("doc"));
		assertFalse(MyUtils.isMediaFiles("notes.txt"));
		assertTrue(MyUtils.isMediaFiles("CLIP.MKV"));
	}
}

/*
 * Drives MainActivity's file tree tab the way a user does: selecting tab 1, tapping rows, pressing
 * back and using menus. Listings happen on a thread named "listfile", so each action waits for it
 * to end before the visible list or folder header is read. The helpers read the adapter afresh on
 * every call, so they always see the latest listing.
 */
package com.TorvoVio.OnlinePlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.TorvoVio.OnlinePlayer.uictrls.fileListAdapter;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.ActionMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

public class FileTreeTest extends AppTestBase {
	/** FileBrowserFragment's FILE_REMOVE_ID, the id of its remove and delete items. */
	private static final int FILE_REMOVE_ID = 42;

	/**
	 * Tab 1 holds the tree; the fragment is added later than the tab switch, so the test waits for
	 * it and then for its first listing.
	 */
	private static FileBrowserFragment openTree(MainActivity main) {
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment") != null);
		waitFor(() -> !threadAlive("listfile"));
		return (FileBrowserFragment) main.getSupportFragmentManager().findFragmentByTag("FileBrowserFragment");
	}

	private static ListView list(FileBrowserFragment tree) {
		return (ListView) tree.getView().findViewById(R.id.browse_file_list_id);
	}

	private static List<String> names(FileBrowserFragment tree) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list(tree).getAdapter().getCount(); i++) {
			names.add(((File) list(tree).getAdapter().getItem(i)).getName());
		}
		return names;
	}

	/**
	 * Clicks by name; the name must be in the current list, as indexOf gives -1 otherwise.
	 */
	private static void open(FileBrowserFragment tree, String name) {
		shadowOf(list(tree)).performItemClick(names(tree).indexOf(name));
		waitFor(() -> !threadAlive("listfile"));
	}

	private static String dir(FileBrowserFragment tree) {
		return ((TextView) tree.getView().findViewById(R.id.browse_dir)).getText().toString();
	}

	@Test
	public void listsFoldersFirstWithoutHiddenOrNonMediaEntriesAndBackGoesUp() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "music").mkdirs();
		new File(root, ".hidden").mkdirs();
		// "B.avi" and "a.mkv" differ in case, so the order checks below show the names sort
		// without regard to case.
		file(root, "B.avi", 10);
		file(root, "a.mkv", 10);
		file(root, ".secret.mp4", 10);
		file(root, "readme.txt", 10);
		// A zero-length media file is still listed.
		file(root, "empty.mp4", 0);
		MainActivity main = launchMain();
		FileBrowserFragment tree = openTree(main);

		List<String> names = names(tree);
		// Folders come before files, and within each group names sort ignoring case.
		assertTrue(names.indexOf("Movies") < names.indexOf("music"));
		assertTrue(names.indexOf("music") < names.indexOf("a.mkv"));
		assertTrue(names.indexOf("a.mkv") < names.indexOf("B.avi"));
		assertFalse(names.contains(".hidden") || names.contains(".secret.mp4") || names.contains("readme.txt"));
		assertEquals(root.getAbsolutePath(), dir(tree));
		// A row that showed the empty file, reused for a folder, shows the folder's icon.
		View row = list(tree).getAdapter().getView(names.indexOf("empty.mp4"), null, list(tree));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.result_icon).getVisibility());
		row = list(tree).getAdapter().getView(names.indexOf("music"), row, list(tree));
		assertEquals(View.VISIBLE, row.findViewById(R.id.result_icon).getVisibility());
		// Free space is formatted like "1.5 KB" or "500 B", after a fixed label.
		assertTrue(((TextView) tree.getView().findViewById(R.id.browse_free)).getText().toString()
				.matches("Free space: [0-9.]+ [KMGT]?B"));

		open(tree, "Movies");
		assertEquals(movies.getAbsolutePath(), dir(tree));
		// Movies holds clip.mp4, song.mp3 and notes.txt, so two rows means the text file is left
		// out and no ".." row is added.
		assertEquals(2, names(tree).size());
		// Back goes up one folder instead of finishing the activity.
		pressBack(main);
		waitFor(() -> !threadAlive("listfile"));
		assertEquals(root.getAbsolutePath(), dir(tree));
		assertFalse(main.isFinishing());
	}

	@Test
	public void tappingAMediaFileOpensThePlayer() throws Exception {
		// A codec package must be present, or the player is not opened.
		stubs.CodecPackage.install();
		MainActivity main = launchMain();
		FileBrowserFragment tree = openTree(main);
		open(tree, "Movies");
		shadowOf(list(tree)).performItemClick(names(tree).indexOf("clip.mp4"));
		OnlinePlayer player = startNext(main, OnlinePlayer.class);
		assertEquals("file:" + clip.getAbsolutePath(), player.getIntent().getStringExtra("MEDIA_URL"));
	}

	@Test
	public void longPressRemoveAsksFirstThenDeletes() {
		MainActivity main = launchMain();
		FileBrowserFragment tree = openTree(main);
		open(tree, "Movies");
		final int position = names(tree).indexOf("clip.mp4");
		// Calls the context-menu handler directly, with a menu item whose info carries clip.mp4's
		// position, as a long press on that row would.
		tree.onContextItemSelected(new RoboMenuItem(FILE_REMOVE_ID) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		});
		// The confirmation names the full path, and the file still exists until OK is pressed.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains(clip.getAbsolutePath()));
		assertTrue(clip.exists());
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		// Deleting and relisting happen off the main looper, so both are awaited.
		waitFor(() -> !clip.exists() && !names(tree).contains("clip.mp4"));
	}

	/**
	 * Builds the options menu as the activity would, to see whether the multi-select item is
	 * present.
	 */
	private static boolean menuHasMultiSelect(MainActivity main) {
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu.findItem(FileBrowserFragment.MENU_MULTI_SELECT_ID) != null;
	}

	@Test
	public void multiSelectMenuItemTogglesCheckBoxesAndItsDeleteActionRemovesTheFiles() throws Exception {
		new File(movies, "Sub").mkdirs();
		MainActivity main = launchMain();
		FileBrowserFragment tree = openTree(main);
		open(tree, "Movies");
		// The item is only offered while the tree tab is selected.
		assertTrue(menuHasMultiSelect(main));
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(0));
		idle(0);
		assertFalse(menuHasMultiSelect(main));
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		idle(0);

		fileListAdapter adapter = (fileListAdapter) list(tree).getAdapter();
		// Three clicks cycle the mode: boxes shown with two entries selected, then boxes shown
		// with nothing selected, then boxes hidden.
		shadowOf(main).clickMenuItem(FileBrowserFragment.MENU_MULTI_SELECT_ID);
		assertTrue(adapter.getShowMultiSelect());
		assertEquals(2, adapter.getSelected().size());
		shadowOf(main).clickMenuItem(FileBrowserFragment.MENU_MULTI_SELECT_ID);
		assertTrue(adapter.getShowMultiSelect());
		assertEquals(0, adapter.getSelected().size());
		shadowOf(main).clickMenuItem(FileBrowserFragment.MENU_MULTI_SELECT_ID);
		assertFalse(adapter.getShowMultiSelect());

		shadowOf(main).clickMenuItem(FileBrowserFragment.MENU_MULTI_SELECT_ID);
		assertEquals(2, adapter.getSelected().size());
		// The action mode is held in a private field, so it is read by reflection.
		Field modeField = FileBrowserFragment.class.getDeclaredField("mTaskActionMode");
		modeField.setAccessible(true);
		ActionMode mode = (ActionMode) modeField.get(tree);
		mode.getMenu().performIdentifierAction(FILE_REMOVE_ID, 0);
		idle(0);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// After the two selected files are deleted, only the Sub folder remains and multi-select
		// is switched off.
		waitFor(() -> !clip.exists() && names(tree).size() == 1);
		assertEquals("Sub", names(tree).get(0));
		assertFalse(adapter.getShowMultiSelect());
	}

	@Test
	public void refreshRelistsTheVisibleFolder() throws Exception {
		MainActivity main = launchMain();
		FileBrowserFragment tree = openTree(main);
		open(tree, "Movies");
		// Created after the listing, so it appears only once refresh relists the folder.
		file(movies, "new.mp4", 10);
		shadowOf(main).clickMenuItem(MainActivity.MENU_REFRESH_ID);
		waitFor(() -> names(tree).contains("new.mp4"));
	}
}

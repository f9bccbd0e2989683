/*
 * Lets the user edit the list of folders scanned for videos, kept in default shared preferences as
 * a count key plus one indexed path key per folder. onCreate picks a theme from a preference, then
 * wires the buttons, the list tap handler and the adapter contents, in that order. Add opens a
 * folder picker whose callback appends the chosen path, tapping a row toggles its check, Remove
 * drops checked rows, and OK saves and closes. The static loader lets other code read the same
 * saved list.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.TorvoVio.OnlinePlayer.uictrls.FilePickerFragment;
import com.TorvoVio.OnlinePlayer.uictrls.fileListAdapter;
import com.TorvoVio.OnlinePlayer.util.MyUtils;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EditVideoFoldersActivity extends SherlockFragmentActivity {
	static private String TAG = "EditVideoFoldersActivity";
	static EditVideoFoldersActivity mThis = null;
	/**
	 * Key prefix: the "_size" suffix holds the folder count and "_0" up to "_(size-1)" hold the
	 * absolute paths.
	 */
	public static String VIDEO_FOLDER_PREFERENCE = "scan_folder_list";
	private int mPrefTheme;

	ListView mMainListView = null;
	fileListAdapter mFileListAdapter = null;
	/**
	 * Given to every picker opened by Add; a chosen path is appended and the list refreshed, and a
	 * callback arriving before the adapter exists is ignored.
	 */
	FilePickerFragment.OnSelectPathChanged mPathChangedListener = new FilePickerFragment.OnSelectPathChanged() {
		public void onSelectPathChanged(String newPath) {
			if (mFileListAdapter != null){
				mFileListAdapter.add(new File(newPath));
				invalidateListView();
			}
		}
	};
	private FilePickerFragment mCurrentFolderPicker = null;
	
	@SuppressWarnings("deprecation")
	public void onCreate(final Bundle savedInstanceState) {
		int theme = R.style.Theme_Sherlock_ForceOverflow;

		/* Get UI preferences */
		SharedPreferences myPrefs;
		myPrefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The theme is stored as a string, so it is parsed here; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		mPrefTheme = Integer.valueOf(myPrefs.getString("pref_ui_theme_key", "1"));
		
		// A value matching none of the three constants keeps the ForceOverflow default set above.
		if (mPrefTheme == MainActivity.THEME_DEFAULT) {
			theme = R.style.Theme_Sherlock_ForceOverflow;

		} else if (mPrefTheme == MainActivity.THEME_LIGHT) {
			theme = R.style.Theme_Sherlock_Light_ForceOverflow;

		} else if (mPrefTheme == MainActivity.THEME_DARK_LIGHT) {
			theme = R.style.Theme_Sherlock_Light_DarkActionBar_ForceOverflow;
		}
		// The theme is set before super.onCreate and setContentView so the inflated views use it.
		setTheme(theme);

		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.edit_scan_folders);
		// initListContents calls setAdapter on mMainListView, which initListHanlder looks up, so
		// these two calls must stay in this order.
		initControlHandlers();
		initListHanlder();
		initListContents();
	}

	private void initListHanlder() {
		mMainListView = (ListView) findViewById(R.id.edit_list_id);
		mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// toggle select file
				if (mFileListAdapter != null){
					File file = mFileListAdapter.getItem(position);
					// Toggle: a checked row becomes unchecked and an unchecked row becomes
					// checked, then the list is redrawn.
					if (mFileListAdapter.isItemChecked(file)){
						mFileListAdapter.checkItem(file, false, false);
					} else {
						mFileListAdapter.checkItem(file, true, false);
					}
					invalidateListView();
				}
			}
		});
	}

	private void initControlHandlers() {
		Button buttonAdd = (Button) findViewById(R.id.add_id);
		buttonAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddFolderDialogFragment();
			}
		});
		
		Button buttonRemove = (Button) findViewById(R.id.remove_id);
		buttonRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// remove selected file from list
				if (mFileListAdapter != null){
					List<File> checkedFileList = mFileListAdapter.getSelected();
					// A null selection removes nothing and skips the refresh.
					if (checkedFileList != null){
						for (int i = 0; i < checkedFileList.size(); i ++){
							mFileListAdapter.remove(checkedFileList.get(i));
						}
						invalidateListView();
					}
				}
			}
		});
		
		Button buttonOk = (Button) findViewById(R.id.ok_id);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// saveVideoFileList writes nothing when the list is empty, so removing every
				// folder and pressing OK leaves the previously saved list in place.
				saveVideoFileList();
				
				finish();
			}
		});

	}
	
	static public List<File> loadSavedFileList(Context context){
		List<File> videoFileFolderList = new ArrayList<File>();
		
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A count of 0 also covers the case where nothing was ever saved.
		int nSize = myPrefs.getInt(VIDEO_FOLDER_PREFERENCE + "_size", 0);
		
		// in case first using online player, add some default video file folder
		if (nSize == 0){
			File f1 = new File("/mnt");
			if (f1.isDirectory()) {
				videoFileFolderList.add(f1);
			}
			File f2 = new File("/Removable");
			if (f2.isDirectory()) {
				videoFileFolderList.add(f2);
			}
			File f3 = new File("/storage");
			if (f3.isDirectory()) {
				videoFileFolderList.add(f3);
			}		
			if (videoFileFolderList.size() == 0){
				videoFileFolderList.add(new File(MyUtils.getExternalDir(false)));
			}
		} else {
			for ( int i = 0; i < nSize; i++ )  {
				// A missing path key falls back to "", giving a File with an empty path.
				videoFileFolderList.add(new File(myPrefs.getString(VIDEO_FOLDER_PREFERENCE + "_" + i,"")));
			}
		}
		return videoFileFolderList;
	}
	
	private void saveVideoFileList() {
		if ((mFileListAdapter == null) || (mFileListAdapter.getCount() == 0))
			return;

		int nCount = mFileListAdapter.getCount();

		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		SharedPreferences.Editor editor = myPrefs.edit();
		// Only indices below the new count are written; older keys at higher indices stay in
		// preferences but are never read, because the loader stops at the stored size.
		editor.putInt(VIDEO_FOLDER_PREFERENCE + "_size", nCount);

		for ( int i = 0; i < nCount; i++ )  {
			editor.putString(VIDEO_FOLDER_PREFERENCE + "_" + i, mFileListAdapter.getItem(i).getAbsolutePath());
		}

		editor.commit();
	}

	private void initListContents() {
		// The adapter is built only once, so it keeps the edited list when this method runs again.
		if (mFileListAdapter == null) {
			List<File> selectedFiles = loadSavedFileList(getBaseContext());
			mFileListAdapter = new fileListAdapter(this, selectedFiles);
			mFileListAdapter.setForceShowFullPath(true);
			mFileListAdapter.setBackGroundCheck(true);
		}

		mMainListView.setAdapter(mFileListAdapter);
	}

	void invalidateListView() {
		if (mMainListView == null) 
			return;
		// The first visible row and its pixel offset are saved here and restored after the data
		// change, so the list keeps its scroll position.
		int index = mMainListView.getFirstVisiblePosition();
		View v = mMainListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
	    
		if (mFileListAdapter != null) {
			mFileListAdapter.notifyDataSetChanged();
			mFileListAdapter.notifyDataSetInvalidated();
		}
		
		mMainListView.invalidate();
		mMainListView.setSelectionFromTop(index, top);
	}

	private boolean showAddFolderDialogFragment() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Uses the same tag as the show() call below, so pressing Add again replaces any picker
		// already showing.
		Fragment prev = getSupportFragmentManager().findFragmentByTag("EditVideoFoldersActivity_FilePickerFragment");
		if (prev != null) 
			ft.remove(prev);
		ft.addToBackStack(null);

		// Create and show the dialog.
		mCurrentFolderPicker = FilePickerFragment.newInstance();
		// The picker starts in the external storage directory and is set to select folders.
		String initDest = MyUtils.getExternalDir(false);
		mCurrentFolderPicker.setCurrentPath(initDest);
		mCurrentFolderPicker.setSelectFolder(true);
		mCurrentFolderPicker.setSelectChangedListener(mPathChangedListener);
		mCurrentFolderPicker.show(ft, "EditVideoFoldersActivity_FilePickerFragment");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean rc;

		switch ( item.getItemId() ) {
		// The Up arrow enabled in onCreate closes the screen without saving, unlike OK.
		case android.R.id.home:
			this.finish();
			rc = true;
			break;
		default:
			rc = false;
		}
		return rc;
	}
}

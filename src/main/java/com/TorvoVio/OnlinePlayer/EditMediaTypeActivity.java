/*
 * An activity for editing the list of file extensions mapped to audio or video MIME types, shown
 * in a ListView through a FileTypeListAdapter and stored in the default SharedPreferences.
 * onCreate applies the theme, wires the buttons and the row-click toggle, then loads the list into
 * the adapter. All edits (add, remove, check) change only the adapter in memory; the list is
 * written back only when OK is pressed. The stored form is a size key plus three indexed string
 * keys per entry, which loadSavedFileTypeList reads back and saveFileTypeList writes.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.TorvoVio.OnlinePlayer.util.MyUtils;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class EditMediaTypeActivity extends SherlockFragmentActivity {
	private static String TAG = "EditVideoFoldersActivity";
	static EditMediaTypeActivity mThis = null;
	public static String MINE_FILE_TYPE_PREFERENCE = "mine_file_type_list";
	private int mPrefTheme;

	ListView mMainListView = null;
	EditText mExtentionView = null;
	EditText mMineTypeView = null;
	EditText mMineSubtypeView = null;
	LinearLayout mAddLayout = null;
	FileTypeListAdapter mFileTypeListAdapter = null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme is called before super.onCreate and setContentView so the chosen style applies
		// to the views; any preference value that matches none of the three constants keeps this
		// default style.
		int theme = R.style.Theme_Sherlock_ForceOverflow;
        mPrefTheme = Integer.valueOf(
        		PreferenceManager.getDefaultSharedPreferences(this).getString("pref_ui_theme_key", "1"));
        if(mPrefTheme == MainActivity.THEME_DEFAULT)
        {
          theme = R.style.Theme_Sherlock_ForceOverflow;
        }        
        else if(mPrefTheme == MainActivity.THEME_LIGHT)
        {
          theme = R.style.Theme_Sherlock_Light_ForceOverflow;
        }
        else if(mPrefTheme == MainActivity.THEME_DARK_LIGHT)
        {
          theme = R.style.Theme_Sherlock_Light_DarkActionBar_ForceOverflow;
        }
        setTheme(theme);
		super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.edit_file_types);
        
        // initListHanlder must run before initListContents, because it assigns mMainListView,
        // which initListContents then hands the adapter to.
        initControlHandlers();
        initListHanlder();
        initListContents();
	}

    private void initListHanlder() {
		mMainListView = (ListView)findViewById(R.id.edit_list_id);
		mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap toggles the row's checked state; the checked rows are what the Remove
				// button later deletes.
				if(mFileTypeListAdapter != null)
				{
					FileType fileType = mFileTypeListAdapter.getItem(position);
					if(mFileTypeListAdapter.isItemChecked(fileType))
					{
						mFileTypeListAdapter.checkItem(fileType, false, false);
					}
					else
					{
						mFileTypeListAdapter.checkItem(fileType, true, false);
					}
					invalidateListView();				
			    }
			}
		});
	}
    
    /**
     * Validates the three input fields in order; each failure hides the add panel, shows a toast
     * and returns false, so the typed entry is not added.
     */
    private boolean doAdd() {
    	if(mFileTypeListAdapter == null)
    	{
    		return false;
    	}
    	
    	String extention = mExtentionView.getText().toString().trim();
    	if(extention.length() == 0)
    	{
    		mAddLayout.setVisibility(View.GONE);
	        Toast.makeText(getBaseContext(), getString(R.string.string_cannot_be_empty), Toast.LENGTH_SHORT).show();
	        return false;
    	}
    	String mimeType = mMineTypeView.getText().toString().trim();
    	if(mimeType.length() == 0)
    	{
    		mAddLayout.setVisibility(View.GONE);
	        Toast.makeText(getBaseContext(), getString(R.string.string_cannot_be_empty), Toast.LENGTH_SHORT).show();
	        return false;
    	}
    	// The prefix test runs on the trimmed text before lowercasing, so "video" passes but
    	// "Video" is rejected.
    	if(!mimeType.startsWith("audio") && !mimeType.startsWith("video"))
    	{
    		mAddLayout.setVisibility(View.GONE);
	        Toast.makeText(getBaseContext(), getString(R.string.mine_type_should_video_audio), Toast.LENGTH_SHORT).show();
	        return false;
    	}
    	String mineSubtype = mMineSubtypeView.getText().toString().trim();
    	if(mineSubtype.length() == 0)
    	{
    		mAddLayout.setVisibility(View.GONE);
	        Toast.makeText(getBaseContext(), getString(R.string.string_cannot_be_empty), Toast.LENGTH_SHORT).show();
	        return false;    		
    	}
    	// The duplicate check compares the lowercased input with stored extensions, e.g. " MP4 "
    	// becomes "mp4" and is refused if "mp4" is already listed.
    	for(int i=0; i<mFileTypeListAdapter.getCount(); i++)
    	{
    		if(mFileTypeListAdapter.getItem(i).getExtention().equals(extention.toLowerCase()))
        	{
        		mAddLayout.setVisibility(View.GONE);
		        Toast.makeText(getBaseContext(), getString(R.string.type_already_in_list), Toast.LENGTH_SHORT).show();
		        return false;
        	}
    		
    	}
    	FileType filetype = new FileType(extention.toLowerCase(), mimeType.toLowerCase(), mineSubtype.toLowerCase());
    	mFileTypeListAdapter.add(filetype);
		mAddLayout.setVisibility(View.GONE);
		invalidateListView();
		return true;
    }
    
	private void initControlHandlers() {
		mExtentionView = (EditText)findViewById(R.id.extention_id);
		mMineTypeView = (EditText)findViewById(R.id.mime_type_id);
		mMineSubtypeView = (EditText)findViewById(R.id.mine_subtype_id);
		mAddLayout = (LinearLayout)findViewById(R.id.add_layout_id);
		
		Button buttonAdd = (Button)findViewById(R.id.add_id);
		buttonAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				if(mFileTypeListAdapter == null)
				{
					return;
				}
				
				// Add works in two presses: the first reveals the input panel, and the next one
				// validates and adds the entry.
				if(mAddLayout.getVisibility() == View.GONE)
				{
					mAddLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					if(!doAdd())
					{
						return;
					}
				}
			}
		});
		
		Button buttonRemove = (Button)findViewById(R.id.remove_id);
		buttonRemove.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				if(mFileTypeListAdapter == null)
				{
					return;
				}
				// getSelected may return null, in which case nothing is removed; otherwise every
				// selected entry is removed before a single refresh.
				List<FileType> fileList = mFileTypeListAdapter.getSelected();
				if(fileList == null)
				{
					return;
				}
				for(int i=0; i<fileList.size(); i++)
				{
					mFileTypeListAdapter.remove(fileList.get(i));
				}
				invalidateListView();
			}
		});
		
		Button buttonOk = (Button)findViewById(R.id.ok_id);
		buttonOk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(final View v) {
				// If the panel is open, the pending entry is added first, and a failed validation
				// leaves the screen open without saving. Since doAdd hides the panel on failure, a
				// second OK press saves without that entry.
				if(mAddLayout.getVisibility() == View.VISIBLE)
				{
					if(!doAdd())
					{
						return;
					}
				}
				saveFileTypeList();
				finish();
			}
		});
	}

	/**
	 * Saved entries win when the stored size is above zero, and a missing key reads as an empty
	 * string. Otherwise defaults come from the two parallel MyUtils arrays, used only when their
	 * lengths match, so unequal lengths give an empty list.
	 */
	public static List<FileType> loadSavedFileTypeList(Context context) {
		List<FileType> fileList = new ArrayList<FileType>();

    	SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    	int size = myPrefs.getInt(MINE_FILE_TYPE_PREFERENCE+"_size", 0);
    	if(size>0)
    	{
        	for(int i=0; i<size; i++)
        	{
				String extention = myPrefs.getString(MINE_FILE_TYPE_PREFERENCE + "_extention_" + i, "");
				String mineType = myPrefs.getString(MINE_FILE_TYPE_PREFERENCE + "_mine_" + i, "");
				String mineSubtype = myPrefs.getString(MINE_FILE_TYPE_PREFERENCE + "_subtype_" + i, "");
        		fileList.add(new FileType(extention, mineType, mineSubtype));
        	}
        	return fileList;
    	} else {
    		if(MyUtils.extMimeMapExt.length == MyUtils.extMimeMapMime.length)
    		{
    			int totalext = MyUtils.extMimeMapExt.length;
    			for(int i=0; i<totalext; i++)
    			{
    				String extention = MyUtils.extMimeMapExt[i];
    				String mineType = "";
    				String mineSubtype = "";
    				// "video/mp4" splits into type "video" and subtype "mp4"; a value that does
    				// not split into exactly two parts becomes the whole type with subtype "*",
    				// and only audio or video types are kept.
    				String [] strArray = MyUtils.extMimeMapMime[i].split("/");
    				if(strArray != null && strArray.length == 2)
    				{
    					mineType = strArray[0];
    					mineSubtype = strArray[1];
    				}
    				else
    				{
    					mineType = MyUtils.extMimeMapMime[i];
    					mineSubtype = "*";
    				}
    				if(mineType.startsWith("audio") || mineType.startsWith("video"))
    				{
    					fileList.add(new FileType(extention, mineType, mineSubtype));
    				}
    			}
    		}
    	}
    	return fileList;
	}
	
	private void saveFileTypeList() {
		// An empty list is never saved, so after removing every entry the previously stored list,
		// or the defaults, is loaded next time.
		if(mFileTypeListAdapter == null || mFileTypeListAdapter.getCount() == 0)
		{
			return;
		}

		int nCount = mFileTypeListAdapter.getCount();
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
    	SharedPreferences.Editor editor = myPrefs.edit(); 
		// Keys for indexes at or past the new count from an earlier, longer save stay in the
		// preferences but are ignored, since loading reads only size entries.
		editor.putInt(MINE_FILE_TYPE_PREFERENCE+"_size", nCount);
        for(int i=0; i<nCount; i++)
        {
			editor.putString(MINE_FILE_TYPE_PREFERENCE+"_extention_"+i, mFileTypeListAdapter.getItem(i).getExtention());
			editor.putString(MINE_FILE_TYPE_PREFERENCE+"_mine_"+i, mFileTypeListAdapter.getItem(i).getMineType());
			editor.putString(MINE_FILE_TYPE_PREFERENCE+"_subtype_"+i, mFileTypeListAdapter.getItem(i).getMineSubtype());
        }
		// commit writes synchronously, before finish() closes the activity.
		editor.commit();
	}

	private void initListContents() {
		// The adapter is built only once, so a later call just reattaches it and keeps any unsaved
		// edits.
		if(mFileTypeListAdapter == null)
		{
	        List<FileType> fileList = loadSavedFileTypeList(getBaseContext());
		    mFileTypeListAdapter = new FileTypeListAdapter(this, fileList, null);
		}
		mMainListView.setAdapter(mFileTypeListAdapter);
	}

	void invalidateListView()
	{        
		if(mMainListView != null)
		{
			// The first visible position and its child's pixel offset are captured before
			// notifying the adapter, then restored with setSelectionFromTop so the list does not
			// jump back to the top after a change.
			int index = mMainListView.getFirstVisiblePosition();
			View v = mMainListView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if(mFileTypeListAdapter != null) {
				mFileTypeListAdapter.notifyDataSetChanged();
				mFileTypeListAdapter.notifyDataSetInvalidated();
			}
			mMainListView.invalidate();
			mMainListView.setSelectionFromTop(index, top);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        // The action-bar home button closes the screen without saving, discarding unsaved
	        // edits.
	        case android.R.id.home:
	            finish();
	            return true;
	        default:
	            return false;
	    }
	}
}

/*
 * A list fragment that shows the play history read from DbAdapter. onAttach keeps the host
 * activity and, if the host implements OnViewBrowseResult, uses it as the listener.
 * onActivityCreated installs an empty SearchListAdapter, fills it from the database through
 * refreshResults(null) and registers the list for a context menu. A tap or the playback context
 * action passes the row's OnlineResult to the listener. Remove deletes the row from the database
 * by stream URL and from the adapter, and copy puts the URL on the clipboard. The adapter exists
 * only after onActivityCreated, so most methods check it for null first.
 */
package com.TorvoVio.OnlinePlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecentFragment extends SherlockListFragment {

	/**
	 * The three ids must stay consecutive: onContextItemSelected accepts only ids from
	 * FILE_OPEN_ID to FILE_COPY_ID.
	 */
	private static final int FILE_OPEN_ID = 40;
	private static final int FILE_REMOVE_ID = 41;
	private static final int FILE_COPY_ID = 42;

	private static String TAG = "RecentFragment";

    private SherlockFragmentActivity mParentActivity = null;
    private OnlineIndexFragment.OnViewBrowseResult mOnViewResult = null;
    
    private SearchListAdapter mIndexListAdapter = null;
    private int mCurCheckPosition = 0;
	private List<File> mDownloadFolders = null;	
	
	static RecentFragment newInstance() {
		RecentFragment f = new RecentFragment();
	    return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast is not caught, so the host must be a SherlockFragmentActivity.
        mParentActivity = (SherlockFragmentActivity) activity;

		OnlineIndexFragment.OnViewBrowseResult listener = null;
		// A host that doesn't implement the listener is logged, and mOnViewResult stays null, so
		// taps and the playback action do nothing.
		try {
			listener = (OnlineIndexFragment.OnViewBrowseResult)activity;
		} catch (ClassCastException e) {

			e.printStackTrace();
		}

		if (listener != null) {
			mOnViewResult = listener;
		}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
  
        ArrayList<OnlineResult> tmpResuts = new ArrayList<OnlineResult>();
        mIndexListAdapter = new SearchListAdapter(getActivity(), tmpResuts);
        setListAdapter(mIndexListAdapter);

        // A null list means "load from the history table".
        refreshResults(null);

        registerForContextMenu(getListView());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurCheckPosition", mCurCheckPosition);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
    	if (mIndexListAdapter != null) {
    		// The position indexes the adapter directly, so it is only valid while the list shows
    		// the adapter's current rows.
    		OnlineResult result = mIndexListAdapter.getItem(position);
    		if (mOnViewResult != null) {
    			mOnViewResult.onViewBrowseResult(result);
    		}
    	}
    }

    /**
     * Appends without checking for duplicates, and does nothing before onActivityCreated has
     * created the adapter.
     */
    public void addOnlineItem(OnlineResult mSelectedResult) {
    	if (mIndexListAdapter != null) {
    		mIndexListAdapter.add(mSelectedResult);
    		mIndexListAdapter.notifyDataSetChanged(); 
    		mIndexListAdapter.notifyDataSetInvalidated(); 
    		getListView().invalidate();
    	}
    }
    
    /**
     * Returns null if the database cannot be opened or fetchHistory returns no cursor, and an
     * empty list if the cursor has no rows. Columns are read by the index constants in DbAdapter.
     * The cursor is closed before the database.
     */
    private List<OnlineResult> intiHistoryData() {
    	DbAdapter dbAdapter = new DbAdapter(mParentActivity);
    	ArrayList<OnlineResult> histories = null;
		
		if(dbAdapter.open()) {
			Cursor c = dbAdapter.fetchHistory();
	        if (c != null) {
	        	histories = new ArrayList<OnlineResult>();
	            if (c.moveToFirst()) {
	            	do {
	            		String id = c.getString(DbAdapter.KEY_HISTORY_ID_NUM);
	            		String itemUrl = c.getString(DbAdapter.KEY_HISTORY_STREAM_URL_NUM);
	            		String itemTitle = c.getString(DbAdapter.KEY_HISTORY_TITLE_NUM);
	            		String itmeDesc = c.getString(DbAdapter.KEY_HISTORY_DESC_NUM);
	            		String itmeCategory = c.getString(DbAdapter.KEY_HISTORY_CATEGORY_NUM);
	            		String country = c.getString(DbAdapter.KEY_HISTORY_COUNTRY_NUM);
	            		String itemDate = c.getString(DbAdapter.KEY_HISTORY_PLAY_TIME_NUM);

	    				// Every history entry gets the channel level, so onViewBrowseResult plays it.
	    				OnlineResult result = 
	    					new OnlineResult(
	    						OnlineResult.LEVEL_CHANNELS, 
	    						OnlineResult.LEVEL_CHANNELS,
	    						itemTitle,
	    						itmeDesc,
	    						itemUrl,
	    						country,
	    						itmeCategory,
	    						"",
	    						"");
	    				
	    				histories.add(result);

					} while (c.moveToNext());
	            }
	            c.close();
	        }
	        dbAdapter.close();
		}
		
		return histories;
    }

	public void refreshResults(ArrayList<OnlineResult> resutlsList) {
		if (mIndexListAdapter != null) {
			if (resutlsList == null) {
				// On a null return, the early return below leaves the rows already shown
				// untouched.
				resutlsList = (ArrayList)intiHistoryData();
				if (resutlsList == null) {
					return;
				}
			}
			mIndexListAdapter.replace(resutlsList);
    		mIndexListAdapter.notifyDataSetChanged(); 
    		mIndexListAdapter.notifyDataSetInvalidated(); 
    		getListView().invalidate();
		}
	}
	
	/**
	 * The adapter is used without a null check, so this must only be called after
	 * onActivityCreated.
	 */
	public void clearView() {
		mIndexListAdapter.clear();
		mIndexListAdapter.notifyDataSetChanged(); 
		mIndexListAdapter.notifyDataSetInvalidated(); 
		getListView().invalidate();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		if (mIndexListAdapter != null) {
			// Items are added only once the adapter exists, so an early long-press shows no
			// fragment actions.
			menu.add(0, FILE_OPEN_ID, 0, R.string.playback);
			menu.add(0, FILE_REMOVE_ID, 0, R.string.remove);
			menu.add(0, FILE_COPY_ID, 0, R.string.copy_url);
		}
	}

	@SuppressLint("NewApi")
	public boolean copyToClipboard(Context context, String text) {
		boolean flag = false;
		try {
			// Before Honeycomb only the text-based ClipboardManager exists. From Honeycomb the clip
			// goes in as ClipData. Any exception makes the method return false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(text);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(
						"Stream link", text);
				clipboard.setPrimaryClip(clip);
			}

			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		OnlineResult mSelectedResult = null;

		int itemId = item.getItemId();

		// Ids outside 40–42, such as items added by other fragments, and a missing adapter are
		// passed to the superclass.
		if (itemId < FILE_OPEN_ID || itemId > FILE_COPY_ID || (mIndexListAdapter == null)) {
			return super.onContextItemSelected(item);
		}
		
		try {
			// An index outside the adapter is logged and leaves mSelectedResult null, which hands
			// the item to the superclass below.
			mSelectedResult = mIndexListAdapter.getItem((int) info.id);
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		if (mSelectedResult == null) {
			return super.onContextItemSelected(item);
		}

		// With no listener, the open action matches none of the branches but is still reported as
		// handled.
		if (mOnViewResult != null && item.getItemId() == FILE_OPEN_ID) {
			mOnViewResult.onViewBrowseResult(mSelectedResult);
		} else if (item.getItemId() == FILE_REMOVE_ID) {
			DbAdapter dbAdapter = new DbAdapter(mParentActivity);
			
			if(dbAdapter.open()) {
				// The adapter row is removed even when the database could not be opened.
				dbAdapter.deleteHistoryItem(mSelectedResult.getStreamUrl());
				dbAdapter.close();
			}
			
			mIndexListAdapter.remove(mSelectedResult);
			mIndexListAdapter.notifyDataSetChanged(); 
			mIndexListAdapter.notifyDataSetInvalidated(); 
			getListView().invalidate();
		} else if (item.getItemId() == FILE_COPY_ID) {
			copyToClipboard(mParentActivity, mSelectedResult.getStreamUrl());	
		}
		
		return true;
	}
}

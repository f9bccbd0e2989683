/*
 * Lists online browse results and tells the host activity which OnlineResult was tapped. onAttach
 * keeps the host as its OnViewBrowseResult listener, and onActivityCreated installs an empty
 * OnlineListAdapter. addOnlineItem appends one result, refreshResults swaps in a whole list and
 * clearView empties it; each then notifies the adapter and invalidates the list view.
 * mCurCheckPosition is written to the saved state under the key "mCurCheckPosition".
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A fragment listing online browse results
 */
public class OnlineIndexFragment extends SherlockListFragment {

	private static String TAG = "OnlineIndexFragment"; 	 

	private SherlockFragmentActivity mParentActivity = null;

	private OnViewBrowseResult mOnViewResult = null;

	private OnlineListAdapter mIndexListAdapter = null;

	private int mCurCheckPosition = 0;
	private List<File> mDownloadFolders = null;

	static OnlineIndexFragment newInstance() {		
		OnlineIndexFragment f = new OnlineIndexFragment();
		return f;
	} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a SherlockFragmentActivity; any other activity makes this cast throw.
		mParentActivity = (SherlockFragmentActivity) activity;

		// Verify that the host activity implements the callback interface
		OnViewBrowseResult listener = null;
		try {
			// Keep the host as OnViewBrowseResult so we can send events to it
			listener = (OnViewBrowseResult) activity;
		} catch (ClassCastException e) {			
			// If the host does not implement OnViewBrowseResult, the failure is only logged and
			// taps reach nobody.
			e.printStackTrace();
		}		
		if (listener != null) {
			mOnViewResult = listener;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// create an empty adapter we will use to display the loaded data.
		final ArrayList<OnlineResult> tmpResuts = new ArrayList<OnlineResult>();		
		mIndexListAdapter = new OnlineListAdapter(getActivity(), tmpResuts); 

		setListAdapter(mIndexListAdapter);
	} 

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("mCurCheckPosition", mCurCheckPosition);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mIndexListAdapter != null) {
			// The tapped result goes to the host as the adapter returns it. Nothing is sent when
			// no listener was kept.
			final OnlineResult result = mIndexListAdapter.getItem(position);
			if (mOnViewResult != null) {
				mOnViewResult.onViewBrowseResult(result);
			}
		}
	}

	/**
	 * Calls made before onActivityCreated are dropped, because the adapter is still null.
	 */
	public void addOnlineItem(OnlineResult result) {
		if (mIndexListAdapter != null) {
			mIndexListAdapter.add(result);
			mIndexListAdapter.notifyDataSetChanged();
			mIndexListAdapter.notifyDataSetInvalidated();
			getListView().invalidate();
		}
	}

	public void refreshResults(ArrayList<OnlineResult> resultList) {
		if (mIndexListAdapter != null) {
			// The adapter's replace performs the swap; the notify calls and invalidate then redraw
			// the rows from the new list.
			mIndexListAdapter.replace(resultList);
			mIndexListAdapter.notifyDataSetChanged();
			mIndexListAdapter.notifyDataSetInvalidated();
			getListView().invalidate();
		}
	}

	public void clearView() {
		mIndexListAdapter.clear();
		mIndexListAdapter.notifyDataSetChanged();
		mIndexListAdapter.notifyDataSetInvalidated();
		getListView().invalidate();
	}

	/**
	 * Implemented by the host activity to be notified when a result
	 * is picked from the list.
	 */
	public interface OnViewBrowseResult {
		public void onViewBrowseResult(OnlineResult result);
	}

}

/*
 * Shows local media files as a list and reports the path of a tapped entry to the host activity.
 * onAttach keeps the host as its OnViewMediaFile listener, and onActivityCreated installs an empty
 * MediaListAdapter. Only after that do addMediaThumbnail and clearView change the rows. Each added
 * entry becomes a MediaItem built from the file on disk plus the thumbnail, duration and frame
 * size the caller passes in.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaListFragment extends SherlockListFragment{

	private static String TAG = "MediaListFragment"; 

	SherlockFragmentActivity mParentActivity = null;

	private MediaListAdapter mMediaListAdapter = null;
	
	private OnViewMediaFile mOnViewMediaFile = null;

	static MediaListFragment newInstance() {		
		MediaListFragment f = new MediaListFragment();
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
		OnViewMediaFile listener = null;
		try {
			// Keep the host as OnViewMediaFile so we can send events to it
			listener = (OnViewMediaFile) activity;
		} catch (ClassCastException e) {			
			// If the host does not implement OnViewMediaFile, the failure is only logged. The list
			// still works, but taps are not forwarded.
			e.printStackTrace();
		}		
		if (listener != null) {
			mOnViewMediaFile = listener;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// create an empty adapter we will use to display the loaded data.
		final List<MediaItem> mediaList = new ArrayList<MediaItem>();
		mMediaListAdapter = new MediaListAdapter(getActivity(), mediaList, null, null); 

		setListAdapter(mMediaListAdapter);
	} 
	
	/**
	 * The adapter is null until onActivityCreated has run, so earlier calls do nothing. Paths
	 * whose file does not exist are skipped as well.
	 */
	public void addMediaThumbnail(String path, Bitmap thumb, long duration, int width, int height) {
		if (mMediaListAdapter != null) { 
			// The name is the text after the last slash, e.g. "/sdcard/Movies/clip.mp4" gives
			// "clip.mp4". A path with no slash gives lastIndexOf -1, so the whole path is kept.
			String name = path.substring(path.lastIndexOf("/")+1);
			File file = new File(path);
			if (file.exists()) {
				// The id is always 0, and the size is the file's current length in bytes.
				final MediaItem item = new MediaItem(0L, name, path, file.length(), duration, width, height, thumb);
				mMediaListAdapter.add(item);
				mMediaListAdapter.notifyDataSetChanged();
				mMediaListAdapter.notifyDataSetInvalidated();
				getListView().invalidate();
			}
		}
	}
	
	public void clearView() {
		mMediaListAdapter.clear();
		mMediaListAdapter.notifyDataSetChanged();
		mMediaListAdapter.notifyDataSetInvalidated();
		getListView().invalidate();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState); 
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Only the item's path is passed on. Nothing is sent if the adapter, the item or the
		// listener is missing.
		if (mMediaListAdapter != null) {
			final MediaItem itemClicked = mMediaListAdapter.getItem(position);
			if (itemClicked != null) {
				if (mOnViewMediaFile != null) {
					mOnViewMediaFile.onViewMediaFile(itemClicked.getPath());
				}							
			}
		}
	}
	
	/**
	 * Implemented by the host activity to be notified when a media file
	 * is picked from the list.
	 */
	public interface OnViewMediaFile {
		public void onViewMediaFile(String path);
	}
	
}

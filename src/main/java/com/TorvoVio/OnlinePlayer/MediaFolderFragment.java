/*
 * Lists media folders with their thumbnails and tells the host activity which folder the user
 * picked. onAttach keeps the activity as the OnBrowseFolder receiver when it implements the
 * interface. onActivityCreated installs an empty MediaFolderAdapter, which callers then fill one
 * folder at a time with addMediaThumbnail or empty with clearView. A tap on a row passes that
 * folder's path to the receiver.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;

import java.util.ArrayList;
import java.util.List;

public class MediaFolderFragment extends  SherlockListFragment 
{
	private static String TAG = "MediaFolderFragment";
	SherlockFragmentActivity mParentActivity = null;
	
	private MediaFolderAdapter mMediaFolderAdapter = null;
	
	private OnBrowseFolder mOnBrowseFolder = null;
	
	public interface OnBrowseFolder
	{
		void onBrowseFolder(String path);
	}
	
	
	static MediaFolderFragment newInstance() 
	{
		MediaFolderFragment f = new MediaFolderFragment();
		return f;
	}
	
	public void onCreate(Bundle savedInstanceState) 
	{
	        super.onCreate(savedInstanceState);
	}
	
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mParentActivity = (SherlockFragmentActivity) activity;

		OnBrowseFolder listener = null;
		
	    // If the activity does not implement OnBrowseFolder, the failure is only logged and row
	    // taps are ignored later.
	    try 
	    {
	        listener = (OnBrowseFolder) activity;
	    } catch (ClassCastException e) 
	    {
            e.printStackTrace();
	    }
	    
	    if (  listener != null )
	    {
	    	this.mOnBrowseFolder = listener;
	    }
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		List<MediaFolder> mediaList = new ArrayList<MediaFolder>();
		// The adapter gets null for both its click and selection listeners, so row taps are
		// handled only through onListItemClick.
		mMediaFolderAdapter = new MediaFolderAdapter(getActivity(), mediaList, null, null);
	    setListAdapter(mMediaFolderAdapter);
	}
	
	public void addMediaThumbnail(String path,List<Bitmap> thumbnails)
	{
		// A call before onActivityCreated is dropped, because the adapter does not exist yet.
		if ( mMediaFolderAdapter != null )
		{
	    	// The display name is the text after the last slash, e.g. "/sdcard/Movies" gives
	    	// "Movies". A path with no slash keeps its full text, because lastIndexOf returns -1
	    	// and substring(0) follows.
	    	String name = path.substring(path.lastIndexOf("/")+1);
	    	MediaFolder item = new MediaFolder(0, name, path,0,0,0,0,thumbnails);
	    	mMediaFolderAdapter.add(item);
	    	mMediaFolderAdapter.notifyDataSetChanged();
	    	mMediaFolderAdapter.notifyDataSetInvalidated();
	    	// getListView throws IllegalStateException if the content view does not exist yet;
	    	// ignoring it keeps the item that was already added to the adapter.
	    	try
	    	{
	    		getListView().invalidate();
	    	}catch(IllegalStateException e)
	    	{
	    		
	    	}
		}
	}

	public void clearView()
	{
		// Unlike addMediaThumbnail, this assumes onActivityCreated has already run and the list
		// view exists.
		mMediaFolderAdapter.clear();
		mMediaFolderAdapter.notifyDataSetChanged();
		mMediaFolderAdapter.notifyDataSetInvalidated();
		getListView().invalidate();
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) 
    {
    	super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) 
    {
    	if ( mMediaFolderAdapter != null )
    	{
    		MediaFolder itemClicked = mMediaFolderAdapter.getItem(position);
    		if ( itemClicked != null )
    		{
    			if ( mOnBrowseFolder != null )
    			{
    				mOnBrowseFolder.onBrowseFolder(itemClicked.getPath());
    			}
    		}
    	}
    }
    
}

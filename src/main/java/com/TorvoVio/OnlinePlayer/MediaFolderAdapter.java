package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

/**
 * Adapter for MediaFolder rows. One folder can be highlighted, and every row can show a
 * multi-select checkbox.
 */
public class MediaFolderAdapter extends SelectableArrayAdapter<MediaFolder>
{
	Context mContext;
	private MediaFolderView.OnMediaFolderClickedListener clickedListener = null;
	private MediaFolder mHightLightTorrent = null;
	private boolean mShowMultiSelect = false;
	
	public MediaFolderAdapter(Context context , List<MediaFolder> torrents , MediaFolderView.OnMediaFolderClickedListener clickedlistener , OnSelectedChangedListenerEx selectChangedlistener)
	{
		super(context, torrents , selectChangedlistener);
		mContext = context;
		clickedListener = clickedlistener;
	}
	
	public void setShowMultiSelect(boolean show)
	{
		// Affects only rows built or refilled after the change. Visible rows update when the list
		// redraws them.
		mShowMultiSelect = show;
	}
	
	public boolean getShowMultiSelect()
	{
		return mShowMultiSelect;
	}
	
	/**
	 * The match uses equals, which MediaFolder does not override, so only the same instance is
	 * highlighted.
	 */
	public void setHighLightItem(MediaFolder torrent)
	{
		mHightLightTorrent = torrent;
	}
	
	public MediaFolder getHighLightTorrent()
	{
		return mHightLightTorrent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup paret , boolean selected)
	{
		View view;
		MediaFolder currentTorrent;
		// New row: the constructor binds the data first. Highlight and multi-select are then
		// applied to the child views it has already found.
		if (convertView == null)
		{
			currentTorrent = this.getItem(position);
			MediaFolderView magnetView = new MediaFolderView(this.getContext(), MediaFolderAdapter.this, currentTorrent ,true, clickedListener ,selected);
			if ( mHightLightTorrent != null && currentTorrent.equals(mHightLightTorrent))
			{
				magnetView.setHightLight(true);
			}else
			{
				magnetView.setHightLight(false);
			}
			magnetView.setShowMultiSelect(mShowMultiSelect);
			view = magnetView;
		} else 
		{
			// Recycled row: the folder is fetched by position on every call, so the row always
			// binds the folder now at that position.
			currentTorrent = this.getItem(position);
			MediaFolderView magnetView = (MediaFolderView)convertView;
			if ( mHightLightTorrent != null && currentTorrent.equals(mHightLightTorrent))
			{
				magnetView.setHightLight(true);
			}else
			{
				magnetView.setHightLight(false);
			}
			magnetView.setShowMultiSelect(mShowMultiSelect);
			magnetView.setData(currentTorrent , true,selected);
			view = magnetView;
		}
		return view;
	}
	
	
}

package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

/**
 * Adapter for MediaItem rows. One item can be highlighted, and every row can show a multi-select
 * checkbox.
 */
public class MediaListAdapter extends SelectableArrayAdapter<MediaItem>
{
	Context mContext;
	private MediaListView.OnMediaItemClickedListener clickedListener = null;
	private MediaItem mHightLightTorrent = null;
	private boolean mShowMultiSelect = false;
	
	public MediaListAdapter(Context context , List<MediaItem> torrents , MediaListView.OnMediaItemClickedListener clickedlistener , OnSelectedChangedListenerEx selectChangedlistener)
	{
		super(context, torrents , selectChangedlistener);
		mContext = context;
		clickedListener = clickedlistener;
	}
	
	public void setShowMultiSelect(boolean show)
	{
		mShowMultiSelect = show;
	}
	
	public boolean getShowMultiSelect()
	{
		return mShowMultiSelect;
	}
	
	/**
	 * The match uses equals, which MediaItem does not override, so only the same instance is
	 * highlighted.
	 */
	public void setHighLightItem(MediaItem torrent)
	{
		mHightLightTorrent = torrent;
	}
	
	public MediaItem getHighLightTorrent()
	{
		return mHightLightTorrent;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup paret , boolean selected)
	{
		View view;
		MediaItem currentTorrent;
		// New rows get the highlight and multi-select flags after construction. Recycled rows are
		// cast on the assumption that only MediaListView rows come back.
		if (convertView == null)
		{
			currentTorrent = this.getItem(position);
			MediaListView magnetView = new MediaListView(this.getContext(), MediaListAdapter.this, currentTorrent ,true, clickedListener ,selected);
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
			// The item is fetched by position on every call, so a recycled row always binds the
			// item now at that position.
			currentTorrent = this.getItem(position);
			MediaListView magnetView = (MediaListView)convertView;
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

/*
 * Supplies MediaListView rows for MediaItem entries on top of SelectableArrayAdapter. It holds one
 * highlighted item and the multi-select flag, and each getView applies both to the row. It builds
 * a new MediaListView when nothing is recycled and otherwise rebinds the recycled one with
 * setData. Changing either setting does not affect a row until that row is drawn again.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

public class MediaListAdapter extends SelectableArrayAdapter<MediaItem>
{
	Context mContext;
	private MediaListView.OnMediaItemClickedListener clickedListener = null;
	private MediaItem mHighLightItem = null;
	private boolean mShowMultiSelect = false;
	
	public MediaListAdapter(Context context , List<MediaItem> items , MediaListView.OnMediaItemClickedListener clickedlistener , OnSelectedChangedListenerEx selectChangedlistener)
	{
		super(context, items , selectChangedlistener);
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
	
	public void setHighLightItem(MediaItem item)
	{
		mHighLightItem = item;
	}
	
	public MediaItem getHighLightItem()
	{
		return mHighLightItem;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup paret , boolean selected)
	{
		View view;
		MediaItem currentItem;
		if (convertView == null)
		{
			currentItem = this.getItem(position);
			MediaListView itemView = new MediaListView(this.getContext(), MediaListAdapter.this, currentItem ,true, clickedListener ,selected);
			// MediaItem defines no equals, so only the same instance passed to setHighLightItem is
			// highlighted, not another item with the same path.
			if ( mHighLightItem != null && currentItem.equals(mHighLightItem))
			{
				itemView.setHightLight(true);
			}else
			{
				itemView.setHightLight(false);
			}
			itemView.setShowMultiSelect(mShowMultiSelect);
			view = itemView;
		} else 
		{
			currentItem = this.getItem(position);
			MediaListView itemView = (MediaListView)convertView;
			if ( mHighLightItem != null && currentItem.equals(mHighLightItem))
			{
				itemView.setHightLight(true);
			}else
			{
				itemView.setHightLight(false);
			}
			itemView.setShowMultiSelect(mShowMultiSelect);
			// A recycled row still shows its previous item, so it is rebound here; a new row gets
			// its data through its constructor.
			itemView.setData(currentItem , true,selected);
			view = itemView;
		}
		return view;
	}
	
	
}

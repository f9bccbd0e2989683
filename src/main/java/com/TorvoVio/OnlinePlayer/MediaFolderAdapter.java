/*
 * Supplies MediaFolderView rows for MediaFolder items on top of SelectableArrayAdapter. Two
 * settings apply to every row: one highlighted folder and whether the multi-select checkbox is
 * shown. Setting either one does not refresh the list. Rows pick up the new value only the next
 * time getView runs for them.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

public class MediaFolderAdapter extends SelectableArrayAdapter<MediaFolder>
{
	Context mContext;
	/**
	 * Handed to each newly built MediaFolderView; a recycled row keeps the listener it was built
	 * with.
	 */
	private MediaFolderView.OnMediaFolderClickedListener clickedListener = null;
	private MediaFolder mHighLightFolder = null;
	private boolean mShowMultiSelect = false;
	
	public MediaFolderAdapter(Context context , List<MediaFolder> folders , MediaFolderView.OnMediaFolderClickedListener clickedlistener , OnSelectedChangedListenerEx selectChangedlistener)
	{
		super(context, folders , selectChangedlistener);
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
	
	public void setHighLightItem(MediaFolder folder)
	{
		mHighLightFolder = folder;
	}
	
	public MediaFolder getHighLightItem()
	{
		return mHighLightFolder;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup paret , boolean selected)
	{
		View view;
		MediaFolder currentFolder;
		// A new view gets its data through its constructor, so only a recycled view needs setData.
		// Highlight and checkbox visibility are set in both branches because a recycled row still
		// carries the state of the folder it showed before.
		if (convertView == null)
		{
			currentFolder = this.getItem(position);
			MediaFolderView folderView = new MediaFolderView(this.getContext(), MediaFolderAdapter.this, currentFolder ,true, clickedListener ,selected);
			// MediaFolder defines no equals, so this compares references. Only the exact instance
			// passed to setHighLightItem is highlighted, not another folder with the same path.
			if ( mHighLightFolder != null && currentFolder.equals(mHighLightFolder))
			{
				folderView.setHightLight(true);
			}else
			{
				folderView.setHightLight(false);
			}
			folderView.setShowMultiSelect(mShowMultiSelect);
			view = folderView;
		} else 
		{
			currentFolder = this.getItem(position);
			MediaFolderView folderView = (MediaFolderView)convertView;
			if ( mHighLightFolder != null && currentFolder.equals(mHighLightFolder))
			{
				folderView.setHightLight(true);
			}else
			{
				folderView.setHightLight(false);
			}
			folderView.setShowMultiSelect(mShowMultiSelect);
			folderView.setData(currentFolder , true,selected);
			view = folderView;
		}
		return view;
	}
	
	
}

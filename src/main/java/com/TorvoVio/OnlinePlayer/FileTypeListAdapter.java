/*
 * Supplies list rows for FileType entries on top of SelectableArrayAdapter, which passes each
 * row's selected state into getView. A new FileTypeListView is built only when no recycled view is
 * offered. Otherwise the recycled row is cast back and refilled through setData with the current
 * item and its selection.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.util.List;

public class FileTypeListAdapter extends SelectableArrayAdapter<FileType>
{
	Context mContext;
	
	public FileTypeListAdapter(Context context , List<FileType> FileTypes , OnSelectedChangedListenerEx selectChangedlistener)
	{
		super(context, FileTypes , selectChangedlistener);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup paret , boolean selected)
	{
		View view;
		FileType currentFileType = this.getItem(position);

		if (convertView == null)
		{
			view = new FileTypeListView(this.getContext(), FileTypeListAdapter.this, currentFileType , selected);
		} else 
		{
			view = (FileTypeListView) convertView;
			((FileTypeListView)view).setData(currentFileType,selected);
		}
		return view;
	}

	
}

/*
 * Turns a list of File items into fileListView rows, creating a row when there is none to reuse
 * and refreshing a recycled one otherwise. The selected flag comes from SelectableArrayAdapter,
 * which looks it up for each position; the four display flags are held here and read on every
 * getView, so a change shows on a row the next time it is drawn.
 */
package com.TorvoVio.OnlinePlayer.uictrls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;

import java.io.File;
import java.util.List;

/**
 * Files and folders as fileListView rows; the display options are passed on to every row.
 */
public class fileListAdapter extends SelectableArrayAdapter<File> {

	private boolean mForceShowFullPath = false;
	private boolean mBackGroundCheck = false;
	/**
	 * Defaults to true, unlike the other display flags.
	 */
	private boolean mMultiSelectFolder = true;
	private boolean mShowMultiSelect = false;

	public fileListAdapter(Context context, List<File> files) {
		super(context, files);
	}

	public fileListAdapter(Context context, List<File> files, OnSelectedChangedListenerEx listener) {
		super(context, files, listener);
	}

	public void setForceShowFullPath(boolean show) {
		mForceShowFullPath = show;
	}

	public void setBackGroundCheck(boolean backGroundCheck) {
		mBackGroundCheck = backGroundCheck;
	}

	public void setMultiSelectFolder(boolean select) {
		mMultiSelectFolder = select;
	}

	public void setShowMultiSelect(boolean show) {
		mShowMultiSelect = show;
	}

	public boolean getShowMultiSelect() {
		return mShowMultiSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, boolean selected) {
		File file = getItem(position);
		fileListView row;
		if (convertView == null) {
			// A new row gets the data and flags through its constructor, and setData below sets
			// them a second time.
			row = new fileListView(getContext(), this, file, selected, mForceShowFullPath, mBackGroundCheck);
		} else {
			// Recycled views are taken to be fileListView, as this adapter is the one that creates
			// them.
			row = (fileListView) convertView;
		}
		// The options are set before the data, so the check box shows the selection.
		row.setMultiSelectFolder(mMultiSelectFolder);
		row.setShowMultiSelect(mShowMultiSelect);
		row.setData(file, selected, mForceShowFullPath, mBackGroundCheck);
		return row;
	}
}

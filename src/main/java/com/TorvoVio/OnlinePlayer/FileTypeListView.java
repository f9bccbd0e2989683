/*
 * Draws one FileType as a row that shows its extension and its type/subtype pair, and highlights
 * the row when it is selected. The constructor inflates the row layout and then calls setData. On
 * its first run setData looks up the child views into a ViewHolder, so later calls from the
 * adapter on a recycled row reuse them.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FileTypeListView extends LinearLayout 
{
	private static String TAG = "TrackerListView";
	
	private ViewHolder views;
	private FileType mType = null;
	private FileTypeListAdapter mAdapter = null;

	private boolean mult_select_mode = false;
	
	private static class ViewHolder 
	{
		RelativeLayout row_layout;
		TextView extentionView;
		TextView mineTypeView;
	}

	public FileTypeListView(Context context, FileTypeListAdapter adapter , FileType type ,boolean checked) 
	{
		super(context);
		mType = type;
		mAdapter = adapter;
		addView(View.inflate(context, R.layout.file_type_row, null));
		setData(type, checked);
		
	}

	public void setData(FileType type ,  boolean checked) 
	{
		if ( views == null ) 
		{
			views = new ViewHolder();
			views.row_layout = (RelativeLayout) findViewById(R.id.file_type_row_layout);
			views.extentionView = (TextView) findViewById(R.id.type_extention);
			views.mineTypeView = (TextView) findViewById(R.id.type_mine_type);
		}
		
		views.extentionView.setText(type.getExtention());
		// The second line joins type and subtype with a slash, e.g. type "video" and subtype "mp4"
		// show as "video/mp4".
		views.mineTypeView.setText(type.getMineType() + "/" + type.getMineSubtype());
		
		// The background changes only while mult_select_mode is false, which is its initial value.
		// So by default a selected row gets the highlight drawable and any other row gets a
		// transparent background.
		if ( !mult_select_mode )
		{
			if ( checked)
			{
				views.row_layout.setBackgroundResource(R.drawable.list_item_highlight);
			}else
			{
				views.row_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}
}

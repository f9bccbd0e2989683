/*
 * Draws one media folder row: its name and path, a themed preview background with up to four
 * thumbnails, a selection checkbox and an optional highlight. The constructor inflates the row
 * layout and calls setData. setData binds the child views into a ViewHolder once, then fills them
 * for the given folder, and the adapter calls it again when it recycles the row. Highlight and
 * checkbox visibility are kept in fields so setData reapplies them, and their setters also update
 * the views at once. Checking the box reports the current folder to the adapter through
 * itemChecked.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class MediaFolderView extends LinearLayout 
{
	private MediaFolderAdapter mAdapter = null;
	private boolean mHightLight = false;
	private String TAG = "MediaFolderView";
	private boolean mShowMulti = false;
	private ViewHolder views;
	private MediaFolder mMediaFolder;
	private OnMediaFolderClickedListener clickedListener = null;
	
	/**
	 * Reads mMediaFolder when the event fires. After the row is rebound, a checkbox change is
	 * reported for the folder bound most recently, not for the one the row was built with.
	 */
	private CompoundButton.OnCheckedChangeListener itemSelection = new CompoundButton.OnCheckedChangeListener()
	{
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
        	mAdapter.itemChecked(mMediaFolder, isChecked);
        }
    };
    
    public interface  OnMediaFolderClickedListener
	{
		void onMediaFolderClickedListener(MediaFolder folder,View v);
	}
    
	private static class ViewHolder 
	{
		LinearLayout row_layout;
		RelativeLayout previewBgView;
		ImageView preview1;
		ImageView preview2;
		ImageView preview3;
		ImageView preview4;
		TextView name;
		TextView path;
		TextView desc;
		CheckBox checkBox;
	}
	
	public MediaFolderView(Context context,MediaFolderAdapter inadapter,MediaFolder media,boolean withAvailability,OnMediaFolderClickedListener listener , boolean selected) 
	{
		super(context);
		// Inflating must come before setData, because setData finds its child views with
		// findViewById in this layout.
		addView(View.inflate(context, R.layout.media_folder_row, null));
		clickedListener = listener;
		mAdapter = inadapter;
		setData(media,withAvailability,selected);
	}

	public void setShowMultiSelect(boolean show)
	{
		mShowMulti =  show;
		// views is null only until setData first runs; the stored flag is what setData applies on
		// each later bind.
		if ( views != null )
		{
			if ( mShowMulti )
			{
				views.checkBox.setVisibility(View.VISIBLE);
			}else
			{
				views.checkBox.setVisibility(View.GONE);
			}
		}
	}
	
	public void setHightLight(boolean hightLight)
	{
		mHightLight = hightLight;
		if ( views != null )
		{
			if ( mHightLight )
			{
				views.row_layout.setBackgroundResource(R.drawable.list_item_highlight);
			}else
			{
				views.row_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}
	
	public void setData(MediaFolder folder , boolean withAvailability , boolean selected) 
	{
		// The folder is stored first because the text lookups below and the checkbox listener both
		// read mMediaFolder.
		mMediaFolder = folder;
		if ( views == null ) 
		{
			views = new ViewHolder();
			views.row_layout = (LinearLayout) findViewById(R.id.folder_row_layout);
			views.previewBgView = (RelativeLayout)findViewById(R.id.folder_preview_bg);
			views.checkBox = (CheckBox)findViewById(R.id.folder_check);
			views.preview1 = (ImageView)findViewById(R.id.thumnail_preview1);
			views.preview2 = (ImageView)findViewById(R.id.thumnail_preview2);
			views.preview3 = (ImageView)findViewById(R.id.thumnail_preview3);
			views.preview4 = (ImageView)findViewById(R.id.thumnail_preview4);
			views.name = (TextView) findViewById(R.id.folder_name);
			views.path = (TextView) findViewById(R.id.folder_path);
			views.desc = (TextView) findViewById(R.id.folder_description);
			// The listener is attached once when the holder is built and stays attached for every
			// later bind.
			views.checkBox.setOnCheckedChangeListener(itemSelection);
		}
		
		if ( mShowMulti )
		{
			views.checkBox.setVisibility(View.VISIBLE);
		}else
		{
			views.checkBox.setVisibility(View.GONE);
		}
		
		if ( mHightLight )
		{
			views.row_layout.setBackgroundResource(R.drawable.list_item_highlight);
		}else
		{
			views.row_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		
		views.name.setText(mMediaFolder.getName());
		views.path.setText(mMediaFolder.getPath());
		
		// The default theme picks media_folder_bg; any other value uses the light variant.
		if ( MainActivity.mPrefTheme == MainActivity.THEME_DEFAULT )
		{
			views.previewBgView.setBackgroundResource(R.drawable.media_folder_bg);
		}else
		{
			views.previewBgView.setBackgroundResource(R.drawable.media_folder_bg_light);
		}

		// All four previews are hidden first so a recycled row does not keep images from its
		// previous folder. Only the first four bitmaps are shown, e.g. a list of six fills indexes
		// 0 to 3 and ignores the rest.
		views.preview1.setVisibility(View.INVISIBLE);
		views.preview2.setVisibility(View.INVISIBLE);
		views.preview3.setVisibility(View.INVISIBLE);
		views.preview4.setVisibility(View.INVISIBLE);
		
		List<Bitmap> previewBitmaps = mMediaFolder.getPreviewBitmap();
		
		if ( previewBitmaps != null )
		{
		for ( int i = 0 ;i< previewBitmaps.size();i++)
		{
			if( i == 0 )
			{
				views.preview1.setVisibility(View.VISIBLE);
				views.preview1.setImageBitmap(previewBitmaps.get(i));
			}
			if ( i == 1 )
			{
				views.preview2.setVisibility(View.VISIBLE);
				views.preview2.setImageBitmap(previewBitmaps.get(i));
			}
			if ( i == 2 )
			{
				views.preview3.setVisibility(View.VISIBLE);
				views.preview3.setImageBitmap(previewBitmaps.get(i));
			}
			if ( i == 3 )
			{
				views.preview4.setVisibility(View.VISIBLE);
				views.preview4.setImageBitmap(previewBitmaps.get(i));
			}
		}
		
		// A single preview is sized to 62x40 dp, e.g. 124x80 px at density 2.0; otherwise it keeps
		// the row layout's 62x36 dp.
		if ( previewBitmaps.size() == 1 )
		{
			views.preview1.getLayoutParams().width = getPixels(62);
			views.preview1.getLayoutParams().height = getPixels(40);
		}else
		{
			views.preview1.getLayoutParams().width = getPixels(62);
			views.preview1.getLayoutParams().height = getPixels(36);
		}
		}
		
		// setChecked fires itemSelection when the state changes, so binding a row reports its
		// selected state to the adapter for the folder that was just set.
		views.checkBox.setChecked(selected);
	}
	
	/**
	 * Converts dp to pixels with the display density and truncates the result, e.g. 36 dp at
	 * density 1.33 gives 47.88, which becomes 47 px.
	 */
	private int getPixels(int dipValue)
	{
		Resources r = getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, r.getDisplayMetrics());
	}
	
	
}

/*
 * A list row for one MediaItem, inflated from media_item_row and refilled by setData each time the
 * row is bound to an item. Child views are looked up once and cached in a ViewHolder. The
 * multi-select and highlight flags live in fields, so every rebinding applies them again. Ticking
 * the checkbox reports the bound item and its new state to the owning MediaListAdapter through
 * itemChecked.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MediaListView extends LinearLayout {

	/**
	 * Caches the row's child views so later setData calls skip findViewById.
	 */
	private static class ViewHolder {
		LinearLayout row_layout;
		LinearLayout previewBgView;
		CheckBox checkBox;
		ImageView preview;
		TextView name;
		TextView desc;
	}

	private ViewHolder views;
	private MediaItem mMediaItem; 
	private MediaListAdapter mAdapter = null;
	private boolean mHightLight = false;

	private String TAG = "MediaListView";	
	private boolean mShowMulti = false;

	private OnMediaItemClickedListener clickedListener = null;
	
	public MediaListView(Context ctx, MediaListAdapter inadapter, 
			MediaItem media, boolean withAvailability, OnMediaItemClickedListener listener, boolean selected) {
		super(ctx);
		addView(inflate(ctx, R.layout.media_item_row, null));
		clickedListener = listener;
		mAdapter = inadapter;
		setData(media, withAvailability, selected);
	}
	
	/**
	 * The flag is stored even before the views exist, and setData applies it when they do.
	 */
	public void setShowMultiSelect(boolean show) {
		mShowMulti = show;
		if (views != null) {
			if (mShowMulti) {
				views.checkBox.setVisibility(View.VISIBLE);
			} else {
				views.checkBox.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A highlighted row gets the list_item_highlight drawable; any other row gets a transparent
	 * background.
	 */
	public void setHightLight(boolean hightLight) {
		mHightLight = hightLight;
		if (views != null) {
			if (mHightLight) {
				views.row_layout.setBackgroundResource(R.drawable.list_item_highlight);
			} else {
				views.row_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			}
		}
	}
	
	// update all views
	public void setData(MediaItem item, boolean withAvailability, boolean selected) {
		// mMediaItem must be assigned before setChecked below, because the checkbox listener reads
		// it.
		mMediaItem = item;		
		// View lookup and listener registration happen only on the first call; rebinding the row
		// reuses them.
		if (views == null) {
			views = new ViewHolder();

			views.row_layout = (LinearLayout) findViewById(R.id.media_row_layout);
			views.previewBgView = (LinearLayout) findViewById(R.id.media_preview_bg);
			views.checkBox = (CheckBox) findViewById(R.id.media_check);
			views.preview = (ImageView) findViewById(R.id.media_preview);
			views.name = (TextView) findViewById(R.id.media_name);				
			views.desc = (TextView) findViewById(R.id.media_description);			

			// Checkbox changes are forwarded to the adapter
			views.checkBox.setOnCheckedChangeListener(itemSelection);
		}
		if (mShowMulti) {
			views.checkBox.setVisibility(View.VISIBLE);
		} else {
			views.checkBox.setVisibility(View.GONE);
		}
		if (mHightLight) {
			views.row_layout.setBackgroundResource(R.drawable.list_item_highlight);
		} else {
			views.row_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		}
		// set data
		views.name.setText(mMediaItem.getName());
		views.desc.setText(mMediaItem.getDesc());
		// The default theme uses the media_bg backdrop. Any other value uses the light one.
		if (MainActivity.mPrefTheme == MainActivity.THEME_DEFAULT) {
			views.previewBgView.setBackgroundResource(R.drawable.media_bg);
		} else {
			views.previewBgView.setBackgroundResource(R.drawable.media_bg_light);
		}
		// A missing preview is hidden with INVISIBLE rather than GONE, so the image keeps its
		// space in the layout.
		if (mMediaItem.getPreviewBitmap() != null) {
			views.preview.setVisibility(View.VISIBLE);
			views.preview.setImageBitmap(mMediaItem.getPreviewBitmap());
		} else {
			views.preview.setVisibility(View.INVISIBLE);
		}
		// If this changes the box's state, the listener fires and tells the adapter about the
		// newly bound item. Setting the same state fires nothing.
		views.checkBox.setChecked(selected);
	}
	
	public interface OnMediaItemClickedListener {
		public void onMediaItemClickedListener(MediaItem clicked, View view);
	}
	
	/**
	 * Reads mMediaItem at the moment of the change, so it always refers to the item bound last.
	 */
	private CompoundButton.OnCheckedChangeListener itemSelection = new CompoundButton.OnCheckedChangeListener () {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mAdapter.itemChecked(mMediaItem, isChecked);
		}		
	};

}

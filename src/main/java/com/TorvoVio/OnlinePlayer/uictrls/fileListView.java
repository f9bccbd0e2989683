/*
 * Displays one file as a list row showing its name, an icon, its size or path, and its
 * last-modified time, with an optional checkbox whose changes are forwarded to the adapter. The
 * constructor inflates the row layout and then calls setData, which looks up the child views once
 * and can be called again to rebind the row to another file. Selection is shown either by the
 * checkbox or, in background mode, by a highlighted row background. setShowMultiSelect later
 * re-evaluates checkbox visibility against the last bound file.
 */
package com.TorvoVio.OnlinePlayer.uictrls;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TorvoVio.OnlinePlayer.R;
import com.TorvoVio.OnlinePlayer.util.MyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class fileListView extends LinearLayout {

	private static String TAG = "fileListView";
	
	private ViewHolder views;
	private fileListAdapter adapter;
	/**
	 * Starts false, so the constructor's setData call always leaves the checkbox hidden until
	 * setShowMultiSelect turns it on.
	 */
	private boolean mShowMulti = false;
	/**
	 * When false, only regular files get a checkbox and directories do not. Changing it does not
	 * refresh the row; it takes effect at the next setShowMultiSelect or setData call.
	 */
	private boolean mMultiSelectFolder = true;
	private File mFile;

	public fileListView(Context context, fileListAdapter mAdapter, File result,
			boolean initialyChecked, boolean forceShowFullPath,
			boolean backGroundCheck) {
		super(context);
		adapter = mAdapter;
		mFile = result;
		// The layout must be attached before setData runs, because setData finds the child views
		// by id beneath this view.
		this.addView(inflate(context, R.layout.file_row, null));
		setData(result, initialyChecked, forceShowFullPath, backGroundCheck);
	}

	public void setShowMultiSelect(boolean showMulti) {
		mShowMulti = showMulti;
		if (null != views) {
			// This reduces to mMultiSelectFolder || mFile.isFile().
			if (mShowMulti
					&& (mMultiSelectFolder || (!mMultiSelectFolder && mFile
							.isFile()))) {
				views.checkBox.setVisibility(View.VISIBLE);
			} else {
				views.checkBox.setVisibility(View.GONE);
			}
		}
	}

	public void setMultiSelectFolder(boolean bSelect) {
		mMultiSelectFolder = bSelect;
	}

	public void setData(File file, boolean initialyChecked,
			boolean forceShowFullPath, boolean backGroundCheck) {
		mFile = file;
		if (null == views) {
			views = new ViewHolder();
			views.row_layout = (RelativeLayout) findViewById(R.id.file_row_layout);
			views.iconView = (ImageView) findViewById(R.id.result_icon);
			views.checkBox = (CheckBox) findViewById(R.id.result_check);
			views.titleView = (TextView) findViewById(R.id.result_title);
			views.sizeView = (TextView) findViewById(R.id.result_size);
			views.dateView = (TextView) findViewById(R.id.result_date);

			// The listener is attached only once. The setChecked call below fires it whenever
			// rebinding changes the state, so the adapter is told about the newly bound file.
			views.checkBox.setOnCheckedChangeListener(itemSelection);
		}

		// Background mode always hides the checkbox and marks selection by the row background
		// alone.
		if (backGroundCheck) {
			views.checkBox.setVisibility(View.GONE);
			if (initialyChecked) {
				views.row_layout
						.setBackgroundResource(R.drawable.list_item_highlight);
			} else {
				views.row_layout
						.setBackgroundColor(getResources().getColor(
								android.R.color.transparent));
			}
		} else {
			if (mShowMulti
					&& (mMultiSelectFolder || (!mMultiSelectFolder && mFile
							.isFile()))) {
				views.checkBox.setVisibility(View.VISIBLE);
				views.checkBox.setChecked(initialyChecked);
			} else {
				views.checkBox.setVisibility(View.GONE);
			}
		}

		views.titleView.setText(mFile.getName());
		// A recycled row may have hidden these for a zero-length file.
		views.iconView.setVisibility(View.VISIBLE);
		views.sizeView.setVisibility(View.VISIBLE);

		if (mFile.isDirectory()) {
			views.iconView.setImageResource(R.drawable.ic_folder_holo_light);
			// A directory shows its absolute path in the size field only when forced; otherwise
			// that field is left blank.
			if (forceShowFullPath) {
				views.sizeView.setText(mFile.getAbsolutePath());
			} else {
				views.sizeView.setText("");
			}
		} else if (!mFile.isDirectory() && mFile.length() > 0) {
			views.sizeView.setText(MyUtils.fileSizeToString(mFile.length()));
		
			if (MyUtils.isMediaFiles(mFile.getName())) {
				views.iconView.setImageResource(R.drawable.ic_fmt_media_holo_dark);
			} else {
				views.iconView.setImageResource(R.drawable.ic_fmt_unknown_holo_light);
			}				
		} else {
			views.iconView.setVisibility(View.INVISIBLE);
			views.sizeView.setVisibility(View.INVISIBLE);
		}
		Date date = new Date(mFile.lastModified());
		// The pattern gives month, day, hour and minute with no year.
		SimpleDateFormat df2 = new SimpleDateFormat("MM-dd HH:mm");
		String dateText = df2.format(date);
		views.dateView.setText(dateText);
	}

	private CompoundButton.OnCheckedChangeListener itemSelection = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Reports the file bound at the moment the box changes, not the one the row was built
			// with.
			adapter.itemChecked(mFile, isChecked);
		}
	};

	private static class ViewHolder {
		ImageView iconView;
		CheckBox checkBox;
		TextView titleView;
		TextView sizeView;
		TextView dateView;
		RelativeLayout row_layout;
	}
}

/*
 * Builds a folder browser inside an AlertDialog: the setters are meant to be called before the
 * dialog is created, then onCreateDialog inflates the view, wires the list clicks and OK button,
 * and lists mCurrentPath through showFolder. mCurrentPath is the one state shared by showFolder,
 * the ".." row, folder taps and the OK button, so whatever folder is on screen is what OK reports.
 * A path reaches the listener only through selectPath, from OK or from tapping a file.
 */
package com.TorvoVio.OnlinePlayer.uictrls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.TorvoVio.OnlinePlayer.R;
import com.actionbarsherlock.app.SherlockDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog that walks the folders from the current path: tapping a folder opens it, ".." goes up,
 * and OK hands the path shown to the listener. Without setSelectFolder, files are listed too and
 * tapping one picks it.
 */
public class FilePickerFragment extends SherlockDialogFragment {

	public interface OnSelectPathChanged {
		void onSelectPathChanged(String path);
	}

	/**
	 * Name of the extra row showFolder puts first; the click handler recognises that row by this
	 * name alone.
	 */
	private static final String UP = "..";
	/**
	 * Starts at the root unless setCurrentPath runs first; showFolder overwrites it on every
	 * listing.
	 */
	private String mCurrentPath = "/";
	private boolean mSelectFolder = false;
	private OnSelectPathChanged mSelectChangedListener = null;
	private fileListAdapter mFileListAdapter = null;
	private TextView mDirView = null;

	public static FilePickerFragment newInstance() {
		return new FilePickerFragment();
	}

	/**
	 * Affects the listing only if called before onCreateDialog; a later call changes what OK
	 * reports without relisting.
	 */
	public void setCurrentPath(String path) {
		mCurrentPath = path;
	}

	/**
	 * Read by showFolder at each listing, so it takes effect on the next folder opened.
	 */
	public void setSelectFolder(boolean selectFolder) {
		mSelectFolder = selectFolder;
	}

	public void setSelectChangedListener(OnSelectPathChanged listener) {
		mSelectChangedListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View mainView = getActivity().getLayoutInflater().inflate(R.layout.file_browser_fragment, null);
		mDirView = (TextView) mainView.findViewById(R.id.browse_dir);
		ListView listView = (ListView) mainView.findViewById(R.id.browse_file_list_id);
		// Starts empty; showFolder fills it through replace, which is why the adapter must exist
		// before the first showFolder.
		mFileListAdapter = new fileListAdapter(getActivity(), new ArrayList<File>());
		listView.setAdapter(mFileListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = mFileListAdapter.getItem(position);
				// The ".." row is only added when a parent exists, so this getParent is not null:
				// "/sdcard/Movies" goes to "/sdcard".
				if (file.getName().equals(UP)) {
					showFolder(new File(mCurrentPath).getParent());
				} else if (file.isDirectory()) {
					showFolder(file.getAbsolutePath());
				} else {
					// A file tap reports and closes at once, without waiting for OK.
					selectPath(file.getAbsolutePath());
					dismiss();
				}
			}
		});
		// Must come after mDirView and mFileListAdapter are assigned, since showFolder writes to
		// both.
		showFolder(mCurrentPath);

		return new AlertDialog.Builder(getActivity())
			.setView(mainView)
			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Reports the folder on screen, also when files are being listed.
					selectPath(mCurrentPath);
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.create();
	}

	/**
	 * With no listener set, the choice is dropped silently.
	 */
	private void selectPath(String path) {
		if (mSelectChangedListener != null) {
			mSelectChangedListener.onSelectPathChanged(path);
		}
	}

	/**
	 * Lists the folder's visible entries, folders first, each group sorted by name.
	 */
	private void showFolder(String path) {
		// Recorded before listing, so ".." and OK still refer to this folder when it cannot be
		// read.
		mCurrentPath = path;
		mDirView.setText(path);
		List<File> folders = new ArrayList<File>();
		List<File> files = new ArrayList<File>();
		// listFiles gives null for an unreadable path or a plain file; the list then holds at most
		// the ".." row.
		File[] entries = new File(path).listFiles();
		if (entries != null) {
			// Sorted once here, so folders and files each keep this order when split below.
			Arrays.sort(entries);
			for (File entry : entries) {
				if (entry.isHidden()) {
					continue;
				}
				if (entry.isDirectory()) {
					folders.add(entry);
				} else if (!mSelectFolder) {
					files.add(entry);
				}
			}
		}
		// The root has no parent, so it gets no ".." row; "/sdcard" gets one leading to "/".
		if (new File(path).getParent() != null) {
			folders.add(0, new File(path, UP));
		}
		// Files are appended after all folders, giving the folders-first order.
		folders.addAll(files);
		mFileListAdapter.replace(folders);
	}
}

/*
 * Shows one directory as a list of folders and media files, lets the user open folders, hand files
 * to a play callback or an external viewer, and delete selected entries. refreshFilesViewInThread
 * lists a folder on a background thread. That thread stores the result in mTmpCurrentFileList and
 * mCurrentDir under mShowingLock, then posts a message to mHandler, and showFileListView moves the
 * list into the adapter on the handler's thread. Only one listing thread runs at a time; a request
 * made while one is alive is dropped with a toast. The adapter's selection drives multi-select
 * mode and an action mode, whose delete runs on its own thread and then lists the current folder
 * again.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.TorvoVio.OnlinePlayer.uictrls.fileListAdapter;
import com.TorvoVio.OnlinePlayer.util.MyUtils;
import com.TorvoVio.OnlinePlayer.util.SelectableArrayAdapter;
import com.TorvoVio.OnlinePlayer.util.UIUtils;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class FileBrowserFragment extends SherlockFragment {
	View mMainView = null;
	SherlockFragmentActivity mParentActivity = null;
	/**
	 * Starts at the external storage root, which handleUpperFolder also treats as the top level
	 * unless told to ignore it.
	 */
	private String mCurrentDir = MyUtils.getExternalDir(false);
	private String mCurrentFile = "";
	private boolean mSelectFolder = false;
	private boolean mIsRestored = false;
	private TextView mDirView = null;
	private TextView mSpaceView = null;
	private ListView mMainListView = null;
	FileBrowserFragment mThis = null;
	static FileBrowserFragment  newInstance(String currentDir)
    {
    	FileBrowserFragment f = new FileBrowserFragment();
        f.initArguments(currentDir);
    	return f;
    }
	
    /**
     * The path goes both into the arguments bundle under "mCurrentDir" and straight into
     * mCurrentDir, and the first listing reads the field.
     */
    public void initArguments(String currentPath) {
		Bundle args = new Bundle();
		args.putString("mCurrentDir", currentPath);
		setArguments(args);
		mCurrentDir = currentPath;
	}
    
    /**
     * Called with the absolute path of a regular file opened from the list; set by onAttach when
     * the activity implements the interface, or by initOnFileBrowseHanlder.
     */
    OnFileBrowseHanlder mFileBrowseHandler = null;
    
    public interface OnFileBrowseHanlder {  
    	void onPlayFile(String filePath);
	}
    
    public void initOnFileBrowseHanlder(OnFileBrowseHanlder fileBrowseHandler) {
    	this.mFileBrowseHandler = fileBrowseHandler;
	}
	
	String TAG = "FileBrowserFragment";
	public static final int MENU_MULTI_SELECT_ID = 200;
	private boolean mIsTablet = false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This cast is not caught, so the host must be a SherlockFragmentActivity; loadPreferences
		// below depends on this field.
		mParentActivity = (SherlockFragmentActivity) activity;
		mIsTablet = UIUtils.isTablet(getResources());
		OnFileBrowseHanlder listener=null;  
		// A host that does not implement the callback only prints the exception, and any handler
		// set earlier through initOnFileBrowseHanlder is kept.
		try {  
			listener = (OnFileBrowseHanlder) activity;  
        } catch (ClassCastException e) {  
        	e.printStackTrace();
        }
		if (listener != null) { 
            mFileBrowseHandler = listener;  
        }  
		loadPreferences();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreateView so a recreated fragment lists the same folder.
		outState.putString("mCurrentDir", mCurrentDir);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		menu.add(MENU_MULTI_SELECT_ID, MENU_MULTI_SELECT_ID, MENU_MULTI_SELECT_ID, R.string.multi_select);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == MENU_MULTI_SELECT_ID) {
			handleMultiSelect();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns false and changes nothing at "/" or, unless ignoreSdcard, at the external root, so
	 * the caller can handle back itself. Otherwise it lists the parent: "/mnt/sdcard/Music" gives
	 * "/mnt/sdcard", and "/mnt" cuts to "" which becomes "/". It returns true once a listing is
	 * requested, even if refreshFilesViewInThread refuses it.
	 */
	public boolean handleUpperFolder(boolean ignoreSdcard) {
		boolean handled = false;
		if (!ignoreSdcard) {
			String sdcardPath = MyUtils.getExternalDir(false);
			if (sdcardPath != null && mCurrentDir != null) {
				if (mCurrentDir.equals(sdcardPath)) {
					return false;
				}
			}
		}
		if (!mCurrentDir.equals("/")) {
			mCurrentFile = "";
			String backDir;
			if (mCurrentDir.lastIndexOf("/") < 0) {
				backDir = "/";
			} else
				backDir = mCurrentDir.substring(0, mCurrentDir.lastIndexOf("/"));
			if (backDir == null || backDir.length() == 0) {
				backDir = "/";
			}
			refreshFilesViewInThread(backDir);
			handled = true;
		}

		return handled;
	}
	
	public void refreshFilesView() {
		refreshFilesViewInThread(mCurrentDir);
	}

	/**
	 * Cycles three states: hidden checkboxes become shown with every regular file checked and
	 * folders left unchecked; shown with a selection clears it but keeps the checkboxes; shown
	 * with nothing selected hides them.
	 */
	public void handleMultiSelect() {
		if (mFileListAdapter != null && mMainListView != null) {
			boolean isShowed = mFileListAdapter.getShowMultiSelect();
			if (isShowed) {
				List<File> selectedFiles = mFileListAdapter.getSelected();
				if (selectedFiles != null && selectedFiles.size() > 0) {
					mFileListAdapter.clearSelection();
				} else {
					mFileListAdapter.setShowMultiSelect(false);
				}
			} else {
				mFileListAdapter.setShowMultiSelect(true);
				for (int i = 0; i < mFileListAdapter.getCount(); i++) {
					if (mFileListAdapter.getItem(i).isFile()) {
						mFileListAdapter.checkItem(mFileListAdapter.getItem(i), true, true);
					}
					
				}
			}
			// Both notifications plus invalidate are issued so each row redraws its checkbox
			// state.
			mFileListAdapter.notifyDataSetChanged();
			mFileListAdapter.notifyDataSetInvalidated();
			mMainListView.invalidate();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mMainView =  inflater.inflate(R.layout.file_browser_fragment, container, false);
		mDirView = (TextView)mMainView.findViewById(R.id.browse_dir);
		mSpaceView = (TextView)mMainView.findViewById(R.id.browse_free);			
		mMainListView = (ListView) mMainView.findViewById(R.id.browse_file_list_id);	
		initListViewClickHandler();
		mThis = this;
		// A saved folder overrides the one given to newInstance.
		if (savedInstanceState != null) {
			mCurrentDir = savedInstanceState.getString("mCurrentDir");
		}
		// Without the list view no adapter is created, and the methods that check mFileListAdapter
		// for null then do nothing.
		if (mMainListView == null) {
			return mMainView;
		}
		
		// The adapter wraps mCurrentFileList; showFileListView later swaps its contents through
		// replace.
		mFileListAdapter = new fileListAdapter(mParentActivity, mCurrentFileList, mSelectChangedlistener);
		mFileListAdapter.setMultiSelectFolder(false);
		mMainListView.setAdapter(mFileListAdapter);

		if (!mIsRestored)
			refreshFilesViewInThread(mCurrentDir);
		
		mIsRestored = false;
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    // Register the ListView for Context menu  
	    registerForContextMenu(mMainListView);
	}
	
	/**
	 * Shared by row taps, the context menu and the action mode. Open uses only the first file and
	 * remove uses all of them; an empty list or any other id returns false so callers can fall
	 * back to the superclass.
	 */
	private boolean handleContextMenuClick(int menuItemId, List<File> fileList) {
		boolean handled = false;
		if (fileList == null || fileList.size() == 0)
			return false;
		switch (menuItemId) {
		case FILE_OPEN_ID:
			handleOpenFileItem(fileList.get(0));
			handled = true;
			break;

		case FILE_REMOVE_ID:
			handleRemoveFileItem(fileList);
			handled = true;
			break;
		default:
			break;
		}
		
		return handled;
	}
	
	/**
	 * Regular files go to the play callback, or nowhere if none is set. For other entries the path
	 * joins mCurrentDir and the name without doubling the slash: "/" and "sdcard" give "/sdcard",
	 * "/mnt" and "a" give "/mnt/a". Directories are listed; anything else is passed to
	 * tryPlayMedia.
	 */
	private void handleOpenFileItem(File file) {
		if (file == null)
			return;
		if (file.isFile()) {
			if (mFileBrowseHandler != null) {
				mFileBrowseHandler.onPlayFile(file.getAbsolutePath());
			}
			return;
		}
		String name = file.getName();
		boolean isFolder = file.isDirectory();
		String filePath = null;
		if (mCurrentDir.equals("/")) {
			filePath = mCurrentDir + name;
		} else if (mCurrentDir.endsWith("/")) {
			filePath = mCurrentDir + name;
		} else {
			filePath = mCurrentDir + "/" +name;
		}
		mCurrentFile = "";
		mFileListAdapter.clearSelection();
		if (!isFolder) {
			tryPlayMedia(filePath);
		} else if (isFolder) {
			refreshFilesViewInThread(filePath);
		}
	}
	/**
	 * Deletes each path with MyUtils.DeleteRecursive on a new thread, then lists mCurrentDir as it
	 * is when deletion ends. That listing is dropped if another listing thread is still alive.
	 */
	private void deleteFolderAsync(final String[] filePathArray) {
		class DeleteFolderThread implements Runnable {                 
			String[] mTopFolderList = null;                    
			public DeleteFolderThread(String[] folders){
				this.mTopFolderList = folders;
			}                    
			@Override                  
			public void run() {
				if (mTopFolderList == null || mTopFolderList.length == 0) {
					return;
				}
				for (int i = 0; i < mTopFolderList.length; i++) {
					MyUtils.DeleteRecursive(mTopFolderList[i]);
				}
				refreshFilesViewInThread(mCurrentDir);
			}
		}
		
		Runnable r = new DeleteFolderThread(filePathArray);                 
		new Thread(r).start();  
	}

	private void handleRemoveFileItem(final List<File> fileList){
		if (fileList == null || fileList.size() ==0) {
			return;
		}
		// Paths are copied into a final array now because the dialog listener runs later and
		// captures it.
		final String[] filePathArray = new String[fileList.size()];
		for (int i = 0; i < fileList.size(); i++) {
			filePathArray[i] = fileList.get(i).getAbsolutePath();
		}
		String fileNmae = filePathArray[0];
		AlertDialog.Builder confirmDlg = new AlertDialog.Builder(mParentActivity);
		confirmDlg.setTitle(getString(R.string.confirm_delete));
		// The message names only the first path followed by "..." however many files are selected.
		confirmDlg.setMessage(getString(R.string.confirm_remove_files) + ":" + fileNmae + "\n...");
		confirmDlg.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Deletion starts only here; cancelling leaves the files alone.
				deleteFolderAsync(filePathArray);
			}
		});
		confirmDlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		confirmDlg.show();
	}

	private void initListViewClickHandler() {
		if (mMainListView != null) {
			mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parentView, View childView, int pos,
						long id) {
					// A row tap opens the entry through the same path as FILE_OPEN_ID.
					if (pos >= 0 && mFileListAdapter != null) {

						File file = mFileListAdapter.getItem(pos);
						List<File> fileList = new ArrayList<File>();
						fileList.add(file);
						handleContextMenuClick(FILE_OPEN_ID, fileList);
					}
				}
			});
		}
	}

	private void updateDirTip() {
		if (mCurrentDir != null && mDirView != null) {
			String sDir = mCurrentDir;
			mDirView.setText(sDir);
			// Zero or a negative value is shown as unknown rather than as a size.
			long freeSpace = MyUtils.getFreeSpace(mCurrentDir);
			if (freeSpace > 0)
				mSpaceView.setText(mParentActivity.getString(R.string.free_space) + MyUtils.fileSizeToString(freeSpace));
			else
				mSpaceView.setText(mParentActivity.getString(R.string.free_space) + mParentActivity.getString(R.string.unknown));
		}
	}
	
	/**
	 * The first visible row and its pixel offset are taken before notifying and restored after, so
	 * the list keeps its scroll place. For example, row 12 scrolled 8 pixels above the top (top
	 * -8) comes back the same.
	 */
	void invalidateListView() {
		if (mMainListView != null) {
			int index = mMainListView.getFirstVisiblePosition();
			View v = mMainListView.getChildAt(0);
			int top = (v == null) ? 0 : v.getTop();
			if (mFileListAdapter != null) {
				mFileListAdapter.notifyDataSetChanged();
				mFileListAdapter.notifyDataSetInvalidated();	
			}
			mMainListView.invalidate();
			mMainListView.setSelectionFromTop(index, top);
		}
	}
	
	/**
	 * mCurrentFileList is what the adapter shows, mTmpCurrentFileList is a finished listing
	 * waiting to be shown (null when none), and mListFilesThread is the last listing thread,
	 * checked to refuse overlapping requests.
	 */
	List<File> mCurrentFileList = new ArrayList<File>();
	List<File> mTmpCurrentFileList = null;
	Thread mListFilesThread = null;
	/**
	 * Runs on the handler's thread. The pending list is taken and cleared under the lock, so a
	 * second message without a new listing changes nothing; mCurrentDir was already updated by the
	 * listing thread, so the header shows the new folder.
	 */
	private void showFileListView() {
		updateDirTip();
		mShowingLock.lock();
		if (mFileListAdapter != null && mTmpCurrentFileList != null) {
			mCurrentFileList = mTmpCurrentFileList;
			mFileListAdapter.replace(mCurrentFileList);
		} 
		mTmpCurrentFileList = null;
		mShowingLock.unlock();
		invalidateListView();
	}
	
	
	/**
	 * Accepts non-hidden regular files that MainActivity counts as a chosen media type; the host
	 * must be a MainActivity or the cast throws.
	 */
	public class MediaFileFilter implements FileFilter {
		@Override
	    public boolean accept(File pathname) {
			return pathname.isFile() && !pathname.isHidden() 
					&& ((MainActivity) mParentActivity).isInSpecifiedMediaTypes(pathname.getAbsolutePath());
		}
	}
	
	/**
	 * Like MediaFileFilter but also accepts every non-hidden directory; this is the filter the
	 * listing thread uses.
	 */
	public class MediaFilter implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			if (pathname.isDirectory() && !pathname.isHidden()) {
				return true;
			} else if (pathname.isFile() && !pathname.isHidden() 
					&& ((MainActivity) mParentActivity).isInSpecifiedMediaTypes(pathname.getAbsolutePath())) {
				
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Synchronized so two callers cannot both find no live thread and start two listings. Returns
	 * true only when a new thread was started.
	 */
	public synchronized boolean refreshFilesViewInThread(String dirPath) {
		boolean result = false;
		final String tmpDirPath = dirPath;
		if (mListFilesThread != null && mListFilesThread.isAlive()) {
			// Making a toast from a thread without a Looper, such as the delete thread, throws a
			// RuntimeException; it is caught and the request is still refused.
			try {
				Toast.makeText(mParentActivity, mParentActivity.getString(R.string.busy_list_files), Toast.LENGTH_SHORT).show();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		} else {
			mListFilesThread = new Thread("listfile") {
				@Override
				public void run() {
					String currentDir = tmpDirPath;
					File fileDir = new File(tmpDirPath);
					// A missing path or a non-directory posts nothing, so mCurrentDir and the
					// shown list stay as they were.
					if (fileDir.exists() && fileDir.isDirectory()) {
						List<File> tmpFileList = new ArrayList<File>();
						File[] fileList = fileDir.listFiles(new MediaFilter());
						// listFiles returns null on an I/O error; an empty list is then still
						// posted and the folder is switched.
						if (fileList != null) {
							try {
								// Folders first, then files, each sorted by name ignoring case
								Arrays.sort(fileList,new Comparator<File>() {
									public int compare(File f1, File f2) {
										if((f1.isDirectory() && f2.isDirectory()) || (f1.isFile() && f2.isFile())){
											return f1.getName().toLowerCase().compareTo(f2.getName().toLowerCase()); 
										}else if(f1.isDirectory() && f2.isFile()){
											return -1;
										}else if(f1.isFile() && f2.isDirectory()){
											return 1;
										}else{
											// Entries that are neither file nor directory compare
											// equal to everything.
											return 0;
										}
									}
								});
							} catch (IllegalArgumentException e) {
								// A failed sort leaves the array in whatever order it reached, and
								// the listing goes on with it.
								e.printStackTrace();
							}
							// Directories are always kept; other entries are kept only when
							// mSelectFolder is false and they are regular files, so a folder-only
							// mode shows folders alone.
							for (int i = 0; i < fileList.length; i++) {
								if (!fileList[i].isDirectory()) {
									if (mSelectFolder || !fileList[i].isFile()) {
										continue;
									}
								}
								tmpFileList.add(fileList[i]);
							}
						}
						// Both fields are set together under the lock so showFileListView never
						// reads a list paired with the wrong folder.
						mShowingLock.lock();
						mTmpCurrentFileList = tmpFileList;
						mCurrentDir = currentDir;
						mShowingLock.unlock();
						postShowFileListView();
					}
				}
			};
			mListFilesThread.start();
			result = true;
		}

		return result;
	}

	/**
	 * Open and remove ids must stay adjacent because onActionItemClicked and onContextItemSelected
	 * accept the range between them.
	 */
	private static final int FILE_OPEN_ID = 41;
	private static final int FILE_REMOVE_ID = 42;
	public static final int MSG_LIST_FILES_FOR_LISTVIEW_FINISHED = 10;
	public static final int MSG_CANCEL = 11;
	private ReentrantLock mShowingLock = new ReentrantLock();
	private ActionMode mTaskActionMode = null;
	fileListAdapter mFileListAdapter = null;
	/**
	 * Keeps the action mode in step with the selection: the first selected row starts
	 * AnActionModeOfFiles, and dropping to zero selected finishes it.
	 */
	SelectableArrayAdapter.OnSelectedChangedListenerEx mSelectChangedlistener = new SelectableArrayAdapter.OnSelectedChangedListenerEx() {
		@Override
		public void onSelectedResultsChangedEx(int selectIndex,
				boolean isSelected) {
			if (!isSelected) {
				if (mFileListAdapter != null && mFileListAdapter.getSelected().size() == 0) {
					if (mTaskActionMode != null) {
						mTaskActionMode.finish();
					}
					mTaskActionMode = null;
				}
			} else {
				if (mTaskActionMode == null) {
					mTaskActionMode = mParentActivity.startActionMode(new AnActionModeOfFiles());
				}
			}
		}
	};
	/**
	 * Offers one delete action. Any click applies the action to the current selection, then clears
	 * it, hides the checkboxes and finishes the mode; onDestroyActionMode clears mTaskActionMode
	 * so the next selection starts a new mode.
	 */
	private final class AnActionModeOfFiles implements ActionMode.Callback {
	     
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, FILE_REMOVE_ID, 0, R.string.delete)
			    .setIcon(R.drawable.ic_menu_trash_holo_dark)
	    		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}
		/**
		 * Returning false tells the action mode the menu was not changed.
		 */
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}
		   
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() >= FILE_OPEN_ID 
					&& item.getItemId() <= FILE_REMOVE_ID
					&& mFileListAdapter != null) {
				List<File> selectedFiles = mFileListAdapter.getSelected();
				handleContextMenuClick(item.getItemId(), selectedFiles);
			}
			if (mFileListAdapter != null) {
				mFileListAdapter.clearSelection();
				mFileListAdapter.setShowMultiSelect(false);
				mFileListAdapter.notifyDataSetChanged();
				mFileListAdapter.notifyDataSetInvalidated();
				mMainListView.invalidate();
			}
			mode.finish();
			return true;
		}
		   
		public void onDestroyActionMode(ActionMode mode) {
			if (mTaskActionMode != null) {
				mTaskActionMode = null;
			}
		}
	}
	
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the fragment;
	 * showFileListView runs there. MSG_CANCEL is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch ( msg.what ){
			case MSG_LIST_FILES_FOR_LISTVIEW_FINISHED:
				showFileListView();
				mIsRestored = false;
				break;
			case MSG_CANCEL:
			default:break;
			}
		}
	};
	
	private void postShowFileListView() {
		Message msg = new Message();
		msg.what = MSG_LIST_FILES_FOR_LISTVIEW_FINISHED;
		mHandler.sendMessage(msg);
	}
	private void postCancel() {
		Message msg = new Message();
		msg.what = MSG_CANCEL;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * No matching activity means false and two or more mean true. With exactly one match, true
	 * only when its package is null or contains "com.google.android" and the type ends in /mp3,
	 * /mp4 or /3gp; "audio/mp3" passes, "video/x-matroska" does not.
	 */
	private boolean canViewMideaType(Intent intent, String type) {
		boolean canView = true;
		PackageManager pm = mParentActivity.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);  
		int listSize = 0;
		if (list != null)
			listSize = list.size();
		if (listSize == 0) {
			canView = false;
		} else if (list.size() == 1) {
			String packName = list.get(0).activityInfo.packageName;
			if (packName == null 
					|| packName.contains("com.google.android")) {
				if (!(type.endsWith("/mp3") 
						|| type.endsWith("/mp4") 
						|| type.endsWith("/3gp"))) {
					canView = false;
				}
			} else {
				canView = false;
			}
		}             
		return canView;
	}

	private void tryPlayMedia(String filePath) {
		if (filePath == null || filePath.length() <= 0)
			return;

		Intent viewIntent = new Intent();
		viewIntent.setAction(android.content.Intent.ACTION_VIEW);
		String mimeType = "*/*";
		int extPos = filePath.lastIndexOf(".");
		if (extPos > 0 && extPos < filePath.length() - 1) {
			String ext = filePath.substring(extPos + 1);
			mimeType = MyUtils.getMimeTypeForExt(ext);
		}
		viewIntent.setDataAndType(Uri.fromFile(new File(filePath)), mimeType );
		// Media files no suitable activity can view are skipped with no message.
		if (MyUtils.isMediaFiles(filePath) && !canViewMideaType(viewIntent, mimeType)) {
			return;
		}
		try {
			startActivity(viewIntent);
		} catch (ActivityNotFoundException ex) {
			ex.printStackTrace();
			// Only non-media files get the toast naming the needed type.
			if (!MyUtils.isMediaFiles(filePath)) {
				Toast.makeText(mParentActivity, getString(R.string.need_app_to_open_type, mimeType), Toast.LENGTH_SHORT).show();
			}
		} catch (SecurityException e) {
			Toast.makeText(mParentActivity, e.toString(), Toast.LENGTH_SHORT).show();
		}
	}

	private int mPrefNeverPromptAppInstall = 0;
	private void loadPreferences() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
        // Read under "pref_never_prompt_app_install" with 0 when unset.
        mPrefNeverPromptAppInstall = pref.getInt("pref_never_prompt_app_install", 0);
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The menu offers only remove, and only once the adapter exists.
		if (mFileListAdapter != null ) {
			menu.add(0, FILE_REMOVE_ID, 0, R.string.remove);
		}
	}

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            int id = item.getItemId();
            if (id >= FILE_OPEN_ID && id <= FILE_REMOVE_ID
                    && mFileListAdapter != null) {
            	// info.id is used as the adapter position of the pressed row.
            	File selected = mFileListAdapter.getItem((int) info.id);
    			List<File> fileList = new ArrayList<File>();
    			fileList.add(selected);
            	if (handleContextMenuClick(item.getItemId(), fileList)) {
                    return true;
            	}
            }

            return super.onContextItemSelected(item);
    }
}

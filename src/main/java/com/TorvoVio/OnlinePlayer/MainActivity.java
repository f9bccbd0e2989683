/*
 * The main screen of a media player. On start it picks a theme from preferences and builds two
 * action-bar tabs: one shows a folder fragment with a media-list fragment, the other a file
 * browser. It also checks which installed native codec package fits the CPU. Background threads
 * walk the saved video folders and the opened folder, keep only files whose extension maps to an
 * audio or video type, and post AddMediaInfoRunnable tasks to mHandler, so the fragments are only
 * changed on the main thread. Play requests from intents, fragment callbacks and the menu become
 * delayed MSG_POST_VIEW_MEDIA_REQ messages. The handler sets up the codec paths and libMediaPlay,
 * then starts OnlinePlayer.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.TorvoVio.OnlinePlayer.util.ApiFeatures;
import com.TorvoVio.OnlinePlayer.util.MyUtils;
import com.TorvoVio.OnlinePlayer.util.UIUtils;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.io.FileFilter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of the folder, media list, network input and file browser fragments, so
 * each fragment reports user choices back here and this activity decides which fragment to show or
 * what to play.
 */
public class MainActivity extends SherlockFragmentActivity implements
		MediaFolderFragment.OnBrowseFolder,
		MediaListFragment.OnViewMediaFile,
		InputNetworkFragment.OnPlayNetworkUrl,
		FileBrowserFragment.OnFileBrowseHanlder
{

	/**
	 * Shown in the help dialog title and compared by showOnFirstRun against the stored value, so
	 * changing it makes the first-run dialog appear once more.
	 */
	private static final String CURRENT_VERSION = "0.8.0";
    private static final String TAG = "OnlinePlayer";
	public static final int ANDROID_MARKET_VERSION = 0;

    /**
     * Set in onCreate from the screen resources; on a tablet the media list gets its own frame
     * next to the folders, on a phone both share one frame and are swapped.
     */
    private boolean mIsTablet = false;
    public static final int CONNECTION_TIMEOUT = 10000;

	/**
	 * Each menu ID is also used as its group and its order. The settings group starts at 500, so
	 * settings, help and shutdown sort after the first group.
	 */
	public static final int MENU_REFRESH_ID = 101;
	public static final int MENU_INPUT_STREAM_ID = MENU_REFRESH_ID + 1;
	public static final int MENU_DEMO_STREAM_ID = MENU_INPUT_STREAM_ID + 1;
	public static final int MENU_PLAY_RECENT_ID = MENU_DEMO_STREAM_ID + 1;
	public static final int MENU_SETTINGS_ID = 500;
	public static final int MENU_HELP_ID = MENU_SETTINGS_ID + 1;
	public static final int MENU_SHUTDOWN_ID = MENU_HELP_ID + 1;

	/**
	 * Static reference to the most recently created activity. It is set in onCreate and read by
	 * getInstance, onReportMediaInfo, showHelp, the database access in AddMediaInfoRunnable and
	 * every libMediaPlay.createInstance call.
	 */
	private static MainActivity mThis = null;
    /**
     * Written only by onReportMediaInfo; the width and height are read by the scan thread in
     * refreshMediaList without synchronisation.
     */
    private long mMediaDuration;
    private int mMediaWidth;
    private int mMediaHeight;
    private String mMediaPath;
    
    public static final String SCHEME_FILE = "file";
    public static final String SCHEME_HTTP = "http";
    
    /**
     * checkSubFolder starts at level 1, so a saved folder plus up to 29 levels of nested folders
     * below it are scanned; anything deeper is skipped.
     */
    private static final int MAX_SCAN_DIR_LEVEL = 30;

	/**
	 * mCurrentView holds VIEW_MEDIA_FOLDER for the thumbnail tab or VIEW_FILES_VIEW for the file
	 * tree tab. Inside the thumbnail tab, mCurrentThumnailView holds VIEW_MEDIA_FOLDER or
	 * VIEW_MEDIA_LIST.
	 */
	private static final int VIEW_MEDIA_FOLDER = 1;
	/**
	 * Theme numbers as stored, in string form, under pref_ui_theme_key and parsed in onCreate.
	 */
	public static final int THEME_DEFAULT = 1;
	public static final int THEME_LIGHT = 2;
	public static final int THEME_DARK_LIGHT = 3;
	public static int mPrefTheme = THEME_DEFAULT;

	private static final int VIEW_MEDIA_LIST = 2;
	private static final int VIEW_FILES_VIEW = 3;


	/**
	 * Request code for the settings screen; onActivityResult reloads the preferences only for this
	 * code with RESULT_OK.
	 */
	private static final int REQ_EDIT_PREFERENCE_ITEM = 1;

	private final int USE_WIFI_ONLY = 1;
	private final int USE_ALL_NETWORKS = 2;
	private int mPrefConnectionType = USE_ALL_NETWORKS;

	private MediaListFragment mMediaListFragment = null;
	private MediaFolderFragment mMediaFolderFragment = null;
	private FileBrowserFragment mFileBrowserFragment = null;
	/**
	 * Saved in onSaveInstanceState and restored in onCreate to pick which tab is selected again.
	 */
	private int mCurrentView = VIEW_MEDIA_FOLDER;
	/**
	 * On a phone, decides whether the folder fragment or the list fragment is visible in the
	 * shared frame; onBrowseFolder and the back key switch it.
	 */
	private int mCurrentThumnailView = VIEW_MEDIA_FOLDER;

	private MoPubView moPubView = null;

	/**
	 * Kept so the tab listener can tell which tab was selected; both are created in
	 * addTabNavigations.
	 */
	private ActionBar.Tab mActionbarTabThumnailView = null;
	private ActionBar.Tab mActionbarTabFileTreeView = null;

    boolean selectedRemoveData;
    
    String failedTorrentUri;

    String oldStatusText;

	/**
	 * Selecting a tab swaps the fragment set. Reselect and unselect do nothing, because each
	 * activate method hides the other set itself inside its own transaction.
	 */
	private ActionBar.TabListener mTabListener = new ActionBar.TabListener(){

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			if(tab.equals(mActionbarTabThumnailView))activateThumbnailViewFragmentFragment();
			else if (tab.equals(mActionbarTabFileTreeView))activateFileTreeViewFragmentFragment();
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

	};

	/** Called when the activity is first created. */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	// Fallback theme when the stored number is none of the three known values.
    	int theme = R.style.Theme_Sherlock_ForceOverflow;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultTheme = THEME_DEFAULT + "";
        // Integer.valueOf throws NumberFormatException if the stored string is not a number.
        mPrefTheme = Integer.valueOf(prefs.getString("pref_ui_theme_key", defaultTheme));
        if (mPrefTheme == THEME_DEFAULT){
            theme = R.style.Theme_Sherlock_ForceOverflow;
        } else if (mPrefTheme == THEME_LIGHT){
        	theme = R.style.Theme_Sherlock_Light_ForceOverflow;
        } else if (mPrefTheme == THEME_DARK_LIGHT){
        	theme = R.style.Theme_Sherlock_Light_DarkActionBar_ForceOverflow;
        }
        
        // HONEYCOMB_MR1 is API level 12; the overflow tweak runs only from that level on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
            forceOverFlowMenu();
        }

        // The theme must be set before super.onCreate so that it applies to the window being
        // created.
        setTheme(theme);
		super.onCreate(savedInstanceState);
        mIsTablet = UIUtils.isTablet(getResources());
		mThis = this;
		ApiFeatures.getInstance();
		// Window features must be requested before setContentView; this is what lets
		// setSupportProgressBarIndeterminateVisibility show a spinner later.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.activity_main);
		// The fragments stored by onSaveInstanceState are looked up by the same keys, so a
		// recreated activity reuses the existing fragment instances instead of adding duplicates
		// into the frames.
		if(savedInstanceState != null){
			mMediaListFragment = (MediaListFragment)getSupportFragmentManager().getFragment(savedInstanceState, "MediaListFragment");
			mMediaFolderFragment = (MediaFolderFragment)getSupportFragmentManager().getFragment(savedInstanceState, "MediaFolderFragment");
			mFileBrowserFragment = (FileBrowserFragment)getSupportFragmentManager().getFragment(savedInstanceState, "FileBrowserFragment");
			mCurrentView = savedInstanceState.getInt("mCurrentView");
			mCurrentThumnailView = savedInstanceState.getInt("mCurrentThumnailView");
			// Restores the folder opened in the media list so that refreshMediaList below scans
			// the same folder again.
			mScanMediaDir = savedInstanceState.getString("mScanMediaDir");
		}

	    // Tabs must exist before selectTab is called further down with the stored tab fields.
	    addTabNavigations(this);
        // Clears the cached media types and starts the background scan of the saved folders, which
        // raises the progress count.
        loadPreferences();
		// Result cached; play and menu actions call checkFfmpegCodec again while this stays false.
		mFfmpegCodecReady = checkFfmpegCodec();
        // handleIntent ignores the intent when a saved state exists, so recreating the activity,
        // for example on rotation, does not start the same playback again.
        handleIntent(getIntent(), savedInstanceState);		
        getSupportActionBar().setHomeButtonEnabled(true);

		// Matches the spinner to the scans already started in loadPreferences, which incremented
		// mTipRefCount.
		setSupportProgressBarIndeterminateVisibility(mTipRefCount > 0);

		// After recreation with the media list showing, the opened folder is listed again, because
		// the list fragment's entries come only from scans.
		if (mCurrentView != VIEW_FILES_VIEW && mCurrentThumnailView == VIEW_MEDIA_LIST){
			refreshMediaList();
		}

		// Read again because any tab selection made in between runs an activate method, which
		// overwrites mCurrentView; the saved choice must decide the tab selected below.
		if(savedInstanceState != null){
			mCurrentView = savedInstanceState.getInt("mCurrentView");
			mCurrentThumnailView = savedInstanceState.getInt("mCurrentThumnailView");
		}

		// selectTab alone may not fire onTabSelected for an already selected tab, so the matching
		// activate method is also called directly.
		if (mCurrentView == VIEW_FILES_VIEW) {
			getSupportActionBar().selectTab(mActionbarTabFileTreeView);
			activateFileTreeViewFragmentFragment();
		} else {
			getSupportActionBar().selectTab(mActionbarTabThumnailView);
			activateThumbnailViewFragmentFragment();
		}

		checkAndLoadAd();

	}

	/**
	 * Looks up the banner view in the layout, sets its ad unit ID and loads an ad. Any exception
	 * from loading is printed and ignored, so a failing ad never stops the activity from starting.
	 */
	private void checkAndLoadAd() {
		moPubView = (MoPubView) findViewById(R.id.adview);
		
		moPubView.setAdUnitId("YOUR_AD_UNIT_ID"); // Enter your Ad Unit ID from www.mopub.com
		
		try {
			moPubView.loadAd();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
    /**
     * Uses reflection to set the platform's private static sHasPermanentMenuKey flag of
     * ViewConfiguration to false, so the action bar shows an overflow button even on devices with
     * a hardware menu key. getDeclaredField throws when the field is absent, and every exception
     * is swallowed, so the menu just keeps the platform behaviour.
     */
    private void forceOverFlowMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if(menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // For a static field the object argument of setBoolean is ignored; the value
                // changes for the whole process.
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception e) {
        }
    }
    
	/**
	 * Adds the thumbnail tab first and the file tree tab second, both sharing mTabListener. It
	 * then turns on tab navigation so the tabs appear in the action bar.
	 */
	public void addTabNavigations(SherlockFragmentActivity mainActivity){
	    mActionbarTabThumnailView = mainActivity.getSupportActionBar().newTab();
	    mActionbarTabThumnailView.setIcon(R.drawable.ic_category_holo_dark);
	    mActionbarTabThumnailView.setTabListener(mTabListener);
	    mainActivity.getSupportActionBar().addTab(mActionbarTabThumnailView);

	    mActionbarTabFileTreeView = mainActivity.getSupportActionBar().newTab();
	    mActionbarTabFileTreeView.setIcon(R.drawable.media_folder_holo_light);
	    mActionbarTabFileTreeView.setTabListener(mTabListener);
	    mainActivity.getSupportActionBar().addTab(mActionbarTabFileTreeView);

	    mainActivity.getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	/**
	 * Shows the thumbnail tab. On a tablet the list frame is visible and both fragments are shown
	 * side by side. On a phone the list frame is hidden, both fragments live in media_folder_list,
	 * and mCurrentThumnailView selects the one shown; for example VIEW_MEDIA_LIST hides the
	 * folders and shows the list. Fragments are created the first time only, and mCurrentView is
	 * set to VIEW_MEDIA_FOLDER.
	 */
	private void activateThumbnailViewFragmentFragment(){
		FrameLayout listFrame = (FrameLayout) findViewById(R.id.media_list_layout);
		if(listFrame != null) {
			if (!mIsTablet) {
				listFrame.setVisibility(View.GONE);
			} else {
				listFrame.setVisibility(View.VISIBLE);
			}
		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// The file browser is hidden, not removed, so it keeps its current folder for when the tab
		// is chosen again.
		if (mFileBrowserFragment != null) ft.hide(mFileBrowserFragment);
		if (mMediaFolderFragment == null){
			mMediaFolderFragment = MediaFolderFragment.newInstance();
			ft.add(R.id.media_folder_list, mMediaFolderFragment, "MediaFolderFragment");
		}
		if (mMediaListFragment == null) {
			mMediaListFragment = MediaListFragment.newInstance();
			if (!mIsTablet) {
				ft.add(R.id.media_folder_list, mMediaListFragment, "MediaListFragment");
			} else {
				ft.add(R.id.media_list_layout, mMediaListFragment, "MediaListFragment");
			}
		}
		if(!mIsTablet && mCurrentThumnailView != VIEW_MEDIA_FOLDER) {
			ft.hide(mMediaFolderFragment);
		} else {
			ft.show(mMediaFolderFragment);
		}
		if(!mIsTablet && mCurrentThumnailView != VIEW_MEDIA_LIST) {
			ft.hide(mMediaListFragment);
		} else {
			ft.show(mMediaListFragment);
		}
		// commit is asynchronous; the fragments appear on a later main-loop pass, not when this
		// method returns.
		ft.commit();
		mCurrentView = VIEW_MEDIA_FOLDER;
	}

	/**
	 * Shows the file tree tab by hiding the folder and list fragments and the list frame. The file
	 * browser is created at the default save path on first use and shown again later, so it stays
	 * where it was. mCurrentView is set to VIEW_FILES_VIEW.
	 */
	private void activateFileTreeViewFragmentFragment(){
		FrameLayout listFrame = (FrameLayout) findViewById(R.id.media_list_layout);
		if(listFrame != null) listFrame.setVisibility(View.GONE);

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mMediaFolderFragment != null) ft.hide(mMediaFolderFragment);
		if (mMediaListFragment != null) ft.hide(mMediaListFragment);
		if(mFileBrowserFragment != null) {
			ft.show(mFileBrowserFragment);
		} else {
			mFileBrowserFragment = FileBrowserFragment.newInstance(MyUtils.getDefaultSavePath());
			ft.add(R.id.media_folder_list, mFileBrowserFragment, "FileBrowserFragment");
		}

		ft.commit();

		mCurrentView = VIEW_FILES_VIEW;
	}

	/**
	 * Sets up the folder and list fragments in two separate transactions. With a saved state it
	 * reuses the stored fragments; without one it creates them. The list goes into its own frame,
	 * shown, on a tablet, and into the shared frame, hidden, on a phone. The options menu is
	 * rebuilt at the end.
	 */
	public void initFragmentView(Bundle savedInstanceState){

		if (!mIsTablet){

			FrameLayout listFrame = (FrameLayout) findViewById(R.id.media_list_layout);
			if(listFrame != null) listFrame.setVisibility(View.GONE);

		}

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		if(savedInstanceState != null){
			mMediaFolderFragment = (MediaFolderFragment)getSupportFragmentManager().getFragment(savedInstanceState, "MediaFolderFragment");
			ft.show(mMediaFolderFragment);
		} else {
			mMediaFolderFragment = MediaFolderFragment.newInstance();
			ft.add(R.id.media_folder_list, mMediaFolderFragment, "MediaFolderFragment");
		}
		ft.commit();

		ft = getSupportFragmentManager().beginTransaction();
		if(savedInstanceState != null){
			mMediaListFragment = (MediaListFragment)getSupportFragmentManager().getFragment(savedInstanceState, "MediaListFragment");
			if (mIsTablet) {
				ft.show(mMediaListFragment);
			} else {
				ft.hide(mMediaListFragment);
			}
		} else {
			mMediaListFragment = MediaListFragment.newInstance();
			if (mIsTablet) {
				ft.add(R.id.media_list_layout, mMediaListFragment, "MediaListFragment");
				ft.show(mMediaListFragment);
			} else {
				ft.add(R.id.media_folder_list, mMediaListFragment, "MediaListFragment");
				ft.hide(mMediaListFragment);
			}
		}
		ft.commit();

		invalidateOptionsMenu();
	}

	/**
	 * Returns true only when the package is installed and its versionCode lies within minVersion
	 * and maxVersion; a negative bound turns that side of the check off. With both bounds 5, as
	 * passed by checkFfmpegCodec, version code 4 gives false, 5 gives true and 6 gives false. A
	 * missing package throws NameNotFoundException, which leaves the result false.
	 */
	public boolean isFfmpegCodecPackageInstalled(String packageName, int minVersion, int maxVersion)
	{
		boolean binstalled = false;
		PackageManager pm = getPackageManager();
		if (pm != null)
		{
			try {
				int versionCode = 0;
				PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
				if(pkgInfo != null) {
					binstalled = true;
					versionCode = pkgInfo.versionCode;
				}
				if (binstalled && ((minVersion >= 0 && versionCode < minVersion) || (maxVersion >= 0 && versionCode > maxVersion)))
				{
					binstalled = false;
				}
			} catch (PackageManager.NameNotFoundException e) {
				
			}
		}
		
		return binstalled;
	}
    
    /**
     * Loads the native CPU check library, which must happen before DetectCPU is called, and asks
     * which of the seven codec packages are installed in an accepted version. It then picks the
     * best installed one for the CPU and sets the three full library paths and the two library
     * names from it. It returns true when a codec is in use and nothing better is suggested.
     * Otherwise it shows a dialog that links to the suggested package and returns false, and
     * callers then refuse to play.
     */
    private boolean checkFfmpegCodec(){
        System.loadLibrary("checkcpu");
        final int nCurrentCpu = libMediaPlay.DetectCPU();
        boolean isFfmpegArmV7nInstalled = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V7N, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        boolean isFfmpegArmV7v3Installed = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V7V3, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        boolean isFfmpegArmV7VfpInstalled = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V7VFP, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        boolean isFfmpegArmV6VfpInstalled = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V6VFP, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        boolean isFfmpegArmV6Installed = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V6, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        boolean isFfmpegArmV5VfpInstalled = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V5VFP, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        boolean isFfmpegArmV5teInstalled = isFfmpegCodecPackageInstalled(FFMPEG_CODEC_ARM_V5TE, MIN_FFMPEG_CODEC_VERSION, MAX_FFMPEG_CODEC_VERSION);
        String bestCodecNotInstalled = null;
        String avaiableCodecInstalled = null;
        // NEON CPUs prefer the v7n package. Without it the fallback order is v7v3, v7VFP, v6VFP,
        // v6, v5VFP and v5te, and v7n is recorded as the better package to suggest.
        if (nCurrentCpu == libMediaPlay.CPU_ARM_V7NEON)
        {
            if (isFfmpegArmV7nInstalled)
            {
                avaiableCodecInstalled = FFMPEG_CODEC_ARM_V7N;
                // Full paths into another installed package's data directory, for example
                // "/data/data/com.TorvoVio.ffmpegCodec.armV7n/lib/libffmpeg_v7n.so". mPlayLibPath
                // and mMconvertLib hold bare library names, not paths.
                mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V7N + "/lib/libffmpeg_v7n.so";
                mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V7N + "/lib/libmp3lame.so";
                mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V7N + "/lib/libtheora.so";
                mPlayLibPath = "mplay_v7n";
                mMconvertLib = "mconvert_v7n";
            }
            else
            {
            	// Recorded even when a fallback is found below; that leads to the better-codec
            	// dialog and a false result.
            	bestCodecNotInstalled = FFMPEG_CODEC_ARM_V7N;
            	if (isFfmpegArmV7v3Installed)
            	{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V7V3;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V7V3 + "/lib/libffmpeg_v7v3.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V7V3 + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V7V3 + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v7v3";
                    mMconvertLib = "mconvert_v7v3";
            	}
            	else if (isFfmpegArmV7VfpInstalled)
            	{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V7VFP;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V7VFP + "/lib/libffmpeg_v7v.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V7VFP + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V7VFP + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v7v";
                    mMconvertLib = "mconvert_v7v";
            	}
                else if (isFfmpegArmV6VfpInstalled)
				{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V6VFP;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libffmpeg_v6v.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v6v";
                    mMconvertLib = "mconvert_v6v";
				}
                else if (isFfmpegArmV6Installed)
                {
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V6;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libffmpeg_v6.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v6";
                    mMconvertLib = "mconvert_v6";
                }
				else if (isFfmpegArmV5VfpInstalled)
				{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V5VFP;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libffmpeg_v5v.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v5v";
                    mMconvertLib = "mconvert_v5v";
				}
                else if (isFfmpegArmV5teInstalled)
                {
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V5TE;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libffmpeg_v5.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v5";
                    mMconvertLib =  "mconvert_v5";
                }
            }
        }
        else if (nCurrentCpu == libMediaPlay.CPU_ARM_V7VFP3)
        {
            if (isFfmpegArmV7v3Installed)
            {
                avaiableCodecInstalled = FFMPEG_CODEC_ARM_V7V3;
                mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V7V3 + "/lib/libffmpeg_v7v3.so";
                mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V7V3 + "/lib/libmp3lame.so";
                mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V7V3 + "/lib/libtheora.so";
                mPlayLibPath = "mplay_v7v3";
                mMconvertLib = "mconvert_v7v3";
            }
            else
            {
            	bestCodecNotInstalled = FFMPEG_CODEC_ARM_V7V3;
            	if (isFfmpegArmV7VfpInstalled)
            	{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V7VFP;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V7VFP + "/lib/libffmpeg_v7v.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V7VFP + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V7VFP + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v7v";
                    mMconvertLib = "mconvert_v7v";
            	}
                else if (isFfmpegArmV6VfpInstalled)
				{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V6VFP;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libffmpeg_v6v.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v6v";
                    mMconvertLib = "mconvert_v6v";
				}
                else if (isFfmpegArmV6Installed)
                {
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V6;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libffmpeg_v6.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v6";
                    mMconvertLib = "mconvert_v6";
                }
				else if (isFfmpegArmV5VfpInstalled)
				{
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V5VFP;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libffmpeg_v5v.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v5v";
                    mMconvertLib = "mconvert_v5v";
				}
                else if (isFfmpegArmV5teInstalled)
                {
                    avaiableCodecInstalled = FFMPEG_CODEC_ARM_V5TE;
                    mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libffmpeg_v5.so";
                    mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libmp3lame.so";
                    mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libtheora.so";
                    mPlayLibPath = "mplay_v5";
                    mMconvertLib = "mconvert_v5";
                }
            }
        }
        else if (isFfmpegArmV6VfpInstalled)
		{
            avaiableCodecInstalled = FFMPEG_CODEC_ARM_V6VFP;
            mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libffmpeg_v6v.so";
            mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libmp3lame.so";
            mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V6VFP + "/lib/libtheora.so";
            mPlayLibPath = "mplay_v6v";
            mMconvertLib = "mconvert_v6v";
		}
        else if (isFfmpegArmV6Installed)
        {
            avaiableCodecInstalled = FFMPEG_CODEC_ARM_V6;
            mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libffmpeg_v6.so";
            mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libmp3lame.so";
            mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V6 + "/lib/libtheora.so";
            mPlayLibPath = "mplay_v6";
            mMconvertLib = "mconvert_v6";
        }
		else if (isFfmpegArmV5VfpInstalled)
		{
            avaiableCodecInstalled = FFMPEG_CODEC_ARM_V5VFP;
            mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libffmpeg_v5v.so";
            mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libmp3lame.so";
            mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V5VFP + "/lib/libtheora.so";
            mPlayLibPath = "mplay_v5v";
            mMconvertLib = "mconvert_v5v";
		}
        else if (isFfmpegArmV5teInstalled)
        {
            avaiableCodecInstalled = FFMPEG_CODEC_ARM_V5TE;
            mFfmpegLibPath = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libffmpeg_v5.so";
            mMp3LameLib = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libmp3lame.so";
            mTheoraLib = "/data/data/" + FFMPEG_CODEC_ARM_V5TE + "/lib/libtheora.so";
            mPlayLibPath = "mplay_v5";
            mMconvertLib = "mconvert_v5";
        }
        else
        {

        	// Nothing usable is installed on such a CPU, so the plain v6 package is the one
        	// suggested.
        	bestCodecNotInstalled = FFMPEG_CODEC_ARM_V6;
        }

        String promptUserMessage = null;
        // A missing codec gives the install-required text, and an installed but weaker codec gives
        // the better-codec text. In both cases the store page of the suggested package is kept in
        // urlMarket for the dialog button.
        if (avaiableCodecInstalled == null && bestCodecNotInstalled != null)
        {
        	promptUserMessage = getString(R.string.install_codec_required);
        	urlMarket = "http://market.android.com/details?id=" + bestCodecNotInstalled;
        }
        else if (avaiableCodecInstalled != null && bestCodecNotInstalled != null)
        {
        	promptUserMessage = getString(R.string.better_codec_avaiable);
        	urlMarket = "http://market.android.com/details?id=" + bestCodecNotInstalled;
        }
        else if (nCurrentCpu == libMediaPlay.CPU_ARM_V5TE && avaiableCodecInstalled != null)
        {
            SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());

            if (myPrefs.getInt("pref_old_arm_ffmpeg_codec", 0) == 0)
            {
                final SharedPreferences.Editor editor = myPrefs.edit();
                editor.putInt("pref_old_arm_ffmpeg_codec", 1);
                editor.commit();

                final AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(getString(R.string.warnning));
                alert.setMessage(getString(R.string.old_arm_ffmpeg_codec));
                alert.setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    
                    }
                    });
                alert.show();
            }
            return true;
        }
        else if (avaiableCodecInstalled != null)
        {
        	return true;
        }
        
        // Reached only when a better package was suggested, so promptUserMessage and urlMarket are
        // set here.
        SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
        // The never-show-again choice silences the dialog only while some codec is installed; with
        // none installed the dialog always appears.
        if (myPrefs.getInt("pref_never_prompt_better_codec", 0) == 1 && avaiableCodecInstalled != null)
        {
        	return true;
        }
        else
        {
		    AlertDialog.Builder alert = new AlertDialog.Builder(this);
		    alert.setTitle(getString(R.string.warnning));
		    alert.setMessage(promptUserMessage);
		    alert.setPositiveButton(getString(R.string.package_find),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            // Opens the store page of the suggested package with a view intent.
		            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlMarket));
		            startActivity(browserIntent);
		        }});
		    if (avaiableCodecInstalled != null)
		    {
		    	// Offered only when a codec is already installed. It stores the flag that makes
		    	// later checks return true at the never-prompt test above.
		    	alert.setNeutralButton(getString(R.string.never_show_again), new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int whichButton) {
		    			SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this.getBaseContext());
		    			SharedPreferences.Editor editor = myPrefs.edit();
		    			editor.putInt("pref_never_prompt_better_codec", 1);
		    			editor.commit();
		    		}});
		    }
		    alert.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		            
		        }
		    });
		    alert.show();
        }
        // Also returned while the dialog is visible; the user's choice there does not change this
        // result.
        return false;
    }
	
	/**
	 * True when the system relaunched the activity from the recent tasks list with its old intent;
	 * handleIntent then skips it so an old play request is not repeated.
	 */
	private boolean isLaunchedFromHistory(Intent startIntent)
	{
		return (startIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
	}
	
    /**
     * Turns a start intent into play requests. INTENT_ADD_MULTIPLE queues each URL in its string
     * array extra. Otherwise a data URI is used before the shared text: http URIs are played as
     * streams, file URIs as local files with an optional START_POS. It does nothing when a saved
     * state exists or the launch came from history.
     */
    private void handleIntent(Intent startIntent, Bundle savedInstanceState){
    	if (savedInstanceState == null)
    	{
    	    final boolean startedFromHistory = isLaunchedFromHistory(startIntent);
	    	if ( (startIntent != null) && (!startedFromHistory)){
	    	    
	    	    if (startIntent.getAction() != null && startIntent.getAction().equals("INTENT_ADD_MULTIPLE"))
	    	    {
	    	        // Each URL is queued with an empty title; a null array queues nothing.
	    	        String[] urls = startIntent.getStringArrayExtra("INTENT_TORRENT_URLS");
	    	        if( urls!=null ) {
	    	            for( String url : urls )
	    	            {
	    	            	PlayByUrl("", url);
	    	            }                        
	    	        }
	    	    }
	    	    else
	    	    {
	    	        String desc = startIntent.getStringExtra(Intent.EXTRA_SUBJECT);
	    	        String url = startIntent.getStringExtra(Intent.EXTRA_TEXT);
	
	    	        // When both a data URI and EXTRA_TEXT are present, the data URI wins and the
	    	        // text is ignored.
	    	        String dataString = startIntent.getDataString();
	    	        
	                if (dataString != null){
	                    Uri uri = startIntent.getData();
	                    String scheme = null;
	                    if (uri != null)
	                    {
	                    	scheme = uri.getScheme();
	                    }
	                    if (scheme != null && scheme.length() > 0)
	                    {
	                    	if (scheme.equals(MainActivity.SCHEME_HTTP))
	                    	{
		                    	String strTitle = startIntent.getStringExtra("title");
		                    	// Without a title extra, the title is the decoded text after the
		                    	// last slash. A data string ending in "/videos/clip%20one.mp4"
		                    	// gives "clip one.mp4", and one ending with a slash keeps the
		                    	// whole decoded string.
		                    	if (strTitle == null || strTitle.length() == 0)
		                    	{
		                    		strTitle = Uri.decode(dataString);
		                    		if (strTitle.lastIndexOf("/") < strTitle.length() - 1)
		                    		{
		                    			strTitle = strTitle.substring(strTitle.lastIndexOf("/") + 1);
		                    		}
		                    	}
		                    	PlayByUrl(strTitle, dataString);
	                    	}
	                    	else if (scheme.equals(MainActivity.SCHEME_FILE))
	                    	{
	                    		// Every "file:" in the string is removed before decoding, so
	                    		// "file:/sdcard/a%20b.mp4" becomes "/sdcard/a b.mp4"; START_POS
	                    		// defaults to -1 when absent.
	                    		dataString = Uri.decode(dataString.replace("file:", ""));
	                    		int startPos = startIntent.getIntExtra("START_POS", -1);
	                    		PlayByFile(dataString, startPos);
	                    	}
	                    }
	                }
	    	        else if (url != null){
	    	        	if (desc == null || desc.length() == 0)
	    	        	{
	    	        		desc = Uri.decode(url);
	    	        		if (desc.lastIndexOf("/") < desc.length() - 1)
	    	        		{
	    	        			desc = desc.substring(desc.lastIndexOf("/") + 1);
	    	        		}
	    	        	}
	    	        	PlayByUrl(desc, url);
	    	        }
	    	        
	    	    }
	    	}
    	}
    	
    }
    
    /**
     * Passes no saved state so a new intent is always handled; the intent returned by getIntent is
     * not replaced.
     */
    @Override
    public void onNewIntent(Intent newIntent)
    {
    	handleIntent(newIntent, null);
    }

    /**
     * Plays a local file. When the cached codec check failed it runs the check again and stops if
     * it still fails. It then creates the player library instance with the chosen paths and starts
     * OnlinePlayer with the "file:" URL, the four library paths and the start position. The
     * mconvert name is not passed.
     */
    private void selectFileListOperations(String result, int startPos) {
        if(mFfmpegCodecReady == false) {
            mFfmpegCodecReady = checkFfmpegCodec();
            if(mFfmpegCodecReady == true)
            {
        	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
            }
            else
            {
            	return;
            }
        }
        else
        {
    	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
        }
        
        Intent playerIntent = new Intent();
        playerIntent.setClass(this, OnlinePlayer.class);
        
        // The same "file:" prefix is hashed to build the thumbnail and history keys in
        // AddMediaInfoRunnable and getThumnailForFolder.
        String s = "file:" + result;
        
        playerIntent.putExtra("MEDIA_URL", s);
        playerIntent.putExtra("FFMPEG", mFfmpegLibPath);
        playerIntent.putExtra("MP3LAME", mMp3LameLib);
        playerIntent.putExtra("MPLAY", mPlayLibPath);
        playerIntent.putExtra("MTHEORA", mTheoraLib);
        playerIntent.putExtra("startPos", startPos);
        startActivity(playerIntent);
        // startPlay is sent only when an instance exists; the player activity starts in either
        // case.
        if (libMediaPlay.getInstance() != null)
        {
        	libMediaPlay.getInstance().startPlay(s);
        }
       
	}

    /**
     * Plays a stream described by an OnlineResult, with the same codec gating as
     * selectFileListOperations. The whole result goes to OnlinePlayer as an extra, and playback of
     * its stream URL starts on the existing player instance.
     */
    private void selectSearchResultOperations(OnlineResult result)
    {
        if(mFfmpegCodecReady == false) {
            mFfmpegCodecReady = checkFfmpegCodec();
            if(mFfmpegCodecReady == true)
            {
        	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
            }
            else
            {
            	return;
            }
        }
        else
        {
    	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
        }

        Intent playerIntent = new Intent();
        playerIntent.setClass(this, OnlinePlayer.class);
    	
        String streamUrl = result.getStreamUrl();
        playerIntent.putExtra("ONLINE_RESULT", result);
        startActivity(playerIntent);
        if (libMediaPlay.getInstance() != null)
        {
        	libMediaPlay.getInstance().startPlay(streamUrl);
        }
    }
    
	/**
	 * Returns the activity set in the last onCreate, or null before any activity was created.
	 */
	public static MainActivity getInstance() { return mThis; }
	@Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {  
        super.onDestroy();
    }

   /**
    * Returns the versionName from the package manager, or "?" when the package lookup fails.
    */
   public static  String getVersionNumber(Context context)  
   {  
       String version = "?";  
       try  
       {  
           PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);  
           version = pi.versionName;  
       }
       catch (PackageManager.NameNotFoundException e) {}
       return version;  
   }

   /**
    * Stores the fragments under the keys onCreate reads back, together with both view selectors
    * and the opened folder.
    */
   @Override
   protected void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       if (mMediaFolderFragment != null) getSupportFragmentManager().putFragment(outState, "MediaFolderFragment", mMediaFolderFragment);
       if (mMediaListFragment != null) getSupportFragmentManager().putFragment(outState, "MediaListFragment", mMediaListFragment);
       if (mFileBrowserFragment != null) getSupportFragmentManager().putFragment(outState, "FileBrowserFragment", mFileBrowserFragment);
       outState.putInt("mCurrentView", mCurrentView );
       outState.putInt("mCurrentThumnailView", mCurrentThumnailView );
       outState.putString("mScanMediaDir", mScanMediaDir );
   }

   /**
    * Dropping the cached type list makes isInSpecifiedMediaTypes reload it, so a changed media
    * type setting takes effect in the folder scan started here.
    */
   private void loadPreferences()
   {
        mFileTypeList = null;
        scanMediaFolder();
   }   

   /**
    * Finishes the activity and then ends the whole process, which also stops running scan threads.
    */
   public void shutdownApp() {
	   finish();
	   System.exit(0);
   }
    /**
     * Refresh and the demo stream are always shown in the action bar; settings, help and shutdown
     * stay in the overflow menu.
     */
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
    {
        MenuItem miRefresh = menu.add(MENU_REFRESH_ID, MENU_REFRESH_ID, MENU_REFRESH_ID, R.string.refresh);
        miRefresh.setIcon(R.drawable.ic_menu_refresh_holo_dark);
        miRefresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        MenuItem miDemoStream = menu.add(MENU_DEMO_STREAM_ID,MENU_DEMO_STREAM_ID, MENU_DEMO_STREAM_ID,R.string.stream_demo);
        miDemoStream.setIcon(R.drawable.ic_web_holo_dark);
        miDemoStream.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
        MenuItem settingsItem = menu.add(MENU_SETTINGS_ID, MENU_SETTINGS_ID, MENU_SETTINGS_ID, getString(R.string.settings));
        settingsItem.setIcon(R.drawable.ic_menu_settings_holo_light);
        settingsItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        MenuItem helpItem = menu.add(MENU_HELP_ID, MENU_HELP_ID, MENU_HELP_ID, getString(R.string.help));
        helpItem.setIcon(R.drawable.ic_settings_about);
        helpItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        MenuItem shutdownItem = menu.add(MENU_SHUTDOWN_ID, MENU_SHUTDOWN_ID, MENU_SHUTDOWN_ID, getString(R.string.shutdown));
        shutdownItem.setIcon(R.drawable.shutdown);
        shutdownItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return true;
    }

	/**
	 * Decodes "<id>_thumbnail.png" from the app's external files directory. It returns null for a
	 * null or empty id, a missing file, or a decode failure.
	 */
	private Bitmap loadSavedThumnail(String id) {
		Bitmap bitmap = null;
		if (id != null && id.length() != 0) {
			File thumbnailFial = new File(
					getExternalFilesDir(null), id + "_thumbnail.png");
			if (thumbnailFial != null && thumbnailFial.exists()) {
				try {
					bitmap = BitmapFactory.decodeFile(thumbnailFial
							.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}
    
    /**
     * Returns a list holding the saved thumbnail of the first media file in the folder that has
     * one, so it has at most one bitmap. The list is empty when no file has a thumbnail, and the
     * result is null when the path is not a directory.
     */
    private List<Bitmap> getThumnailForFolder(String folderPath)
    {
    	List<Bitmap> thumnails = new ArrayList<Bitmap>();
    	File fileDir = new File(folderPath);
		if (fileDir.exists() && fileDir.isDirectory()) {
			File[] fileList = fileDir.listFiles(new MediaFilter());
			if (fileList != null && fileList.length > 0) {
				for (int i = 0; i < fileList.length; i++) {
					// The key hashes "file:" plus the File's path string, matching the key built
					// from the scanned path in AddMediaInfoRunnable.
					final String id = MyUtils.toMd5("file:" + fileList[i]);
					Bitmap thumnail = loadSavedThumnail(id);
					if (thumnail != null) {
						thumnails.add(thumnail);
						// Stops after the first thumbnail found, since one preview per folder is
						// enough.
						if (thumnails.size() >= 1){
							break;
						}
					}
				}
			}
		} else {
			thumnails = null;
		}
    	return thumnails;
    }
    
    /**
     * Static entry that stores the reported size and duration on the current activity; it requires
     * onCreate to have run, because mThis is dereferenced.
     */
    public static void onReportMediaInfo(String path, int width, int height, long duration)
    {
    	mThis.mMediaPath = path;
    	mThis.mMediaWidth = width;
    	mThis.mMediaHeight = height;
    	mThis.mMediaDuration = duration;
    }

    private List<FileType> mFileTypeList = null;

    /**
     * Takes the text after the last dot and compares it in lowercase; for example, "clip.MP4" is
     * checked as "mp4". A name without a dot is compared whole, and a trailing dot gives an empty
     * extension and false. A match counts only when its mime type starts with "audio" or "video".
     * The list is loaded lazily and called from scan threads through the filters, so it is read
     * once into a local: loadPreferences may clear the field meanwhile.
     */
    boolean isInSpecifiedMediaTypes(String fileName)
    {
        List<FileType> fileTypeList = mFileTypeList;
        if (fileTypeList == null)
        {
            fileTypeList = mFileTypeList = EditMediaTypeActivity.loadSavedFileTypeList(getBaseContext());
        }
        if (fileTypeList != null)
        {
        	String ext = null;
    		int extPos = fileName.lastIndexOf(".");
    		ext = fileName.substring(extPos + 1);

    		if (ext != null && ext.length() > 0) {
				final int count = fileTypeList.size();
				for (int i = 0; i < count; i++) {
					// The lowercased extension is compared with the stored extension unchanged, so
					// stored extensions only match when they are lowercase.
					if (fileTypeList.get(i).getExtention()
							.equals(ext.toLowerCase())) {
						if (fileTypeList.get(i).getMineType()
								.startsWith("audio")
								|| fileTypeList.get(i).getMineType()
										.startsWith("video")) {
							// audio or video type
								return true;
							}
					}
				}
			}
        }

        return false;
    }

    /**
     * Runs on the scan thread. When the folder directly contains at least one media file it posts
     * the folder path to the main thread, and the folder fragment gets its entry there. It always
     * returns false.
     */
    private boolean addFolderIfMediaExist(String folderPath)
    {
    	File fileDir = new File(folderPath);
		if (fileDir.exists() && fileDir.isDirectory()) {
			File[] fileList = fileDir.listFiles(new MediaFilter());
			if (fileList != null && fileList.length > 0) {
		    	AddMediaInfoRunnable r = new AddMediaInfoRunnable(folderPath);
		    	mHandler.post(r);
			}
		}
		return false;
    }
    
    /**
     * Accepts only visible directories, so hidden folders are never scanned.
     */
    public class FolderFilter implements FileFilter {

		public boolean accept(File pathname) {
			return pathname.isDirectory() && !pathname.isHidden();
		}

	}

    /**
     * Depth-first walk of a saved folder. A folder holding a .nomedia file is skipped together
     * with its whole subtree; otherwise the folder is offered to the folder view and each visible
     * subfolder is visited one level deeper. It returns false in every case.
     */
    private boolean checkSubFolder(String folderPath, int level)
    {
    	if (level <= MAX_SCAN_DIR_LEVEL) {
			File fileDir = new File(folderPath);
			if (fileDir.exists() && fileDir.isDirectory()) {
				// not in the nomedia folder
				String noMediaPath = folderPath;
				// Avoids a double slash when the path already ends with one.
				if (noMediaPath.endsWith("/")) {
					noMediaPath += ".nomedia";
				} else {
					noMediaPath += "/.nomedia";
				}
				File noMediaFile = new File(noMediaPath);
				if (!noMediaFile.exists()) {
					addFolderIfMediaExist(folderPath);

					File[] fileList = fileDir.listFiles(new FolderFilter());
					if (fileList != null && fileList.length > 0) {
						for (int i = 0; i < fileList.length; i++) {
							final String filePath = fileList[i]
									.getAbsolutePath();
							checkSubFolder(filePath, level + 1);
						}
					}
				}
			}
		}
		return false;
    }

    /**
     * Accepts visible regular files whose path ends in an extension of a listed audio or video
     * type.
     */
    public class MediaFilter implements FileFilter {

		public boolean accept(File pathname) {
			return pathname.isFile()
					&& !pathname.isHidden()
					&& isInSpecifiedMediaTypes(pathname
							.getAbsolutePath());
		}

	}
    
    private Thread mScanMediaThread = null;
    /**
     * Written by onBrowseFolder and by state restore on the main thread, and read by the media
     * scan thread and AddMediaInfoRunnable.
     */
    private String mScanMediaDir = "/mnt/sdcard/Movies";
    
    /**
     * Posted by the scan threads so the progress count and spinner are changed only on the main
     * thread.
     */
    class SetProgressbarRunnable implements Runnable
    {
    	boolean mSetFalse = false;
    	public SetProgressbarRunnable(boolean setFalse)
    	{
    		mSetFalse = setFalse;
    	}
		@Override
		public void run() {
			setProgressBar(mSetFalse);
		}
    	
    }

    /**
     * Runs on the main thread through mHandler. A file path becomes an entry in the media list
     * with its stored duration, size and thumbnail. A folder path becomes an entry in the folder
     * view with a preview picture.
     */
    class AddMediaInfoRunnable implements Runnable
    {
    	public AddMediaInfoRunnable(String path)
    	{
    		mPath = path;
    	}
    	String mPath = null;
    	Bitmap mThumnailBitmap = null;
    	Integer mDuration = 0;
    	Integer mWidth = 0;
    	Integer mHeight = 0;
		@Override
		public void run() {
			if (mPath != null)
			{
				File file = new File(mPath);
				if (file.isFile())//video file
				{
			    	// A file posted by the scan of a folder that is no longer open is dropped.
			    	if (mMediaListFragment != null && file.getParentFile().equals(new File(mScanMediaDir)))
			    	{
						final String id = MyUtils.toMd5("file:" + mPath);
						// The history database is opened and closed for each file, on the main
						// thread.
						DbAdapter db = new DbAdapter(MainActivity.mThis);
						if(db.open()) {
							// When no history row exists, duration, width and height stay 0.
							Cursor c = db.fetchLocalHistory(id);
							if(c != null)
							{
								// Width, height and duration are narrowed to int.
								mDuration = (int)c.getLong(DbAdapter.KEY_LOCAL_HISTORY_DURATION_NUM);
								mWidth = (int)c.getLong(DbAdapter.KEY_LOCAL_HISTORY_VEDIO_WIDTH_NUM);
								mHeight = (int)c.getLong(DbAdapter.KEY_LOCAL_HISTORY_VEDIO_HEIGHT_NUM);
								c.close();
							}
			    			db.close();
			    		}
						mThumnailBitmap = loadSavedThumnail(id);
			    		mMediaListFragment.addMediaThumbnail(mPath, mThumnailBitmap, mDuration, mWidth, mHeight);
			    	}
				}
				else //Folder
				{
			    	if (mMediaFolderFragment != null)
			    	{
			    		List<Bitmap> bitmapPreviews = getThumnailForFolder(mPath);
				    	mMediaFolderFragment.addMediaThumbnail(mPath, bitmapPreviews);
			    	}
				}
			}
		}
    	
    }
	/**
	 * Starts the background walk of every saved video folder, unless such a walk is still running,
	 * in which case it returns false and nothing new starts. The spinner count is raised on the
	 * calling thread and lowered through mHandler when the walk ends.
	 */
	public boolean scanMediaFolder()
	{
		boolean bRet = false;
		if (mScanFolderThread == null || !mScanFolderThread.isAlive())
		{
	    	bRet = true;
	    	setProgressBar(true);
	    	mScanFolderThread = new Thread("scanFolder"){
	    		public void run(){
	        		List<File> fileList =
	        			EditVideoFoldersActivity.loadSavedFileList(getBaseContext());
	        		if(fileList != null) {
	    		    	for (int i = 0; i < fileList.size(); i++)
	    		    	{
	    		    		// Each saved folder starts at level 1 for the depth limit.
	    		    		checkSubFolder(fileList.get(i).getAbsolutePath(), 1);
	    		    	}
	        		}
	    	    	SetProgressbarRunnable r = new SetProgressbarRunnable(false);
	    	    	mHandler.post(r);
	    		}
	    	};
	    	mScanFolderThread.start();
		}
		return bRet;
	}
	/**
	 * Lists only the files directly in mScanMediaDir, without subfolders, and posts one
	 * AddMediaInfoRunnable per media file. While a media scan is running it returns false; the
	 * running scan then picks up the new folder through its loop.
	 */
	public boolean refreshMediaList(){
		boolean bRet = false;
		if (mScanMediaThread == null || !mScanMediaThread.isAlive())
		{
	    	bRet = true;
	    	setProgressBar(true);
	    	mScanMediaThread = new Thread("scanMedia"){
	    		public void run(){
	    	    	// The folder is read when the thread starts; when another folder was opened
	    	    	// meanwhile, that one is scanned next.
	    	    	String currentDir;
	    	    	do {
	    	    	currentDir = mScanMediaDir;
	    	    		File fileDir = new File(currentDir);
	    			    	if(fileDir.exists() && fileDir.isDirectory()) {
	    			    		// Lists files without a filter; the type test happens per file
	    			    		// below.
	    			    		File[] fileList = fileDir.listFiles();

	    			    	    if (fileList != null)
	    			    	    {
				    		    	for (int i = 0; i < fileList.length; i++)
				    		    	{
				    		    		String filePath = fileList[i].getAbsolutePath();
		    		    				if (fileList[i].isFile() && isInSpecifiedMediaTypes(filePath))
		    		    				{
		    		    					int gotInfo = 0;
		    		    					if (gotInfo >= 0 && mMediaWidth >= 0 && mMediaHeight >= 0)
		    		    					{//video
	    		    	    					AddMediaInfoRunnable r = new AddMediaInfoRunnable(filePath);
	    		    	    		    		mHandler.post(r);
		    		    					}
		    		    				}
				    		    	}
	    			    	    }
	    			    	}
	    	    	} while (!currentDir.equals(mScanMediaDir));
	    			    	// always balance the setProgressBar(true) above
	    			    	SetProgressbarRunnable r = new SetProgressbarRunnable(false);
	    			    	mHandler.post(r);
	    		}
	    	};
    		mScanMediaThread.start();
		}
		return bRet;
    }

    private Thread mScanFolderThread = null;
    
    /**
     * Removes a still open network input dialog and shows a new one in the same transaction. The
     * back stack entry makes the back key dismiss it, and show commits the transaction.
     */
    private boolean showInputNetworkStreamDialogFragment(){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("InputNetworkFragment");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// Create and show the dialog.
		mInputNetworkStreamFragment = InputNetworkFragment.newInstance();
		mInputNetworkStreamFragment.show(ft, "InputNetworkFragment");

		return true;
    }

    private InputNetworkFragment mInputNetworkStreamFragment;
	private int mTipRefCount = 0;

    /**
     * Reference-counted spinner: each true raises the count and each false lowers it, and the
     * spinner hides only at zero or below. For example, two scans starting make the count 2; after
     * the first ends it is 1 and the spinner still turns, and after the second it hides.
     */
    protected void setProgressBar(boolean enabled)
    {
    	if (enabled)
    	{
    		mTipRefCount++;
    		setSupportProgressBarIndeterminateVisibility(true);
    	}
    	else
    	{
    		mTipRefCount--;
    		if (mTipRefCount <= 0){
    			setSupportProgressBarIndeterminateVisibility(false);
    		}
    	}
    }

	/**
	 * A visible file browser just reloads its listing. While either scan thread runs, a busy toast
	 * is shown and false is returned. Otherwise both views are cleared and both scans start again.
	 */
	private boolean handleRefresh()
	{
		if(mFileBrowserFragment != null && !mFileBrowserFragment.isHidden()) {
			mFileBrowserFragment.refreshFilesView();
			return true;
		}
		if(mScanFolderThread != null && mScanFolderThread.isAlive() ||
		   mScanMediaThread  != null && mScanMediaThread.isAlive()){
			Toast toast = Toast.makeText(this, getString(R.string.busy_list_files), Toast.LENGTH_LONG);
			toast.show();
			return false;
		}
		if(mMediaFolderFragment != null) mMediaFolderFragment.clearView();
		if(mMediaListFragment != null) mMediaListFragment.clearView();

		scanMediaFolder();
		refreshMediaList();
		return true;
		}

    /**
     * Demo stream and recent items prepare the player library when the codec check succeeds, but
     * open their activity even when it fails. Settings opens with a result request so preferences
     * are reloaded afterwards.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // only a successful refresh reports the item as handled
        boolean handled = false;
        Intent activityIntent;
        switch (item.getItemId())
        {
    	case MENU_REFRESH_ID:
    		handled = handleRefresh();
    		break;
    	case MENU_INPUT_STREAM_ID:
    		showInputNetworkStreamDialogFragment();
    		break;
    	case MENU_DEMO_STREAM_ID:
            // Same codec gating as selectFileListOperations, except that a failed check does not
            // stop the activity from opening.
            if(mFfmpegCodecReady == false) {
                mFfmpegCodecReady = checkFfmpegCodec();
                if(mFfmpegCodecReady == true)
                {
            	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
                }
            }
            else
            {
        	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
            }
            activityIntent = new Intent();
            activityIntent.setClass(this, NetworkActivity.class);
            startActivity(activityIntent);
    		break;
    	case MENU_PLAY_RECENT_ID:
            if(mFfmpegCodecReady == false) {
                mFfmpegCodecReady = checkFfmpegCodec();
                if(mFfmpegCodecReady == true)
                {
            	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
                }
            }
            else
            {
        	    libMediaPlay.createInstance(mThis, mFfmpegLibPath, mMp3LameLib, mPlayLibPath, mTheoraLib);
            }
    		activityIntent = new Intent();
    		activityIntent.setClass(this, RecentActivity.class);
    		startActivity(activityIntent);
    		break;
        case MENU_SETTINGS_ID:
     		activityIntent = new Intent();
    		activityIntent.setClass(this, SettingsActivity.class);
            startActivityForResult(activityIntent, REQ_EDIT_PREFERENCE_ITEM);
        	break;
        case MENU_HELP_ID:
        	showHelp();
        	break;
        // Ends the process as shutdownApp does.
        case MENU_SHUTDOWN_ID:
    	   finish();
    	   System.exit(0);
        default:
            break;
        }

        return handled;
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * After the settings screen returns RESULT_OK, the folder view is cleared and the preferences
     * are reloaded, which starts a new folder scan.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
        	case REQ_EDIT_PREFERENCE_ITEM:
            	if (resultCode == RESULT_OK)
            	{
               		if (mMediaFolderFragment != null) mMediaFolderFragment.clearView();
               		loadPreferences();
            	}
            	break;
        }
    }
    

    /**
     * Set by the codec check in onCreate and updated by every later check.
     */
    private boolean mFfmpegCodecReady = false;
    public final String FFMPEG_CODEC_NONE = "";
    /**
     * Package names of the codec variants; they are checked by isFfmpegCodecPackageInstalled and
     * form the data directory part of the library paths.
     */
    public final String FFMPEG_CODEC_ARM_V5TE = "com.TorvoVio.ffmpegCodec.armV5";
    public final String FFMPEG_CODEC_ARM_V5VFP = "com.TorvoVio.ffmpegCodec.armV5VFP";
    public final String FFMPEG_CODEC_ARM_V6 = "com.TorvoVio.ffmpegCodec.armV6";
    public final String FFMPEG_CODEC_ARM_V6VFP = "com.TorvoVio.ffmpegCodec.armV6VFP";
    public final String FFMPEG_CODEC_ARM_V7VFP = "com.TorvoVio.ffmpegCodec.armV7VFP";
    public final String FFMPEG_CODEC_ARM_V7V3 = "com.TorvoVio.ffmpegCodec.armV7v3";
    public final String FFMPEG_CODEC_ARM_V7N = "com.TorvoVio.ffmpegCodec.armV7n";
    /**
     * Store page of the package to suggest, set by checkFfmpegCodec and opened by the dialog's
     * find button.
     */
    private String urlMarket = null;
    /**
     * Full paths and library names chosen by checkFfmpegCodec; they stay null until a codec is
     * found and are passed to libMediaPlay and OnlinePlayer.
     */
    private String mFfmpegLibPath = null;
    private String mPlayLibPath = null;
    private String mMp3LameLib = null;
    private String mTheoraLib = null;
    private String mMconvertLib = null;

    /**
     * With both bounds at 5, only codec packages with version code 5 count as installed.
     */
    public final int MAX_FFMPEG_CODEC_VERSION = 5;
    public final int MIN_FFMPEG_CODEC_VERSION = 5;

    /**
     * Queues a stream play request with its URL and title, delayed 500 ms on the main thread.
     * Because the bundle has no mediaPath, the handler routes it to selectSearchResultOperations,
     * after the current call, such as onCreate, has returned.
     */
    private void PlayByUrl(String title, String url)
    {
		Bundle data = new Bundle();
		data.putString("mediaUrl", url);
		data.putString("mediaTitle", title);
		
		Message msg = new Message();
		msg.what = MSG_POST_VIEW_MEDIA_REQ;
		msg.setData(data);
		mHandler.sendMessageDelayed(msg, 500);
    }

    private void AddTorrentByMagnetUrl(String url)
    {
    	
    }
    
    /**
     * Queues a local file play request with a 500 ms delay. A non-empty mediaPath sends it to
     * selectFileListOperations, and -1 means no start position.
     */
    private void PlayByFile(String fileUri, int startPos)
    {
    	
		Bundle data = new Bundle();
		data.putString("mediaPath", fileUri);
		data.putInt("startPos", startPos);
		
		Message msg = new Message();
		msg.what = MSG_POST_VIEW_MEDIA_REQ;
		msg.setData(data);
		mHandler.sendMessageDelayed(msg, 500);
    }

	/**
	 * The back key first lets the file browser go up one folder. On a phone showing the media list
	 * it switches back to the folder view. Only when neither applies does the default handling
	 * run, which closes the activity.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_BACK:
    		if (mCurrentView == VIEW_FILES_VIEW){
    			if(mFileBrowserFragment != null && mFileBrowserFragment.handleUpperFolder(true))
    				return true;
    		} else if (!mIsTablet && mCurrentThumnailView == VIEW_MEDIA_LIST
    				&& mMediaFolderFragment != null && mMediaListFragment != null) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.show(mMediaFolderFragment);
				ft.hide(mMediaListFragment);
				ft.commit();
				mCurrentThumnailView = VIEW_MEDIA_FOLDER;
				return true;
    		}
    	}
		return super.onKeyDown(keyCode, event);
    }

	/**
	 * Shows the history dialog once for each value of CURRENT_VERSION. The new version is stored
	 * before the dialog appears, so it is not shown again even if the app stops while it is open.
	 */
	private void showOnFirstRun() {
		SharedPreferences myPrefs = PreferenceManager
				.getDefaultSharedPreferences(this.getBaseContext());

		String oldRun = myPrefs.getString("pref_first_run_key_new", "");
		if (oldRun.compareTo(MainActivity.CURRENT_VERSION) != 0) {
			final SharedPreferences.Editor editor = myPrefs.edit();
			editor.putString("pref_first_run_key_new", MainActivity.CURRENT_VERSION);
			editor.commit();

			final AlertDialog.Builder alert1 = new AlertDialog.Builder(this);
			alert1.setTitle(getString(R.string.history_title));
			alert1.setMessage(getString(R.string.history_txt));
			alert1.setPositiveButton(
					getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					});
			alert1.show();
		}
	}

	/**
	 * On a phone, the hidden list fragment replaces the folder view. The list is cleared before
	 * mScanMediaDir changes, and AddMediaInfoRunnable drops files whose parent is not the current
	 * folder, so late results from the previous folder do not appear.
	 */
	@Override
	public void onBrowseFolder(String folderPath) {
		if (!mIsTablet
				&& mMediaListFragment != null
				&& mMediaFolderFragment != null
				&& mMediaListFragment.isHidden()) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.hide(mMediaFolderFragment);
			ft.show(mMediaListFragment);
			ft.commit();
			mCurrentThumnailView = VIEW_MEDIA_LIST;
		}
		if (mMediaListFragment != null) 
		mMediaListFragment.clearView();
		mScanMediaDir = folderPath;
		refreshMediaList();
	}

	@Override
	public void onViewMediaFile(String mediaFilePath) {
		PlayByFile(mediaFilePath, -1);
	}

	@Override
	public void onPlayNetworkUrl(String networkUrl) {
		// The URL doubles as the title, because the input dialog supplies only a URL.
		PlayByUrl(networkUrl, networkUrl);
	}

	/**
	 * Shows the help text in the about layout, titled with the app name and CURRENT_VERSION.
	 */
	private void showHelp()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(mThis);
		alert.setTitle(getString(R.string.help) + " - " + getString(R.string.app_name) + " " + CURRENT_VERSION);
		final View mainView = mThis.getLayoutInflater().inflate(R.layout.dialog_about, null);
		TextView detailsTV = ((TextView)mainView.findViewById(R.id.about_details_id));
		detailsTV.setText(R.string.help_details_html);
		alert.setView(mainView);
		alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {

		        }
		        });
		alert.show();
	}

	@Override
	public void onPlayFile(String filePath) {
		// Called by the file browser; plays the chosen file from its start.
		PlayByFile(filePath, -1);
	}

	static final int MSG_POST_VIEW_MEDIA_REQ = 1;
	/**
	 * Message that runs handleRefresh on the main thread.
	 */
	static final int MSG_POST_REFRESH_VIEWS = 3;

	/**
	 * Created with the activity on the main thread, so all posts and messages from the scan
	 * threads and play requests run there.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_POST_VIEW_MEDIA_REQ:
				Bundle data = msg.getData();
				String mediaPath = data.getString("mediaPath");
				String mediaUrl = data.getString("mediaUrl");
				String mediaTitle = data.getString("mediaTitle");
				int startPos = data.getInt("startPos", -1);
				// A non-empty file path wins; otherwise the URL and title are wrapped into a
				// channel-level OnlineResult, with the title used for both name fields and the
				// remaining fields empty.
				if (mediaPath != null && mediaPath.length() > 0) {
					selectFileListOperations(mediaPath, startPos);
				}
				else {
					OnlineResult searchResult = new OnlineResult(
							OnlineResult.LEVEL_CHANNELS, OnlineResult.LEVEL_CHANNELS, mediaTitle,
							mediaTitle, mediaUrl, "", "", "", "");
					selectSearchResultOperations(searchResult);
				}
				break;
			case MSG_POST_REFRESH_VIEWS:
				handleRefresh();
				break;
			default:break;
			}
		}
	};
}

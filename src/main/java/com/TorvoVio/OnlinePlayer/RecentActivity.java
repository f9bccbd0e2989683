/*
 * Shows the list of recently played streams and starts playback from it. onCreate reads the theme
 * preference and applies the chosen style before super.onCreate, then inflates the layout and adds
 * a RecentFragment. The fragment reports row taps through onViewBrowseResult, and the action bar
 * item opens an InputNetworkFragment dialog whose URL comes back through onPlayNetworkUrl. Both
 * routes open OnlinePlayer with the OnlineResult as the "ONLINE_RESULT" extra and ask the shared
 * libMediaPlay instance to start the stream URL. Neither route does anything while that instance
 * is null. A static reference to the live activity is exposed through getInstance.
 */
package com.TorvoVio.OnlinePlayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.TorvoVio.OnlinePlayer.util.ApiFeatures;
import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class RecentActivity extends SherlockFragmentActivity implements
		OnlineIndexFragment.OnViewBrowseResult,
		InputNetworkFragment.OnPlayNetworkUrl {

	/**
	 * Menu item ids. onCreateOptionsMenu also uses MENU_PLAY_CUSTOM_STREAM_ID as the item's group
	 * and order.
	 */
	public static final int MENU_PLAY_CUSTOM_STREAM_ID = 102;
	public static final int MENU_REFRESH_ID = 101;
	public static final int MENU_PLAY_TEST_ALL_ID = 103;

	static final int MSG_POST_VIEW_MEDIA_REQ = 1;
	private static final int REQ_EDIT_PREFERENCE_ITEM = 1;
	
	/**
	 * These match the numeric strings stored under "pref_ui_theme_key", which onCreate parses; for
	 * example, "2" selects THEME_LIGHT.
	 */
	public static final int THEME_DEFAULT = 1;
	public static final int THEME_LIGHT = 2;
	public static final int THEME_DARK_LIGHT = 3;
	public static final int ANDROID_MARKET_VERSION = 0;
	
    /**
     * Set in onCreate after super.onCreate, so getInstance returns null until the first onCreate
     * has run, and again after onDestroy.
     */
    private static RecentActivity mThis = null;

    /**
     * This is static, so other classes can read the theme that the most recent onCreate chose.
     */
    public static int mPrefTheme = THEME_DEFAULT;

    private static final String TAG = "RecentActivity";

    private RecentFragment mOnlineIndexFragment = null;
    private RecentFragment mOnlineListFragment = null;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_POST_VIEW_MEDIA_REQ:
                Bundle data = msg.getData();
                String mediaPath = data.getString("mediaPath");
                String mediaUrl = data.getString("mediaUrl");
                String mediaTitle = data.getString("mediaTitle");
                break;
            default:
                break;
            }
        }
    };

    private InputNetworkFragment mInputNetworkStreamFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	int a_theme = R.style.Theme_Sherlock_ForceOverflow;

		SharedPreferences prefs =
    	        PreferenceManager.getDefaultSharedPreferences (this);
    	
    	// A missing key defaults to "1". A non-numeric string makes Integer.valueOf throw
    	// NumberFormatException. A number outside 1–3 keeps the ForceOverflow style set just
    	// above.
    	mPrefTheme = Integer.valueOf(prefs.getString("pref_ui_theme_key","1"));
		//theme preference
		if(mPrefTheme == THEME_DEFAULT){
			a_theme = R.style.Theme_Sherlock_ForceOverflow;
		}else if(mPrefTheme ==THEME_LIGHT){
			a_theme = R.style.Theme_Sherlock_Light_ForceOverflow;
		}else if(mPrefTheme ==THEME_DARK_LIGHT){
			a_theme = R.style.Theme_Sherlock_Light_DarkActionBar_ForceOverflow;
		}
		
		// Force "overflow" menu item
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
	    	forceOverFlowMenu();
		}
		// setTheme must come before super.onCreate and setContentView, or the style is not applied
		// to the window and its views.
		setTheme(a_theme);
        super.onCreate(savedInstanceState);
        mThis = this;

        ApiFeatures.getInstance();
        
		// requestWindowFeature must run before setContentView, or the framework throws. The
		// spinner it enables is hidden again at the end of onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        
        Intent intent = getIntent();

        setContentView(R.layout.activity_main);

        initFragmentView();
        setSupportProgressBarIndeterminateVisibility(false);
    }
    
	@SuppressLint("NewApi")
	private void forceOverFlowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
		}
	}

    /**
     * Hides media_list_layout when the layout has one. It adds the RecentFragment under the tag
     * "RecentFragment1" on the first call and only shows the existing one on later calls. The
     * commit is applied asynchronously, and the options menu is then rebuilt.
     */
    public void initFragmentView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        
        FrameLayout videoFrame = (FrameLayout)findViewById(R.id.media_list_layout);
        if (videoFrame != null) {
        	videoFrame.setVisibility(View.GONE);
        }
    	
        if (mOnlineIndexFragment == null) {
            mOnlineIndexFragment = RecentFragment.newInstance();
            ft.add(R.id.media_folder_list, mOnlineIndexFragment, "RecentFragment1");
        } else {
        	ft.show(mOnlineIndexFragment);
        }
        ft.commit();
		invalidateOptionsMenu();
    }
    
    public static RecentActivity getInstance() {
        return mThis;
    }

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
        // Dropping the static reference keeps a destroyed activity from being held in memory.
        mThis = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Removes any dialog already tagged "InputNetworkFragment" in the same transaction, so at most
     * one is shown. The transaction is put on the back stack so Back dismisses the dialog.
     * DialogFragment.show adds the new fragment and commits the transaction. The method always
     * returns true.
     */
    private boolean showInputNetworkStreamDialogFragment() {
       	FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same id is passed as group, id and order, and the item is shown permanently in the
        // action bar.
        MenuItem miInputStream = menu.add(RecentActivity.MENU_PLAY_CUSTOM_STREAM_ID,
        		RecentActivity.MENU_PLAY_CUSTOM_STREAM_ID,
        		RecentActivity.MENU_PLAY_CUSTOM_STREAM_ID, R.string.network_stream);

        miInputStream.setIcon(R.drawable.ic_new_stream_holo_dark);

        miInputStream.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Up (android.R.id.home) closes the activity. Unknown ids return false, so the framework
        // can handle them.
        switch (item.getItemId()) {
        case MENU_PLAY_CUSTOM_STREAM_ID:
            showInputNetworkStreamDialogFragment();
            handled = true;
            break;
        case android.R.id.home:
        	finish();
        	handled = true;
        	break;
        }
        return handled;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }
    
	/*********************************
	 * OnViewBrowseResult
	 *********************************/
    @Override
    public void onViewBrowseResult(OnlineResult mSelectedResult) {
    	// Only channel-level results are playable; other levels are ignored here.
    	int level = mSelectedResult.getLevel();
    	if (level == OnlineResult.LEVEL_CHANNELS) {
    		playOnline(mSelectedResult);
    	}
    }

    /**
     * Splits the stream URL on commas and stops if nothing is left. For example, ",," splits into
     * an empty array, so nothing starts, while "a,b" gives two parts. In both cases the whole
     * unsplit string is what goes to startPlay. A null stream URL would throw at split.
     */
    private void playOnline(OnlineResult searchResult) {
        if (libMediaPlay.getInstance() != null) {
            Intent activityIntent = new Intent();
        	activityIntent.setClass(this, OnlinePlayer.class);
        	
        	String[] items = searchResult.getStreamUrl().split(",");
        	
        	if (items == null || items.length <=0) {
                return;
            }
        	
        	for(int i=0;i<items.length;i++) {
        		
        	}
        	
            activityIntent.putExtra("ONLINE_RESULT", searchResult);
            startActivity(activityIntent);

            // The instance is checked again just before use.
            if (libMediaPlay.getInstance() != null) {
                libMediaPlay.getInstance().startPlay(searchResult.getStreamUrl());
            }
        }
    }

    @Override
    public void onPlayNetworkUrl(String url) {
        // Wraps a typed URL like a history entry: channel level, with the URL as title, description and
        // stream URL, and "Unknown" for country and category.
        if (libMediaPlay.getInstance() != null) {
        	// Arguments are the two levels, then title, comment and stream URL (all the typed
        	// URL), then country and category, then two empty strings.
        	OnlineResult searchResult = 
        		new OnlineResult(OnlineResult.LEVEL_CHANNELS,
        				OnlineResult.LEVEL_CHANNELS,
        				url, url, url, 
        				"Unknown", "Unknown", 
        				"", "");
            Intent activityIntent = new Intent();
        	activityIntent.setClass(this, OnlinePlayer.class);
            activityIntent.putExtra("ONLINE_RESULT", searchResult);
            startActivity(activityIntent);

            if (libMediaPlay.getInstance() != null) {
                libMediaPlay.getInstance().startPlay(url);
            }
        }
    }
}

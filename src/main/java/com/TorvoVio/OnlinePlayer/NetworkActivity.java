/*
 * Browses a server-provided catalog of online TV streams and hands chosen streams to a player. On
 * creation it applies the user's theme, sets up two panes built from OnlineIndexFragment
 * (countries and channels), and starts a background browse of the country list once a disclaimer
 * preference has been accepted. The browse thread takes the last entry of mOnlineBrowsePath,
 * downloads its URL, parses the reply into OnlineResult entries and posts them through the static
 * instance's Handler, which fills a pane chosen by the first entry's level. Tapping a country
 * browses its channels; tapping a channel, or typing a URL in the input dialog, opens OnlinePlayer
 * and starts playback through libMediaPlay. The test menu action checks streams listed in a file
 * one line at a time and resumes from a saved line count.
 */
package com.TorvoVio.OnlinePlayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Toast;

import com.TorvoVio.OnlinePlayer.util.ApiFeatures;
import com.TorvoVio.OnlinePlayer.util.UIUtils;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

/**
 * Receives both fragment callbacks: OnlineIndexFragment reports a tapped entry through
 * onViewBrowseResult, and InputNetworkFragment reports a typed URL through onPlayNetworkUrl.
 */
public class NetworkActivity extends SherlockFragmentActivity 
	implements OnlineIndexFragment.OnViewBrowseResult, InputNetworkFragment.OnPlayNetworkUrl
{
	private static final String TAG = "NetworkActivity";
	/**
	 * Compared with the integer parsed from the "pref_ui_theme_key" preference in onCreate; any
	 * other value keeps the default theme.
	 */
	public static final int THEME_DEFAULT = 1;
	public static final int THEME_LIGHT = 2;
	public static final int THEME_DARK_LIGHT = 3;
	public static final String SCHEME_MAGNET = "magnet";
	public static final String SCHEME_HTTP = "http";
	public static final String SCHEME_FILE = "file";
	public static final int ANDROID_MARKET_VERSION = 0;
	/**
	 * Message codes for mHandler; MSG_BROWSE_SUCCEEDED and MSG_SHOW_BROWSE_RESULT are the ones the
	 * browse thread sends.
	 */
	static final int MSG_POST_VIEW_MEDIA_REQ = 1;
	public static final int MSG_BROWSE_SUCCEEDED = 13;
	public static final int MSG_SEARCH_ITEM_FOUND = 12;
	public static final int MSG_SEARCH_SUCCEEDED = 15;
	public static final int MSG_SHOW_BROWSE_RESULT = 14;
	public static final int MSG_SHOW_SEARCH_RESULT = 16;
	public static final int CONNECTION_TIMEOUT = 10000;
    /**
     * Each menu id also serves as the item's group and order in onCreateOptionsMenu, so these
     * numbers set the order of the action items.
     */
    public static final int MENU_INPUT_STREAM_ID = 102;
    public static final int MENU_REFRESH_ID = 101;
    public static final int MENU_PLAY_RECENT_ID = 103;
    public static final int MENU_PLAY_CUSTOM_STREAM_ID = 104;
    public static final int MENU_PLAY_TEST_ALL_ID = 105;
    boolean selectedRemoveData;
    /**
     * Set in onCreate; the static post methods reach mHandler through it, so they must not run
     * before an activity has been created.
     */
    private static NetworkActivity mThis = null;
    public static int mPrefTheme = THEME_DEFAULT;
    public static String MSG_SEARCH_RESULT_KEY = "MSG_SEARCH_RESULT_KEY";
    public static String MSG_BROWSE_RESULT_KEY = "MSG_BROWSE_RESULT_KEY";
    String failedTorrentUri;
    String oldStatusText;
    private final int USE_WIFI_ONLY = 1;
    private final int USE_ALL_NETWORKS = 2;
    private int mPrefConnectionType = USE_ALL_NETWORKS;
	private static final int REQ_EDIT_PREFERENCE_ITEM = 1;
	private String mFfmpegLib = "";
	private String mMplayLib = "";
	boolean mIsTablet = false;
	/**
	 * Two instances of the same fragment class: the index pane holds countries in
	 * media_folder_list, the list pane holds channels, either beside it on tablets or stacked in
	 * the same container and hidden on phones.
	 */
	private OnlineIndexFragment  mOnlineIndexFragment = null;
	private OnlineIndexFragment  mOnlineListFragment = null;
    /**
     * Created while the activity is constructed on the main thread, so it is bound to the main
     * Looper and lets the browse thread hand results to the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
                Bundle data;
            switch (msg.what) {
            case MSG_BROWSE_SUCCEEDED:
                // Sent at the end of every browse, whether it succeeded or not, so its one job
                // here is to hide the progress spinner.
                NetworkActivity.this.setSupportProgressBarIndeterminateVisibility(false);
                break;
            case MSG_SHOW_BROWSE_RESULT:
            		data = msg.getData();
            		ArrayList<OnlineResult> resultList = data.getParcelableArrayList(MSG_BROWSE_RESULT_KEY);
            		if(resultList == null || resultList.isEmpty())
            		{
            			break;
            		}
            		OnlineResult item = resultList.get(0);
            		// The first item's level picks the target for the whole list: country results
            		// fill the index pane and all others fill the list pane. An empty or missing
            		// list is ignored.
            		if(item.getLevel() == OnlineResult.LEVEL_COUNTRY)
            		{
                		if(mOnlineIndexFragment != null)
                		{
                			mOnlineIndexFragment.refreshResults(resultList);
                		}
            		}
            		else
            		{
                		if(mOnlineListFragment != null)
                		{
                			mOnlineListFragment.refreshResults(resultList);
                		}
            		}
                break;
            case MSG_POST_VIEW_MEDIA_REQ:
            		data = msg.getData();
            		String mediaPath = data.getString("mediaPath");
            		String mediaUrl = data.getString("mediaUrl");
            		String mediaTitle = data.getString("mediaTitle");
            		
            		break;
            default:
                
                break;
            }
        }
    };
    private ArrayList<OnlineResult> mCurrentOnlineResults = null;
    private int mPreviousBrowseLevel = 1;
    private int mCurrentBrowseLevel = 1;
    private final String MY_SERVER_URL = "http://www.tvplayer-server.example/antvplayer/";
    /**
     * Stack of entries the user has opened; the browse thread fetches the last one, and a refresh
     * fetches it again without pushing. Nothing in this class removes entries.
     */
    private ArrayList<OnlineResult> mOnlineBrowsePath = new ArrayList<OnlineResult>();
    /**
     * Kept so that browseOnline can refuse a new request while the previous thread is still alive.
     */
    Thread mBrowseThread = null;
    private InputNetworkFragment mInputNetworkStreamFragment = null;


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		int theme = R.style.Theme_Sherlock_ForceOverflow;
		// The preference is stored as a string; the default "1" maps to THEME_DEFAULT, and a
		// non-numeric value makes Integer.valueOf throw NumberFormatException.
		mPrefTheme = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("pref_ui_theme_key","1"));
		if (mPrefTheme == THEME_DEFAULT) 
		{
			theme = R.style.Theme_Sherlock_ForceOverflow;
		}
		else if (mPrefTheme == THEME_LIGHT)
		{
			theme = R.style.Theme_Sherlock_Light_ForceOverflow;
		}
		else if (mPrefTheme == THEME_DARK_LIGHT) 
		{
			theme = R.style.Theme_Sherlock_Light_DarkActionBar_ForceOverflow;
		}
		// The theme has to be set before super.onCreate and setContentView, otherwise the views
		// inflate with the old theme.
		setTheme(theme);

		// Only applied on API 12 and later.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		{
			forceOverFlowMenu();
		}

		super.onCreate(savedInstanceState);	
		mIsTablet = UIUtils.isTablet(getResources());	

		// Must happen before intiBrowseOnlineData, because the browse thread it starts posts its
		// results through mThis.
		mThis = this;
		
		ApiFeatures.getInstance();
		
		// Has to be requested before setContentView; it enables the indeterminate spinner that
		// browseOnline turns on and the handler turns off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Intent startInt = getIntent();
        // Library strings passed in by the launching intent; they are forwarded unchanged to
        // RecentActivity and are null if the extras are absent.
        mFfmpegLib = startInt.getStringExtra("FFMPEG1");
        mMplayLib = startInt.getStringExtra("FFMPEG2");
		
		setContentView(R.layout.activity_main);
		// Fragments are created before the first browse starts, so the handler finds both panes
		// when results arrive.
		initFragmentView(savedInstanceState);				
		setSupportProgressBarIndeterminateVisibility(false);	
		intiBrowseOnlineData();
	}
	
	// Makes the overflow menu show up even on devices with a hardware menu key
	private void forceOverFlowMenu() 
	{
        try 
        {
       		ViewConfiguration config = ViewConfiguration.get(NetworkActivity.this);
       		// Clearing the private static flag makes ViewConfiguration report that there is no
       		// hardware menu key, so the action bar shows its overflow button. If the field does
       		// not exist, getDeclaredField throws and the empty catch leaves the menu behaviour as
       		// it was.
       		Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
       		if(menuKeyField != null) 
       		{
       			menuKeyField.setAccessible(true);
       			menuKeyField.setBoolean(config, false);
       		}
           } 
           catch (Exception e) 
           {
           }
    }

    
	@SuppressLint("NewApi")
	public void initFragmentView(Bundle savedInstanceState)
	{
		// On phones the separate list frame is removed from the layout, and both fragments share
		// media_folder_list and are swapped with show and hide.
		if(!mIsTablet)
		{
			FrameLayout listFrame = (FrameLayout)findViewById(R.id.media_list_layout);
			if(listFrame != null)
			{
				listFrame.setVisibility(View.GONE);
			}
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		// After recreation the fragment manager has already restored the fragments, so they are
		// fetched by the keys stored in onSaveInstanceState; adding new instances here would put
		// duplicates on screen.
		if(savedInstanceState != null)
		{
			mOnlineIndexFragment = (OnlineIndexFragment)getSupportFragmentManager().getFragment(savedInstanceState, "mOnlineIndexFragment");
			ft.show(mOnlineIndexFragment);
		}
		else
		{
			mOnlineIndexFragment = OnlineIndexFragment.newInstance();
			ft.add(R.id.media_folder_list, mOnlineIndexFragment, "mOnlineIndexFragment");

		}
		ft.commit();
		// A separate transaction for the list pane, which needs tablet or phone placement.
		ft = getSupportFragmentManager().beginTransaction();
		if(savedInstanceState != null)
		{
			mOnlineListFragment = (OnlineIndexFragment)getSupportFragmentManager().getFragment(savedInstanceState, "mOnlineListFragment");
			if(mIsTablet)
			{
				ft.show(mOnlineListFragment);			
			}
			else
			{
				ft.hide(mOnlineListFragment);
			}
					
		}
		else
		{
			mOnlineListFragment = OnlineIndexFragment.newInstance();
			// Tablets show the list pane in its own frame; phones stack it on the index pane
			// hidden until a country is chosen.
			if(mIsTablet)
			{
				ft.add(R.id.media_list_layout, mOnlineListFragment, "mOnlineListFragment");
				ft.show(mOnlineListFragment);
			}
			else
			{
				ft.add(R.id.media_folder_list, mOnlineListFragment, "mOnlineListFragment");
				ft.hide(mOnlineListFragment);
			}
		}
		ft.commit();
		invalidateOptionsMenu();
	}

    /**
     * Returns the most recently created activity, or null if onCreate has not run yet.
     */
    public static NetworkActivity getInstance() {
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
        
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        
        super.onSaveInstanceState(outState);

        // These keys must match the ones read by getFragment in initFragmentView.
        if(mOnlineIndexFragment != null)
        {
        		getSupportFragmentManager().putFragment(outState, "mOnlineIndexFragment", mOnlineIndexFragment);
        }
        if(mOnlineListFragment != null)
        {
        		getSupportFragmentManager().putFragment(outState, "mOnlineListFragment", mOnlineListFragment);
        }
    }

    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Three items are always shown as actions: stream input, refresh and recent.
        MenuItem miInputStream = menu.add(MENU_INPUT_STREAM_ID, MENU_INPUT_STREAM_ID, MENU_INPUT_STREAM_ID, R.string.network_stream);
        miInputStream.setIcon(R.drawable.ic_new_stream_holo_dark);
        miInputStream.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem miRefresh = menu.add(MENU_REFRESH_ID, MENU_REFRESH_ID, MENU_REFRESH_ID, R.string.refresh);
        miRefresh.setIcon(R.drawable.ic_menu_refresh_holo_dark);
        miRefresh.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem miPlayRecent = menu.add(MENU_PLAY_RECENT_ID, MENU_PLAY_RECENT_ID, MENU_PLAY_RECENT_ID, R.string.recent_played);
        miPlayRecent.setIcon(R.drawable.ic_menu_recent_holo_dark);
        miPlayRecent.setShowAsAction(com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
               
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        	case MENU_REFRESH_ID:
    			// The channel list is cleared only when it is on screen: always on tablets, and on
    			// phones only while it is not hidden.
    			if(mOnlineIndexFragment != null && mOnlineListFragment != null)
    			{
    				if(!mIsTablet)
    				{
        					if(!mOnlineListFragment.isHidden())
        					{
        						mOnlineListFragment.clearView();
        					}
    				}
    				else
    				{
    					mOnlineListFragment.clearView();
    				}	
    			}
        		  // Nothing has been browsed yet when the disclaimer was cancelled.
        		  if(!mOnlineBrowsePath.isEmpty())
        		  browseOnline(null, true);
        	break;
        	case MENU_INPUT_STREAM_ID:
        	{
      			showInputNetworkStreamDialogFragment();
        	}
        	break;
        	case MENU_PLAY_RECENT_ID:
        	{
				// The library strings received at start are forwarded so RecentActivity gets the
				// same values.
				Intent activityIntent = new Intent();
				activityIntent.setClass(this, RecentActivity.class);
		        activityIntent.putExtra("FFMPEG1", mFfmpegLib);
		        activityIntent.putExtra("FFMPEG2", mMplayLib);
				startActivity(activityIntent);
        	}
        	break;
        	case MENU_PLAY_TEST_ALL_ID:
    		{
    			testAllStream();
    		}
    		break;
        	// The action bar's up button simply closes this activity.
        	case android.R.id.home:
           	  finish();
        	break;
        }

        return false;
    }
 
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        switch (keyCode) {
        // On a phone, while the channel list is showing (index hidden), Back swaps the index back
        // in and consumes the key; in every other case the default handling runs.
        case KeyEvent.KEYCODE_BACK: {
        	 if(!mIsTablet)
        	 {
	 			if(mOnlineIndexFragment != null && mOnlineListFragment != null)
	 			{
		 			if(mOnlineIndexFragment.isHidden())
		 			{
		    				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		    				ft.show(mOnlineIndexFragment);
		    				ft.hide(mOnlineListFragment); 
		    				ft.commit();
		    				return true;
		 			}
	 			}
           }
        }       
        
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Called from the browse thread when a browse ends; an empty string means at least one entry
     * was built, and otherwise it carries an error message or exception text.
     */
    public static void postBrowseSucceeded(String exceptionStr)
    {

            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString(MSG_BROWSE_RESULT_KEY, exceptionStr);
            msg.what = MSG_BROWSE_SUCCEEDED;
            msg.setData(data);
            mThis.mHandler.sendMessage(msg);
    }
    
    /**
     * The list is parcelled into the message bundle, and the handler reads it back under the same
     * key on the UI thread.
     */
    public static void postShowBrowseResults(ArrayList<OnlineResult> resultList)
    {   
		Bundle data = new Bundle();
		data.putParcelableArrayList(MSG_BROWSE_RESULT_KEY, resultList);
		Message msg = new Message();
		msg.what = MSG_SHOW_BROWSE_RESULT;
		msg.setData(data);
		mThis.mHandler.sendMessage(msg);
    }
    
	/**
	 * The root entry has level TOP and sub level COUNTRY, so the browse thread parses the reply as
	 * a country list. If the disclaimer dialog is shown instead, its accept button starts this
	 * same browse.
	 */
	private void intiBrowseOnlineData() 
	{
		String urlCountry = MY_SERVER_URL + "onlinetv_countries.php";
		OnlineResult resultCountry = 
			new OnlineResult(OnlineResult.LEVEL_TOP, OnlineResult.LEVEL_COUNTRY, "Countries", 
    						"", urlCountry, "", "", "", "");
		//only start browse Online if the disclaimer has been accepted.
		if(!showDemoStreamNotification())
		{
			browseOnline(resultCountry, false);
		}
	}

	private void browseOnline(final OnlineResult result, boolean refresh) 
	{
		// A second request while a browse is running is dropped with a toast and is not pushed
		// onto the path.
		if(mBrowseThread != null && mBrowseThread.isAlive() == true)
		{
			Toast.makeText(mThis, getString(R.string.busy_searching), 
					Toast.LENGTH_SHORT).show();
		}
		else
		{
			// Only a new browse pushes an entry; a refresh re-fetches the entry already on top.
			if(!refresh)
			{
				mOnlineBrowsePath.add(result);
			}			
			setSupportProgressBarIndeterminateVisibility(true);
			mBrowseThread = new Thread("br"){
				  @Override
				  public void run() {
					  // Read on the worker thread, so it sees whatever was pushed last before the
					  // thread started.
					  OnlineResult targetResult = 
						  mOnlineBrowsePath.get(mOnlineBrowsePath.size() - 1);
					  String exceptionStr = "";
					  Http http = new Http(mThis);					  
					  URL url = null;
					  try
					  {
						  String urlStr = targetResult.getStreamUrl();
						  // A malformed URL leaves url null; the thread then only posts the
						  // end-of-browse message carrying the exception text.
						  url = new URL(urlStr);
						  HttpGet httpRequest = null;
						  try 
						  {
							  httpRequest = new HttpGet(url.toString());

						  }
						  catch (IllegalArgumentException e)
						  {
							  e.printStackTrace();
							  exceptionStr = e.toString();
						  }
					  }
					  catch (MalformedURLException e)
					  {
						  e.printStackTrace();
						  exceptionStr = e.toString();
					  } 
					  if(url == null)
					  {
						  postBrowseSucceeded(exceptionStr);
					  }
					  else
					  {
						  // Text after the first "</br>" is kept: a reply "head</br>A;B" becomes
						  // "A;B". Without that marker the whole reply is parsed.
						  String response = http.downloadWebpage(url, true);
						  int startIndex = response.indexOf("</br>");
						  if(startIndex >= 0)
						  {
							  int length = response.length();
							  response = response.substring(startIndex + "</br>".length(),
									  length);
						  }
						  // Preset to an error and cleared only when at least one entry is built,
						  // so an empty reply or a reply with no usable record reports "Browse
						  // error".
						  exceptionStr = "Browse error";
						  if(response.length() > 0)
						  {
							  
							  // The sub level of the entry being fetched selects the reply format.
							  // For category replies the first ';' field is skipped: "x;News;Sport"
							  // gives two entries, News and Sport.
							  if(targetResult.getSubLevel() == OnlineResult.LEVEL_CATEGORY)
							  {
								  String[] elements = response.split(";");
								  if(elements.length > 0)
								  {
									  ArrayList<OnlineResult> resultList = new ArrayList<OnlineResult>();
									  for(int i = 1; i < elements.length; i++)
									  {
										  String title = elements[i];
										  String category = elements[i];
										  String urlCategory = MY_SERVER_URL + "onlinetv_channels.php?category=" + Uri.encode(category);
										  OnlineResult resultCategory = 
											  new OnlineResult(OnlineResult.LEVEL_CATEGORY, OnlineResult.LEVEL_CHANNELS, title, 
													  			"", urlCategory, "", "", "", "");
										  resultList.add(resultCategory);
										  exceptionStr = "";
									  }
									  postShowBrowseResults(resultList);
								  }
							  }
							  else if(targetResult.getSubLevel() == OnlineResult.LEVEL_COUNTRY)
							  {
								  // Country replies use every field, so "France;Italy" yields two
								  // entries. Each name is percent-encoded into a channel query URL
								  // and gets sub level CHANNELS, so tapping it browses that
								  // country's channels.
								  String[] elements = response.split(";");
								  if(elements.length > 0)
								  {
									  ArrayList<OnlineResult> resultList = new ArrayList<OnlineResult>();
									  for(int i = 0; i < elements.length; i++)
									  {

										  String title = elements[i];
										  String country = elements[i];
										  String urlCountry = MY_SERVER_URL + "onlinetv_channels.php?country=" + Uri.encode(country);
										  OnlineResult resultCountry = 
											  new OnlineResult(OnlineResult.LEVEL_COUNTRY, OnlineResult.LEVEL_CHANNELS, title, 
													  			"", urlCountry, "", "", "", "");
										  resultList.add(resultCountry);
										  exceptionStr = "";
									  }
									  postShowBrowseResults(resultList);
								  }
							  }
							  else if(targetResult.getSubLevel() == OnlineResult.LEVEL_CHANNELS)
							  {
								  // Channel replies hold one record per "</br>" chunk, each with
								  // nine ';' fields: id, title, info, stream URL, country,
								  // category, description and two extras. A chunk shorter than
								  // nine characters ends the loop, and a chunk with fewer than
								  // nine fields is skipped.
								  String[] channels = response.split("</br>");
								  if(channels.length > 0)
								  {
									  ArrayList<OnlineResult> resultList = new ArrayList<OnlineResult>();
									  for(int i = 0; i < channels.length; i++)
									  {									  
										  if(channels[i].length() < 9)
											  break;
										  String[] elements = channels[i].split(";");
										  if(elements.length < 9)
											  continue;
										  String channelId = elements[0];
										  String title = elements[1];
										  String channelInfo = elements[2];
										  String streamurl = elements[3];
										  String country = elements[4];
										  String category = elements[5];
										  String discription = elements[6];
										  String channelExtra1 = elements[7];
										  String channelExtra2 = elements[8];
										  // Only the title, description, stream URL, country and
										  // category go into the entry; its level and sub level
										  // are both CHANNELS, so tapping it plays instead of
										  // browsing.
										  OnlineResult resultChannel = 
											  new OnlineResult(OnlineResult.LEVEL_CHANNELS, OnlineResult.LEVEL_CHANNELS, title, 
													  			discription, streamurl, country, category, "", "");
										  resultList.add(resultChannel);
										  exceptionStr = "";
									  }
									  postShowBrowseResults(resultList);
								  }
 							  }
						  }
						  // Posted after the result list from the same thread, so the handler sees
						  // the results first and then hides the spinner.
						  postBrowseSucceeded(exceptionStr);
					  }
				  }
			};
			mBrowseThread.start();
		}
	}
	
	private boolean showInputNetworkStreamDialogFragment() 
	{		
		// Any earlier dialog found by its tag is removed first, so only one input dialog exists.
		// Adding to the back stack lets Back dismiss it.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("InputNetworkFragment");
		if (prev != null) {
		    ft.remove(prev);
		}
		ft.addToBackStack(null);
		mInputNetworkStreamFragment = InputNetworkFragment.newInstance();
		mInputNetworkStreamFragment.show(ft, "InputNetworkFragment");
		return true;
	}

	@Override
	public void onViewBrowseResult(OnlineResult result) 
	{
		// Country entries open their child list, and channel entries are playable. Other levels
		// are ignored.
		if(result.getLevel() == OnlineResult.LEVEL_COUNTRY)
		{
	 			// On a phone the index pane is swapped out for the list pane before browsing, so
	 			// the results show on screen when they arrive.
	 			if(!mIsTablet)
	 			{	
	 				if(mOnlineIndexFragment != null && mOnlineListFragment != null)
	 				{
	 		 			if(mOnlineListFragment.isHidden())
	 		 			{
		 		    				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		 		    				ft.hide(mOnlineIndexFragment);
		 		    				ft.show(mOnlineListFragment); 
		 		    				ft.commit();
	 		 			}
	 				}
	 			}
	 			// Channels from the previous country are cleared before the new ones arrive.
	 			if(mOnlineListFragment != null)
	 			{
	 				mOnlineListFragment.clearView();
	 			}
			// Pushes the country onto the browse path; the thread then fetches its channel URL.
			browseOnline(result, false);
		}
		else if(result.getLevel() == OnlineResult.LEVEL_CHANNELS)
		{
			playOnline(result);
		}
	}
	
	/**
	 * Does nothing unless libMediaPlay has an instance. The whole entry goes to OnlinePlayer under
	 * "ONLINE_RESULT", then playback starts with the full stream URL string, which can hold
	 * several comma-separated URLs.
	 */
	private void playOnline(OnlineResult result) {
	    
		if(libMediaPlay.getInstance() != null)
		{
			Intent playerIntent = new Intent();
			playerIntent.setClass(this, OnlinePlayer.class);
			
			String[]urls = result.getStreamUrl().split(",");
			if(urls == null || urls.length <= 0)
			{
				return;
			}
			for(int i = 0; i < urls.length; i++)
			{
			}		
			playerIntent.putExtra("ONLINE_RESULT", result);
			startActivity(playerIntent);
			if(libMediaPlay.getInstance() != null)
			{
				libMediaPlay.getInstance().startPlay(result.getStreamUrl());
			}
			
		}
		return;
	}
	
	@Override
	public void onPlayNetworkUrl(String networkUrl) 
	{			
		if(libMediaPlay.getInstance() != null)
		{
			// Wraps the typed URL as a channel-level entry, using the URL as title, description
			// and stream URL, with "Unknown" for country and category.
			OnlineResult searchResult = new OnlineResult(OnlineResult.LEVEL_CHANNELS, OnlineResult.LEVEL_CHANNELS, 
					networkUrl, networkUrl, networkUrl, 
					"Unknown", "Unknown", "", "");
			Intent playerIntent = new Intent();
			playerIntent.setClass(this, OnlinePlayer.class);
			playerIntent.putExtra("ONLINE_RESULT", searchResult);
			startActivity(playerIntent);
			if(libMediaPlay.getInstance() != null)
			{
				libMediaPlay.getInstance().startPlay(networkUrl);
			}
		}
	}
	
	 /**
	  * Returns true when the disclaimer dialog is shown, and the caller then skips the initial
	  * browse. Accept stores the flag with a synchronous commit and starts the country browse
	  * itself; Cancel changes nothing, so the dialog appears again on the next creation.
	  */
	 private boolean showDemoStreamNotification() 
	 {
		 boolean handled = false;
		 if(!PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean("pref_accept_disclaimer", false))
	    	{
		  		handled = true;
		  		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		  		alert.setTitle(getString(R.string.disclaimer));
		  		alert.setMessage(getString(R.string.disclaim_liability));
		  	
		  		alert.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() 
		  		{
		  				@Override
		  				public void onClick(DialogInterface dialog, int whichButton) 
		  				{
									SharedPreferences myPrefs =
									  PreferenceManager.getDefaultSharedPreferences(getBaseContext());
									SharedPreferences.Editor editor = myPrefs.edit();
									editor.putBoolean("pref_accept_disclaimer", true);
									editor.commit();
									String urlCountry = MY_SERVER_URL + "onlinetv_countries.php";
									OnlineResult resultCountry = 
										new OnlineResult(OnlineResult.LEVEL_TOP, OnlineResult.LEVEL_COUNTRY, "Countries", 
				    						"", urlCountry, "", "", "", "");
		  				//only start browse Online if the disclaimer has been accepted.
									browseOnline(resultCountry, false);
		  				}
		  		}); 
		 
		  		alert.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
		  		{
			    		@Override
			    		public void onClick(DialogInterface dialog, int whichButton) 
			    		{
			    			// Canceled.
			    		}
		  		});
				  	    
		  		alert.show();	  
	    	}
		  	return handled;
	  	}
	 
	 /**
	  * Opens the append stream lazily on the first call and keeps it in mOutputTvStream until
	  * testAllStream closes it at the end of a run.
	  */
	 private void saveWorkingLine(String line)
		{
			if(mOutputTvStream == null)
			{
				File fileOut = new File("/sdcard/working_tv_list.txt");
	
				try {
					mOutputTvStream = new FileOutputStream(fileOut, true);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		
			
			try {
				mOutputTvStream.write(line.getBytes());
			}  catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
	 
		/**
		 * Overwrites the progress file with the decimal count, so 42 is stored as "42". A run that
		 * stops partway resumes after the last saved line.
		 */
		private void saveFinishLine(int line)
		{
	
			FileOutputStream outStream = null;
			
			File fileOut = new File("/sdcard/finish_line.txt");
			
			if(!fileOut.exists())
			{
				try {
					fileOut.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				outStream = new FileOutputStream(fileOut, false);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			try {
				outStream.write(new Integer(line).toString().getBytes());
				outStream.flush();
				outStream.close();
				outStream = null;
			}  catch (IOException e) {
				e.printStackTrace();
			}
			return;
		}
		
		/**
		 * Reads at most 32 bytes and parses them as an integer. An empty or newly created file
		 * gives 0, and non-numeric content throws NumberFormatException, which is not caught here.
		 */
		private int readFinishLine()
		{
			int line = 0;
	
			File fileOut = new File("/sdcard/finish_line.txt");
			
			if(!fileOut.exists())
			{
				try {
					fileOut.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			FileInputStream inStream = null;
			
			try {
				inStream = new FileInputStream(fileOut);
				byte []pageChars = new byte[32];
				int len = 0; 
				try {
					len = inStream.read(pageChars);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// an empty (newly created) file means no line has been finished yet
				if(len > 0)
				{
					line = new Integer(new String(pageChars, 0, len));
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			return line;
		}
		
		private FileOutputStream mOutputTvStream = null;

		/**
		 * Splits on "','" and returns the fourth field with commas removed; at least five fields
		 * are needed, otherwise it returns null. Example: "a','b','c','u,v','e" gives "uv".
		 */
		String parseStreamUrl(String line)
		{
			String []elements = line.split("','");
			String mediaUrl = null;
			if(elements != null && elements.length > 4)
			{
				mediaUrl = elements[3].replace(",","");
			}
			return mediaUrl;
		}
		/**
		 * Same rule for the "', '" separator, but it takes the third field: "a', 'b', 'u,v', 'd',
		 * 'e" gives "uv", and fewer than five fields give null.
		 */
		String parseStreamUrl2(String line)
		{
			String []elements = line.split("', '");
			String mediaUrl = null;
			if(elements != null && elements.length > 4)
			{
				mediaUrl = elements[2].replace(",","");
			}
			return mediaUrl;
		}
		
		/**
		 * Runs on a worker thread: skips lines already counted in the progress file, then for each
		 * remaining line saves progress, extracts a URL with parseStreamUrl2, and appends the line
		 * to the working list when testOpen returns a positive value.
		 */
		private void testAllStream()
		{
			Thread testThread = new Thread("test"){  
			@Override
			public void run()
			{
				int statLine = readFinishLine();
				File fileIn = new File("/sdcard/tv_list2.txt");			
				try {
					FileInputStream inStream = new FileInputStream(fileIn);
					DataInputStream dataInStream =  new DataInputStream(inStream);
					int count = 0;
					// Skips the lines finished in earlier runs, stopping early if the file has
					// fewer lines than the saved count.
					while(count < statLine)
					{
						if(dataInStream.readLine() == null)
						{
							//has gone past end of file
							break;
						}
						count++;
					}
					String line = dataInStream.readLine();
					while(line != null)
					{
						// The count is saved before the stream is tested, so a line that hangs or
						// crashes the test is not tried again on the next run.
						statLine++;
						saveFinishLine(statLine);
						String url = parseStreamUrl2(line);
						if(url != null && url.length() > 0)
						{
							if(libMediaPlay.getInstance().testOpen(url) > 0)
							{
								saveWorkingLine(line);
							}
						}
						line = dataInStream.readLine();
					}				
					// Closing and clearing the shared stream lets saveWorkingLine reopen the file
					// in append mode on a later run.
					if(mOutputTvStream != null)
					{
						mOutputTvStream.flush();
						mOutputTvStream.close();
						mOutputTvStream = null;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			
			}
			};
			testThread.start();
			return;
		}
}

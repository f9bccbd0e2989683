/*
 * Runs a full-screen playback screen. A PlayerView draws the frames, and an inflated control layer
 * on top of it shows status, duration, the seek bar, the sleep timer and the lock and size
 * buttons. The playback engine reaches the activity through static entry points such as
 * onVideoStatus, onTouch and the volume and brightness calls. These mostly store values and post
 * messages, so views change only inside mHandler, keyed by libMediaPlay status codes or the local
 * MSG_ constants. Each URL's position and thumbnail are kept through DbAdapter and a file in the
 * external files directory, keyed by an MD5 of the URL, and read back on the next start to resume.
 */
package com.TorvoVio.OnlinePlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.TorvoVio.OnlinePlayer.util.MyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OnlinePlayer extends Activity {
    private static String TAG = "OnlinePlayer";
    /**
     * The live instance, set in onCreate and cleared in onDestroy. The static callbacks below
     * reach it, and only onVideoStatus checks it for null before use.
     */
    static OnlinePlayer mThis = null;

    /* get the playing object instance */
    public static OnlinePlayer getInstance() {
        return mThis;
    };

    ImageButton mPlayButtonOnline = null;
    ImageButton mSwitchSizeButton = null;
    TextView mBufferingTip = null;
    RelativeLayout mBufferingProgress = null;
    FrameLayout mLayoutPlayer = null;
    LinearLayout mPlayerPanel = null;
    RelativeLayout mOperationTipLayout = null;
    TextView mOperationTip = null;
    LinearLayout mLayoutDuration = null; 
    ImageButton  mButtonBackward = null;
    ImageButton  mButtonFordward = null;
    ImageButton  mButtonSleep = null;
    TextView mSleepLabel = null;
    TextView mViewVideoTitle = null;
    TextView mViewBatteryTime = null;
    SeekBar mSeekBar = null;
    TextView mViewDurationCurr = null;
    TextView mViewDurationTotal = null;
    View mControlView = null;
    
    /**
     * Taken from the MEDIA_URL extra and replaced by the OnlineResult stream URL when one is
     * passed. Its MD5 keys the local history row and the thumbnail file name.
     */
    String mPlayingUrl = "";
    private OnlineResult mOnlineResult = null;
    /**
     * Library paths from the intent extras; the ffmpeg and mplay ones are handed to the PlayerView
     * constructor in onCreate.
     */
    private String mFfmpegLib = "";
    private String mMp3LameLib = "";
    private String mMplayLib = "";
    private String mTheoraLib = "";
    private String mMconvertLib = "";
    
    PlayerView mPlayerView = null;

    private AudioManager mAudioManager = null;
    /**
     * Brightness as a percent of full. The value -1 means not yet known, which makes onCreate read
     * the system setting instead of applying it.
     */
    private int mCurrentBrightness = -1;
    /**
     * Music stream volume as a percent of the stream maximum. The value -1 means not yet known,
     * which makes onCreate read it from AudioManager.
     */
    private int mCurrentVolume = -1;
    ImageButton mOperationLockButton = null;
    
    /**
     * While set, the play, size and sleep buttons and the seek bar ignore input, and the back key
     * and the volume and brightness calls only toggle the controls.
     */
    private boolean mOperationLock = false;
    /**
     * When set, the first PLAYING status seeks to mSavedVideoPos, as long as both that position
     * and the duration are positive.
     */
    private boolean mPrefSeekPreSavedPos = true;
    /**
     * Decides in onPause whether media without video dimensions keeps playing behind a
     * notification or is paused like video.
     */
    private boolean mPlayAudioInBackground = true;
    
    private final static int SCREEN_AUTO_ROTATION = 1;
    private final static int SCREEN_LANDSCAPE = 2;
    /**
     * Read from the string preference pref_playback_screen_orientation: "1" leaves rotation free,
     * and "2" forces landscape in onCreate.
     */
    private int mPrefScreenOrientation = SCREEN_AUTO_ROTATION;

    /**
     * Total length in milliseconds, filled from the size argument of onVideoStatus or from the
     * engine in onCreate; 0 means unknown and hides the duration bar.
     */
    private long mVideoDuration = 0;
    /**
     * Current position in milliseconds, which is why the display code divides it by 1000 before
     * formatting.
     */
    private long mCurrVideoPos = 0;
    /**
     * Position in milliseconds to resume from, taken from local history, the startPos extra or
     * setSavedVideoPos. It is cleared once the seek has been issued.
     */
    private long mSavedVideoPos = 0;
    private String mVideoTitle = "";
    private String mCurrBattey = "";
    private String mCurrTime = "";
    /**
     * One of the SLEEP_TIMER_ values, and the mode is not SLEEP_TIMER_DISABLE only while a
     * countdown runs.
     */
    private int mSleepTimerMode = SLEEP_TIMER_DISABLE;
    /**
     * Milliseconds left before playback is stopped, decreased by updateTimeInfo using the
     * wall-clock gap since mLastSleepTimeStamp.
     */
    private long mSleepTimerLeft = 0;
    private long mLastSleepTimeStamp = 0;
    /**
     * Whether the control panel is visible in states other than opening and buffering;
     * MSG_DELAY_HIDE_UI clears it.
     */
    private boolean mForceShowUI = true;
    /**
     * Buffering percent from the last BUFFERING status, shown by updateUI.
     */
    private int mCurrentBufferPgs = 0;

    aReceiver mReceiver = new aReceiver();
    /**
     * Guards startMonitoringIntents and stopMonitoringIntents, so the receiver is registered at
     * most once and never unregistered while not registered.
     */
    private boolean mIntentRegistered = false;
    /**
     * The sleep button steps through these modes in order and wraps from 120 back to disabled.
     */
    private final static int SLEEP_TIMER_DISABLE = 1;
    private final static int SLEEP_TIMER_15 = 2;
    private final static int SLEEP_TIMER_30 = 3;
    private final static int SLEEP_TIMER_60 = 4;
    private final static int SLEEP_TIMER_90 = 5;
    private final static int SLEEP_TIMER_120 = 6;

    
    /**
     * Both locks are created in onCreate, taken by checkLockPower when playback starts or resumes,
     * and released in onPause and onDestroy.
     */
    private PowerManager.WakeLock mWakeLock;
    private WifiManager.WifiLock mWifiLock;
    private int mOrigOrientation;
    
    /**
     * These what codes share mHandler with the libMediaPlay status codes posted by onVideoStatus,
     * so they must stay distinct from those values.
     */
    private static final int MSG_HANDLE_TOUCH = 100;
    private static final int MSG_HANDLE_INC_VOLUME = 200;
    private static final int MSG_HANDLE_DEC_VOLUME = 210;
    private static final int MSG_HANDLE_INC_BRIGHTNESS = 220;
    private static final int MSG_HANDLE_DEC_BRIGHTNESS = 230;
    
    
    private static final int MSG_DELAY_HIDE_UI = 130;
    private static final int MSG_TIMER_SLEEP = 140;
    

    /**
     * Created during construction on the main thread, so every case below runs there and may touch
     * views. The volume and brightness cases step by 2 percent and show the new value in the
     * operation tip for 5 seconds.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
            case MSG_HANDLE_INC_VOLUME:
                mCurrentVolume += 2;
                if(mCurrentVolume > 100) {
                    mCurrentVolume = 100;
                }
                mOperationTip.setText("Volume:" + mCurrentVolume + "%");
                tempShowUI();
                // Maps the percent onto the stream's index range with integer division; for
                // example 50 percent of a maximum of 15 sets index 7.
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                break;
            case MSG_HANDLE_DEC_VOLUME:
                mCurrentVolume -= 2;
                if(mCurrentVolume < 0) {
                    mCurrentVolume = 0;
                }
                mOperationTip.setText("Volume:" + mCurrentVolume + "%");
                tempShowUI();
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
                break;
            case MSG_HANDLE_INC_BRIGHTNESS:
                mCurrentBrightness += 2;
                if(mCurrentBrightness > 100) {
                    mCurrentBrightness = 100;
                }
                mOperationTip.setText("Brightness:" + mCurrentBrightness + "%");
                tempShowUI();
                setBrightness(mCurrentBrightness);
                break;
            case MSG_HANDLE_DEC_BRIGHTNESS:
                mCurrentBrightness -= 2;
                // Brightness stops at 1 rather than 0, and setBrightness raises anything under 10
                // to 10, so the window never goes fully dark.
                if(mCurrentBrightness < 1) {
                    mCurrentBrightness = 1;
                }
                mOperationTip.setText("Brightness:" + mCurrentBrightness + "%");
                tempShowUI();
                setBrightness(mCurrentBrightness);
                break;
            case MSG_HANDLE_TOUCH:
                // A touch from the player surface; nothing happens until the engine instance
                // exists.
                if(libMediaPlay.getInstance() != null) {
                    int status = libMediaPlay.getInstance().GetCurrenPlayStatus();
                    // Outside playing and play progress the controls are always shown; while
                    // playing, a touch toggles them.
                    if(status != libMediaPlay.VIDEO_STATUS_PLAYING && status != libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS) {
                        mForceShowUI = true;
                    } else {
                        /* playing, toggle control UI */
                        mForceShowUI = !mForceShowUI;
                        if(mForceShowUI) {
                            /* hidden after 5 seconds */
                            mHandler.removeMessages(MSG_DELAY_HIDE_UI);
                            mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
                        }
                    }

                    updateUI(); 
                }    
                break;
            // Fired 5 seconds after the last interaction; hides both the tip and the controls.
            case MSG_DELAY_HIDE_UI:
                mForceShowUI = false;
                mOperationTipLayout.setVisibility(View.INVISIBLE);
                updateUI(); 
                break;
            // Timer check. If 15 minutes were set and the message fires after those 15 minutes,
            // the time left is about 0 and playback stops. If it fires with, say, 5 minutes of
            // wall time still left, it is posted again for those 5 minutes, and the label shows 5.
            case MSG_TIMER_SLEEP:
                if (mSleepTimerMode != SLEEP_TIMER_DISABLE) {
                    // The time-tick countdown stops in the background, so the time left is
                    // brought up to date here first.
                    updateTimeInfo();
                    if(mSleepTimerLeft > 60*1000) {
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER_SLEEP, mSleepTimerLeft);
                        mSleepLabel.setText(mSleepTimerLeft / 1000 / 60 + "\nmin");
                    } else {
                        // Stops on a separate thread, so the handler is not held up while the
                        // engine shuts down.
                        asyncStopPlay();
                    }
                }
                break;
            // Playback has started. The power and Wi-Fi locks are taken, the stream is added to
            // history and the controls are scheduled to hide.
            case libMediaPlay.VIDEO_STATUS_PLAYING:
                checkLockPower();
                updateUI();    
                saveHistory();
                mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
                /* seek to the previously saved position */
                if(mPrefSeekPreSavedPos && mSavedVideoPos > 0 && mVideoDuration > 0) {
                    if(libMediaPlay.getInstance() != null) {
                        // Converts the saved position into the 0 to 100 scale that the seek bar
                        // also uses; for example 30000 ms of 120000 ms seeks to 25.
                        libMediaPlay.getInstance().doPlaySeek((int)(mSavedVideoPos * 100 / mVideoDuration));
                    }
                    // Cleared so that later PLAYING statuses, such as after a pause, do not seek
                    // back again.
                    mSavedVideoPos = 0;
                }
                break;
            case libMediaPlay.VIDEO_STATUS_OPENING:
                mForceShowUI = true;
                updateUI();    
                // While opening, the button shows pause, so a press is read as a request to stop
                // or pause.
                mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.pause_drawable));
                break;
            case libMediaPlay.VIDEO_STATUS_BUFFERING:
                updateUI();    
                break;
            case libMediaPlay.VIDEO_STATUS_PAUSED:
                mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.play_drawable));
                break;   
            case libMediaPlay.VIDEO_STATUS_STREAMING_ERROR:
                Toast.makeText(mThis, getString(R.string.cannot_connect_server), Toast.LENGTH_SHORT).show();
                break;
            case libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS:
                if(mVideoDuration > 0) {
                    // Progress as a percent of the duration; for example 45000 ms of 180000 ms
                    // gives 25.
                    mSeekBar.setProgress((int)((mCurrVideoPos * 100)/mVideoDuration));
                    mViewDurationCurr.setText(MyUtils.secondsToHMS(mCurrVideoPos/1000, true, false));
                }
                break;
            case libMediaPlay.VIDEO_STATUS_STOPED:
                // The position is stored before the activity closes, so the next open of this URL
                // can resume.
                saveLocalHistory();
                finish();
                break;
            default:
                break;
            }
        }};


    /**
     * Keeps only the last 30 characters, prefixed with "...", so a 40-character title becomes
     * "..." plus its final 30 characters, 33 in all.
     */
    private String getShortTitle(String orgTitle) {
        if (orgTitle.length() > 30 ) {
            return "..."+orgTitle.substring(orgTitle.length() - 30);
        } else {
            return orgTitle;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentBrightness", mCurrentBrightness);
        outState.putInt("mCurrentVolume", mCurrentVolume);
        outState.putLong("mCurrVideoPos", mCurrVideoPos);
        outState.putLong("mSavedVideoPos", mSavedVideoPos);
        outState.putString("mCurrBattey", mCurrBattey);
        outState.putString("mCurrTime", mCurrTime);
        outState.putString("mPlayingUrl", mPlayingUrl);
        outState.putString("mVideoTitle", mVideoTitle);
        outState.putInt("mSleepTimerMode", mSleepTimerMode);
        outState.putLong("mSleepTimerLeft", mSleepTimerLeft);
        outState.putLong("mLastSleepTimeStamp", mLastSleepTimeStamp);
        outState.putBoolean("mOperationLock", mOperationLock);
    }    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mThis = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        LayoutInflater factory = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added over the player view below, so its widgets sit on
        // top of the video.
        mControlView = factory.inflate(R.layout.player, null);
        
        Intent startInt = getIntent();
        mPlayingUrl = startInt.getStringExtra("MEDIA_URL");
        mOnlineResult =  startInt.getParcelableExtra("ONLINE_RESULT");
        mFfmpegLib = startInt.getStringExtra("FFMPEG");
        mMp3LameLib = startInt.getStringExtra("MP3LAME");
        mMplayLib = startInt.getStringExtra("MPLAY");
        mTheoraLib = startInt.getStringExtra("MTHEORA");
        // -1 when the extra is missing. Only a positive value overrides the position found in
        // local history.
        int startPos = startInt.getIntExtra("startPos", -1);
        mPlayerView = new PlayerView(mThis, mFfmpegLib, mMplayLib);
        setContentView(mPlayerView);
        // The control layer must be added before initControls runs, because findViewById only
        // finds views that are already in the activity's content.
        addContentView(mControlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        loadPreferences();
        
        if(mPrefScreenOrientation == SCREEN_LANDSCAPE){                
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }            
        /* init UI controls */
        initControls();
        initSeekbarHanlder();
        initUiLockHanlder();
        initBackwardForwardButtonHandler();
                            
        /* restore data after lossing focus */
        if(savedInstanceState != null) {
            mCurrentBrightness  = savedInstanceState.getInt("mCurrentBrightness");
            mCurrentVolume = savedInstanceState.getInt("mCurrentVolume");
            mCurrVideoPos = savedInstanceState.getLong("mCurrVideoPos");
            mSavedVideoPos = savedInstanceState.getLong("mSavedVideoPos");
            mCurrBattey = savedInstanceState.getString("mCurrBattey");
            mCurrTime = savedInstanceState.getString("mCurrTime");
            mPlayingUrl = savedInstanceState.getString("mPlayingUrl");
            mVideoTitle = savedInstanceState.getString("mVideoTitle");
            mSleepTimerMode = savedInstanceState.getInt("mSleepTimerMode");
            mSleepTimerLeft = savedInstanceState.getLong("mSleepTimerLeft");
            mLastSleepTimeStamp = savedInstanceState.getLong("mLastSleepTimeStamp");
            mOperationLock = savedInstanceState.getBoolean("mOperationLock");
            // A restored instance skips the thumbnail file check, and setting this flag stops
            // displayImage from capturing a new thumbnail.
            mSavedThumbNailExist = true;
        }
        /* get the playable url */
        if(mPlayingUrl == null) {
            if(mOnlineResult != null) {
                mPlayingUrl = mOnlineResult.getStreamUrl();
                mVideoTitle = mOnlineResult.getTitle();
            }
        } else {
            if(mOnlineResult != null) {
                mPlayingUrl = mOnlineResult.getStreamUrl();
                mVideoTitle = mOnlineResult.getTitle();
            } else {
                int index = mPlayingUrl.lastIndexOf("/");
                if(index > 0) {
                    mVideoTitle = mPlayingUrl.substring(index+1);
                } else {
                    mVideoTitle = mPlayingUrl;
                }
            }
        }

        /* Obtain previous saved position for seeking */
        if(mPlayingUrl != null && savedInstanceState == null) {
            mSavedVideoPos = getLocalSavedPos(mPlayingUrl);
            mSavedThumbNailExist = savedThumbnailExist(mPlayingUrl);
        }

        /* over write saved playing position */
        if(startPos > 0) {
            mSavedVideoPos = startPos;
        }

        /* shorten the title */
        if(mVideoTitle != null) {
            mVideoTitle = getShortTitle(mVideoTitle);
        }

        /* get current time info */
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        mCurrTime = sdf.format(new Date());

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ON_AFTER_RELEASE keeps the screen lit for a short while after the lock is released,
        // instead of turning it off at once.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE, TAG);            
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);            
       
        /* refresh the captured information */
        if(libMediaPlay.getInstance() != null) {
            mThis.mVideoDuration = libMediaPlay.getInstance().GetPlayDuration();
            mThis.mCurrVideoPos = libMediaPlay.getInstance().GetCurrentProgress();
            if(libMediaPlay.getInstance().GetCurrenPlayStatus() == libMediaPlay.VIDEO_STATUS_PAUSED) {
                mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.play_drawable));
            } else {
                mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.pause_drawable));
            }
        }

        /* restore previous status */
        if(mCurrentBrightness == -1){
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            int brightness;
            try {
                // The system setting runs from 0 to 255, so 128 becomes 50 percent. Only the
                // percent is recorded here; the window brightness is changed only when the user
                // adjusts it.
                brightness = android.provider.Settings.System.getInt (getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) * 100/255;
                mCurrentBrightness = brightness;
            } catch (Settings.SettingNotFoundException e) {
                mCurrentBrightness = 50; 
                e.printStackTrace();
            }              
        } else {
            setBrightness(mCurrentBrightness);
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);        
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        if(mCurrentVolume == -1){
            // Turns the stream index into a percent; for example index 7 of a maximum of 15 gives
            // 46.
            mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume * mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 100, 0);
        }

        libMediaPlay.getInstance();

        // A restored timer is posted again for its remaining time; for example 600000 ms left
        // fires after 10 minutes and shows "10" on the label.
        if (mSleepTimerMode != SLEEP_TIMER_DISABLE) {
            mHandler.sendEmptyMessageDelayed(MSG_TIMER_SLEEP, mSleepTimerLeft);
            mSleepLabel.setText(mSleepTimerLeft / 1000 / 60 + "\nmin");
        }
        
        if (mOperationLock) {
            mOperationLockButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_operation_lock));
        } else {
            mOperationLockButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_operation_unlock));
        }

        /* setting the initial UI information */
        if(mVideoTitle != null) {
            mViewVideoTitle.setText(mVideoTitle);
            if(libMediaPlay.getInstance() != null) {
                // The engine also receives the short title.
                libMediaPlay.getInstance().SetTitle(mVideoTitle);
            }
        }
        if(mCurrBattey != null || mCurrTime != null) {
            mViewBatteryTime.setText("Batt:" + mCurrBattey + " Time:" + mCurrTime);
        }
        updateUI(); 
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        /* configuration changes are ignored */
    }

    @Override
    protected void onDestroy() {
        if(libMediaPlay.getInstance() != null) {
            libMediaPlay.getInstance().showRunningNotification(false);
        }
        stopMonitoringIntents();
        releaseFullPower();
        mThis = null;
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = false;

        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (mOperationLock) {
                onTouch();
                ret = true;    
            } else {
                if (libMediaPlay.getInstance() != null) {
                    libMediaPlay.getInstance().doPlayStop();
                    saveLocalHistory();
                }
                ret = super.onKeyDown(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        default:
            ret =  super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
    }

    /**
     * The screen lock is taken only when the engine reports a positive width and height, and the
     * Wi-Fi lock only for online stream URLs.
     */
    private void checkLockPower() {
        if(libMediaPlay.getInstance() != null) {
            acquireFullPower((libMediaPlay.getInstance().GetVideoWidth() > 0 && libMediaPlay.getInstance().GetVideoHeight() > 0), libMediaPlay.getInstance().isOnlineStreamUrl());
        }
    }
    
    @Override
       protected void onResume() {
        super.onResume();
        /* restore the screen to the last played state */    
        if(libMediaPlay.getInstance() != null) {
            if((libMediaPlay.getInstance().GetCurrenPlayStatus() == libMediaPlay.VIDEO_STATUS_PAUSED) && (libMediaPlay.getInstance().GetVideoWidth() > 0 && libMediaPlay.getInstance().GetVideoHeight() > 0)) {
                if (!libMediaPlay.getInstance().isUserPaused()) {
                    libMediaPlay.getInstance().doPlayPause(0);
                    mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.pause_drawable));    
                    mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 10000);
                }
            }
        }

        // Registering here and unregistering in onPause limits battery and clock updates to the
        // time the activity is in the foreground.
        startMonitoringIntents();
        checkLockPower();

        if(libMediaPlay.getInstance() != null) {
            libMediaPlay.getInstance().showRunningNotification(false);
        }
        tempShowUI();
    }

    @Override
    protected void onPause() {
        // A nonzero value means the activity is being recreated for a configuration change, and
        // then playback is left untouched.
        int changingCfg = getChangingConfigurations();
        boolean stopPlay = changingCfg == 0;

        stopPlay = stopPlay && !isFinishing() && libMediaPlay.getInstance() != null 
        			&& (libMediaPlay.getInstance().GetCurrenPlayStatus() != libMediaPlay.VIDEO_STATUS_PAUSED) 
        			&& (libMediaPlay.getInstance().GetCurrenPlayStatus() != libMediaPlay.VIDEO_STATUS_STOPED);

        // Video is paused with the user flag cleared, so onResume continues it. Media without
        // dimensions is either paused the same way or left playing with a running notification,
        // depending on mPlayAudioInBackground.
        if(stopPlay) {
            if (libMediaPlay.getInstance().GetVideoWidth() > 0 && libMediaPlay.getInstance().GetVideoHeight() > 0) {
                libMediaPlay.getInstance().setUserPause(false);
                libMediaPlay.getInstance().doPlayPause(1);
            } else {
                if(!mPlayAudioInBackground) {
                    libMediaPlay.getInstance().setUserPause(false);
                    libMediaPlay.getInstance().doPlayPause(1);
                } else {
                    /* showing notification when in background */
                    libMediaPlay.getInstance().showRunningNotification(true); 
                }
            }
        }
        
        stopMonitoringIntents();
        releaseFullPower();
        super.onPause();
    }

    /**
     * The preference is stored as a string and parsed into one of the SCREEN_ constants.
     */
    private void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mThis);
        mPrefScreenOrientation = Integer.valueOf(prefs.getString("pref_playback_screen_orientation", String.valueOf(SCREEN_AUTO_ROTATION)));
    }

    /**
     * Wake locks are reference counted by default, so the isHeld checks keep each count at one,
     * and the single release in releaseFullPower frees it.
     */
    private void acquireFullPower(boolean screenLock, boolean wifiLock) {
        if (screenLock && mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();            
        }
        if (wifiLock && mWifiLock != null && !mWifiLock.isHeld()) {
            mWifiLock.acquire();
        }
    }    
            
    private void releaseFullPower() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();            
        }
        if (mWifiLock != null && mWifiLock.isHeld()) {
            mWifiLock.release();
        }
    }

    /**
     * Sets the brightness of this window only, as a fraction from 0 to 1 with a floor of 10
     * percent; 5 becomes 0.10 and 75 becomes 0.75. The system setting is not changed.
     */
    private void setBrightness(int brightness) {
        WindowManager.LayoutParams layout = getWindow().getAttributes();
         if(brightness < 10)
         {
             brightness = 10;            
         }
         float tmpFloat = (float)brightness/100;
         layout.screenBrightness = tmpFloat;
         getWindow().setAttributes(layout);
    }

    /**
     * Stopped starts the URL again and shows the buffering layer. Playing or paused toggles the
     * state, and the icon shows the action now possible. The user-pause flag is set on pause and
     * cleared on resume, so onResume knows whether to continue.
     */
    private void initPlayButtonHandler() {
        mPlayButtonOnline.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(libMediaPlay.getInstance() != null && !mOperationLock) {
                    int status = libMediaPlay.getInstance().GetCurrenPlayStatus();

                    if(status == libMediaPlay.VIDEO_STATUS_STOPED) {
                        mBufferingProgress.setVisibility(View.VISIBLE);

                        if(libMediaPlay.getInstance() != null) {
                            libMediaPlay.getInstance().startPlay(mPlayingUrl);
                        }

                    } else if(status == libMediaPlay.VIDEO_STATUS_PLAYING
                            || status == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS
                            || status == libMediaPlay.VIDEO_STATUS_PAUSED) {
                        // Pressing while the controls are shown pushes the 5-second hide back.
                        if (mForceShowUI) {
                            mHandler.removeMessages(MSG_DELAY_HIDE_UI);
                            mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
                        }
                        
                        if(status == libMediaPlay.VIDEO_STATUS_PAUSED) {
                            mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.pause_drawable));    
                        } else {
                            mPlayButtonOnline.setImageDrawable(getResources().getDrawable(R.drawable.play_drawable));    
                        }
                       
                        if(status == libMediaPlay.VIDEO_STATUS_PAUSED) {
                            libMediaPlay.getInstance().setUserPause(false);
                            libMediaPlay.getInstance().doPlayPause(0);
                        } else {
                            libMediaPlay.getInstance().setUserPause(true);
                            libMediaPlay.getInstance().doPlayPause(1);
                        }
                    }
                }
            }            
        });
    }
    
    private void initBackwardForwardButtonHandler() {

    }

    /**
     * The hide timer is restarted only while playing with the controls shown. A scale mode outside
     * the five handled ones leaves the view and icon unchanged.
     */
    private void initSizeButtonHanlder() {
        mSwitchSizeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(libMediaPlay.getInstance() != null && !mOperationLock) {
                    int status = libMediaPlay.getInstance().GetCurrenPlayStatus();
                    
                    if(status == libMediaPlay.VIDEO_STATUS_PLAYING) {
                        if (mForceShowUI) {
                            mHandler.removeMessages(MSG_DELAY_HIDE_UI);
                            mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
                        }    
                    }
                    
                    /* cycle the scale modes: original, full, 16:9, 4:3, extended, original */
                    if(mPlayerView.getScreenScaleMode() == PlayerView.SCREEN_SCALE_ORIG) {
                        mPlayerView.switchScreenMode(PlayerView.SCREEN_SCALE_FULL);
                        mSwitchSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_player_ratio_overlookaspect));
                    } else if (mPlayerView.getScreenScaleMode() == PlayerView.SCREEN_SCALE_FULL) {
                        mPlayerView.switchScreenMode(PlayerView.SCREEN_SCALE_16v9);
                        mSwitchSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_player_ratio_169_normal));                        
                    } else if (mPlayerView.getScreenScaleMode() == PlayerView.SCREEN_SCALE_16v9) {
                        mPlayerView.switchScreenMode(PlayerView.SCREEN_SCALE_4v3);
                        mSwitchSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_player_ratio_43_press));                        
                    } else if (mPlayerView.getScreenScaleMode() == PlayerView.SCREEN_SCALE_4v3) {
                        mPlayerView.switchScreenMode(PlayerView.SCREEN_SCALE_EXT);
                        mSwitchSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_player_ext));                        
                    } else if (mPlayerView.getScreenScaleMode() == PlayerView.SCREEN_SCALE_EXT) {
                        mPlayerView.switchScreenMode(PlayerView.SCREEN_SCALE_ORIG);
                        mSwitchSizeButton.setImageDrawable(getResources().getDrawable(R.drawable.video_player_ratio_keepaspect));                        
                    }
                } 
            }            
        });
    }


    /**
     * Each press first removes any pending timer message, so at most one countdown is active, then
     * moves to the next mode with its full duration. Two presses from disabled give 30 minutes,
     * and the label shows "30" followed by "min". The wall-clock time stamp is reset, so
     * updateTimeInfo counts from the press.
     */
    private void initSleepButtonHanlder() {
        mButtonSleep.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(libMediaPlay.getInstance() != null && !mOperationLock) {
                    int status = libMediaPlay.getInstance().GetCurrenPlayStatus();
                    if(status == libMediaPlay.VIDEO_STATUS_PLAYING) {
                        if (mForceShowUI) {
                            mHandler.removeMessages(MSG_DELAY_HIDE_UI);
                            mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
                        }    
                    }
                    mHandler.removeMessages(MSG_TIMER_SLEEP);
                    if (mSleepTimerMode == SLEEP_TIMER_DISABLE) {
                        mSleepTimerMode = SLEEP_TIMER_15;
                        mSleepTimerLeft = 15*60*1000;
                    } else if (mSleepTimerMode == SLEEP_TIMER_15) {
                        mSleepTimerMode = SLEEP_TIMER_30;
                        mSleepTimerLeft = 30*60*1000;
                    } else if (mSleepTimerMode == SLEEP_TIMER_30) {
                        mSleepTimerMode = SLEEP_TIMER_60;
                        mSleepTimerLeft = 60*60*1000;
                    } else if (mSleepTimerMode == SLEEP_TIMER_60) {
                        mSleepTimerMode = SLEEP_TIMER_90;
                        mSleepTimerLeft = 90*60*1000;
                    } else if (mSleepTimerMode == SLEEP_TIMER_90) {
                        mSleepTimerMode = SLEEP_TIMER_120;
                        mSleepTimerLeft = 120*60*1000;
                    } else if (mSleepTimerMode == SLEEP_TIMER_120) {
                        mSleepTimerMode = SLEEP_TIMER_DISABLE;
                        mSleepTimerLeft = 0;
                    }
                                        
                    if (mSleepTimerMode != SLEEP_TIMER_DISABLE) {
                        mLastSleepTimeStamp = new Date().getTime();    
                        mHandler.sendEmptyMessageDelayed(MSG_TIMER_SLEEP, mSleepTimerLeft);
                        mSleepLabel.setText(mSleepTimerLeft / 1000 / 60 + "\nmin");
                    } else {
                        mLastSleepTimeStamp = 0;
                        mSleepLabel.setText("NA");
                    }
                } 
            }            
        });        
    }
    
    /**
     * Each button gets its click handler right after it is looked up; the seek bar and lock
     * handlers are attached separately in onCreate, after this returns.
     */
    private void initControls() { 
        mBufferingProgress = (RelativeLayout) findViewById(R.id.buffering_layout_id);  
        mOperationTipLayout = (RelativeLayout) findViewById(R.id.operation_tip_id);  
        mOperationTip = (TextView) findViewById(R.id.tip_info1);
        mPlayButtonOnline = (ImageButton) findViewById(R.id.play_control_play_id);
        initPlayButtonHandler();
        mBufferingTip = (TextView)  findViewById(R.id.buffering_progress_info);
        mSwitchSizeButton = (ImageButton) findViewById(R.id.play_control_size_id);
        initSizeButtonHanlder();
        mLayoutPlayer = (FrameLayout) findViewById(R.id.layout_player);
        mPlayerPanel = (LinearLayout) findViewById(R.id.play_control_panel_id);
        mLayoutDuration = (LinearLayout) findViewById(R.id.play_duration_bar_id);   
        mButtonBackward = (ImageButton) findViewById(R.id.play_control_backward_id);
        mButtonFordward = (ImageButton) findViewById(R.id.play_control_forward_id); 
        mButtonSleep = (ImageButton) findViewById(R.id.play_control_sleep_id); 
        mSleepLabel = (TextView) findViewById(R.id.play_sleep_lable_id); 
        initSleepButtonHanlder();
        mViewVideoTitle = (TextView) findViewById(R.id.media_name);
        mViewBatteryTime = (TextView) findViewById(R.id.battery_left);
        mViewDurationCurr = (TextView) findViewById(R.id.play_duration_current_id);
        mViewDurationTotal = (TextView) findViewById(R.id.play_duration_total_id);

        mSeekBar = (SeekBar) findViewById(R.id.play_seek_bar_id);
        mOperationLockButton = (ImageButton) findViewById(R.id.operation_lock_button_id);
    }

    /**
     * Posts the touch to mHandler and returns 0. It needs a live mThis.
     */
    public static int onTouch() {
        mThis.mHandler.sendEmptyMessage(MSG_HANDLE_TOUCH);    
        return 0;
    }

    /**
     * While locked, the request becomes a touch that only toggles the controls; the three calls
     * below follow the same rule.
     */
    public static int onIncVolume() {
        if (mThis.mOperationLock) {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_TOUCH);    
        } else {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_INC_VOLUME);    
        }
        return 0;
    }

    public static int onDecVolume() {
        if (mThis.mOperationLock) {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_TOUCH);    
        } else {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_DEC_VOLUME);    
        }
        return 0;
    }

    public static int onIncBrightness() {
        if (mThis.mOperationLock) {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_TOUCH);    
        } else {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_INC_BRIGHTNESS);    
        }
        return 0;
    }

    public static int onDecBrightness() {
        if (mThis.mOperationLock) {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_TOUCH);    
        } else {
            mThis.mHandler.sendEmptyMessage(MSG_HANDLE_DEC_BRIGHTNESS);    
        }
        return 0;
    }


    /**
     * Backward and forward buttons are always hidden. Opening shows the connecting or opening
     * text, buffering the buffering percent, and any other status the playback controls, shown only
     * while mForceShowUI is set.
     */
    private void updateUI() {
        int status;
        
        mButtonBackward.setVisibility(View.INVISIBLE);
        mButtonFordward.setVisibility(View.INVISIBLE);
        
        if(libMediaPlay.getInstance() != null) {
            status = libMediaPlay.getInstance().GetCurrenPlayStatus();
            
            /* showing different UI for different status */
            if(status == libMediaPlay.VIDEO_STATUS_OPENING) {
                // Online streams show a connecting message and hide the duration bar, and local
                // media shows an opening message with the bar visible.
                if(mOnlineResult != null) {
                    mLayoutDuration.setVisibility(View.INVISIBLE);
                    mBufferingTip.setText(getString(R.string.connecting_server));
                } else {
                    mLayoutDuration.setVisibility(View.VISIBLE);
                    mBufferingTip.setText(getString(R.string.opening_midea));
                }
                mBufferingProgress.setVisibility(View.VISIBLE);
                mLayoutPlayer.setVisibility(View.VISIBLE); 
            } else if (status == libMediaPlay.VIDEO_STATUS_BUFFERING) {
                // The buffering percent comes from the last BUFFERING status recorded by
                // onVideoStatus.
                mBufferingTip.setText(getString(R.string.buffering_progress, mCurrentBufferPgs));
                mBufferingProgress.setVisibility(View.VISIBLE);
                mLayoutPlayer.setVisibility(View.VISIBLE);
            } else {
                mBufferingProgress.setVisibility(View.INVISIBLE); 
                if(mVideoDuration > 0) {
                    mLayoutDuration.setVisibility(View.VISIBLE);
                    mViewDurationCurr.setText(MyUtils.secondsToHMS(mCurrVideoPos, true, false));
                    mViewDurationTotal.setText(MyUtils.secondsToHMS(mVideoDuration/1000, true, false));
                } else {
                    mLayoutDuration.setVisibility(View.INVISIBLE);
                }
 
                if(mVideoTitle != null) {
                    mViewVideoTitle.setText(mVideoTitle);
                }
                if(mCurrBattey != null || mCurrTime != null) {
                    mViewBatteryTime.setText("Batt:" + mCurrBattey + " Time:" + mCurrTime);
                }
                if(mVideoDuration > 0) {
                    // The same percent formula as the progress message, so the bar stays in step
                    // when the controls reappear.
                    mSeekBar.setProgress((int)((mCurrVideoPos * 100)/mVideoDuration));
                    mViewDurationCurr.setText(MyUtils.secondsToHMS(mCurrVideoPos/1000, true, false));
                }

                if (mSleepTimerMode == SLEEP_TIMER_DISABLE) {
                    mSleepLabel.setText("NA");
                } else {
                    mSleepLabel.setText(mSleepTimerLeft / 1000 / 60 +"\nmin");
                }

                // Only this branch honours mForceShowUI; the opening and buffering states always
                // show the controls.
                if(mForceShowUI) {
                    mLayoutPlayer.setVisibility(View.VISIBLE);
                } else {
                    mLayoutPlayer.setVisibility(View.INVISIBLE);
                }
            } 
        }
    }

    private void initSeekbarHanlder() { 
        if(mSeekBar != null) {
            // The listener keeps its own drag state: whether a user drag is in progress and the
            // target progress, where -1 means no move yet.
            mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {                
                private boolean mTourched = false;
                private int mToSeekProgress = 0;
                private int mOrigProgress = 0;
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(!mOperationLock && fromUser && mTourched) {
                        mToSeekProgress = progress;
                        // The tip shows the target time in seconds. Dividing by 100000 turns
                        // percent times milliseconds into seconds, so 25 on a 120000 ms video
                        // shows 30 seconds.
                        mOperationTip.setText(MyUtils.secondsToHMS(((long)mToSeekProgress * mVideoDuration)/100000, true, false));
                    }
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Starting a drag shows the tip and cancels the pending hide, so the controls
                    // stay up during the drag.
                    if(!mOperationLock) {
                        mTourched = true;
                        // No target until the bar is moved, so a plain tap does not seek.
                        mToSeekProgress = -1;
                        
                        if(mVideoDuration == 0) {
                            mOrigProgress = 0;
                        } else {
                            mOrigProgress = (int) ((mCurrVideoPos * 1000 * 100)/mVideoDuration);
                        }
                        
                        mOperationTipLayout.setVisibility(View.VISIBLE);

                        mForceShowUI = true;
                        mHandler.removeMessages(MSG_DELAY_HIDE_UI);
                    }
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The seek is sent only once the bar has actually moved, and then the controls
                    // are scheduled to hide 5 seconds later.
                    if(!mOperationLock) {
                        mOperationTipLayout.setVisibility(View.GONE);
                        mTourched = false;
                        if(mToSeekProgress >= 0) {
                            if(libMediaPlay.getInstance() != null) {
                                libMediaPlay.getInstance().doPlaySeek(mToSeekProgress);
                            }
                        }

                        mForceShowUI = false;
                        mHandler.removeMessages(MSG_DELAY_HIDE_UI);
                        mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
                    }
                }
            });        
        }
    }
    
    @SuppressLint("NewApi")
    private void disableRotation() {
        switch (getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            if (Build.VERSION.SDK_INT < 8) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_0 ||
                    rotation == Surface.ROTATION_90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            }
            
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            if (Build.VERSION.SDK_INT < 8) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                int rotation = getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90 ||
                    rotation == Surface.ROTATION_180) {   
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
            break;
        }    
    }

    private void enableRotation() {
        // Unspecified hands the orientation back to the system.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }    
    
    private void initUiLockHanlder() {
        // The lock button itself stays visible and active, so the lock can always be removed.
        // Locking hides the panel, title and battery line and, with auto rotation, holds the
        // current orientation. Unlocking reverses both.
        mOperationLockButton.setOnClickListener(new OnClickListener() {
            
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                mOperationLock = mOperationLock? false : true;
                if (mOperationLock) {
                    mOperationLockButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_operation_lock));    
                    mPlayerPanel.setEnabled(false);
                    mPlayerPanel.setVisibility(View.INVISIBLE);
                    mViewVideoTitle.setVisibility(View.INVISIBLE);
                    mViewBatteryTime.setVisibility(View.INVISIBLE);
                    
                    if (mPrefScreenOrientation == SCREEN_AUTO_ROTATION) {
                        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                        mOrigOrientation=display.getRotation();
                        disableRotation();
                    }
                } else {
                    mOperationLockButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_operation_unlock));
                    mPlayerPanel.setEnabled(true);
                    mPlayerPanel.setVisibility(View.VISIBLE);
                    mViewVideoTitle.setVisibility(View.VISIBLE);
                    mViewBatteryTime.setVisibility(View.VISIBLE);
                    
                    if (mPrefScreenOrientation == SCREEN_AUTO_ROTATION) {                    
                        enableRotation();
                    }
                }
            }
        });    
    }

    /**
     * A null string keeps the previous battery text, and the views refresh only while the controls
     * are shown.
     */
    public void updateBatteyInfo(String strBattery) {
        if(strBattery != null) {
            mCurrBattey = strBattery;
        }
        if(mForceShowUI) {
            updateUI();    
        }
    }
    
    /**
     * Also advances the sleep countdown. If 15 minutes were left when stamped at 10:00:00, a call
     * at 10:01:00 leaves 14 minutes and moves the stamp to 10:01:00.
     */
    public void updateTimeInfo() {
        SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
        Date crrentTime = new Date();
        mCurrTime = sdf2.format(crrentTime);
      
        if (mSleepTimerMode != SLEEP_TIMER_DISABLE) {
            long tmpCurr = crrentTime.getTime();
            mSleepTimerLeft -= tmpCurr - mLastSleepTimeStamp; 
            mLastSleepTimeStamp = tmpCurr; 
        }
        
        if(mForceShowUI) {
            updateUI();    
        }
    }

    /**
     * Both filters use the same receiver, so the single unregisterReceiver call in
     * stopMonitoringIntents removes both. Battery-changed is a sticky broadcast, so the current
     * level arrives right after registration.
     */
    private synchronized void startMonitoringIntents() {
        if (!mIntentRegistered) {
            IntentFilter aFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(mReceiver, aFilter);

            IntentFilter aFilter2 = new IntentFilter(Intent.ACTION_TIME_TICK);
            registerReceiver(mReceiver, aFilter2);
        
            mIntentRegistered = true;
        }
    }

    private synchronized void stopMonitoringIntents() {
        if (mIntentRegistered) {
            unregisterReceiver(mReceiver);
            mIntentRegistered = false;
        }
    }

    /**
     * Needs a live mThis. The position is used at the next PLAYING status and only when the
     * duration is known.
     */
    public static void setSavedVideoPos(long pos) {
        mThis.mSavedVideoPos = pos;
    }

    /**
     * Only writes fields and posts messages, leaving view work to mHandler. With PLAY_PROGRESS,
     * the bufferingPgs argument carries the position in milliseconds, and size carries the
     * duration whenever it is positive. Returns -1 once the activity is gone.
     */
    public static int onVideoStatus(int status, String info, int width, int height, int size, int bufferingPgs) {
        if(mThis == null || mThis.mHandler == null) {
            /*Object are already released*/
            return -1;
        }
        
        if(status == libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS && bufferingPgs > 0) 
        {
            mThis.mCurrVideoPos = bufferingPgs;
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_PLAY_PROGRESS);
        }
        
        if(size > 0) {
            mThis.mVideoDuration = size;
        }
        
        if(status == libMediaPlay.VIDEO_STATUS_OPENING) {
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_OPENING);
        } else if(status == libMediaPlay.VIDEO_STATUS_PLAYING) {
            if(mThis.mVideoTitle == null) {
                // The engine's info becomes the title only when none was found at start.
                mThis.mVideoTitle = info;
            }
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_PLAYING);
        } else if(status == libMediaPlay.VIDEO_STATUS_BUFFERING) {
            mThis.mCurrentBufferPgs = bufferingPgs;
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_BUFFERING);
        } else if(status == libMediaPlay.VIDEO_STATUS_PAUSED) {
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_PAUSED);
        } else if(status == libMediaPlay.VIDEO_STATUS_STREAMING_ERROR) {
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_STREAMING_ERROR);
        } else if(status == libMediaPlay.VIDEO_STATUS_STOPED) {
            mThis.mHandler.sendEmptyMessage(libMediaPlay.VIDEO_STATUS_STOPED);
        }

        return 0;
    }

    /**
     * Only streams that came with an OnlineResult are recorded, with the stream URL passed twice
     * and a month-day time stamp.
     */
    private void saveHistory() {
            
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
        String curTime = dateFormat.format(new Date());
        
        DbAdapter dbHelper = new DbAdapter(mThis);
        
        if(dbHelper.open()) {
            if(mOnlineResult != null) {
                dbHelper.createHistoryItem(mOnlineResult.getStreamUrl(), mOnlineResult.getStreamUrl(), mOnlineResult.getTitle(), 
                                       mOnlineResult.getComment(), 
                                       mOnlineResult.getCategory(),
                                       mOnlineResult.getCountry(),
                                       curTime);    
            }
            
            dbHelper.close();
        }
    }
    
    /**
     * Looks up the MD5 of the URL and returns the stored position column. It returns 0 when the
     * database does not open or no row comes back, and it relies on fetchLocalHistory to return a
     * positioned cursor or null.
     */
    private long getLocalSavedPos(String playUrl) {
        long ret = 0;
        
        DbAdapter dbHelper = new DbAdapter(mThis);
        
        if(dbHelper.open()) {
            String id = MyUtils.toMd5(playUrl);
            
            Cursor c = dbHelper.fetchLocalHistory(id);
            if(c != null) {
                ret = c.getLong(DbAdapter.KEY_LOCAL_HISTORY_CURRENT_POS_NUM);
                c.close();
            }
            
            dbHelper.close();
       }
       
       return ret;
    }
    
    /**
     * Set through updateVideoSize and written into local history together with the position.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private boolean mSavedThumbNailExist = true;
    /**
     * A copy of a decoded frame taken by displayImage, saved as a thumbnail by saveLocalHistory.
     */
    private Bitmap mThumbnail = null;
    
    /**
     * Scales the frame so it covers 62 by 36, then crops the centre. A 1280x720 frame scales to
     * 64x36 and is cropped from x 1. A 640x480 frame scales to 62x46 and is cropped from y 5. An
     * existing file is never overwritten, and false comes back in that case or on an exception.
     */
    private boolean backupThumnail2DataDir(String id, Bitmap thumbNail) {
        boolean ret = false;
        
        if(thumbNail != null && id != null && id.length() != 0) {
            int newWidth = 0;
            int newHeight = 0;
            // Thumbnail picture dimension
            int mScreenWidth = 62;
            int mScreenHeight = 36;
            
            if ((thumbNail.getHeight() * mScreenWidth) < (thumbNail.getWidth() * mScreenHeight)) {
                newHeight = mScreenHeight;
                newWidth = mScreenHeight * thumbNail.getWidth() / thumbNail.getHeight();
            } else {
                newWidth = mScreenWidth;
                newHeight = mScreenWidth * thumbNail.getHeight() / thumbNail.getWidth();
            }
            
            if(newWidth != 0 && newHeight != 0) {
                String strTmp = id+"_thumbnail.png";
                FileOutputStream out = null;
                File thumbnailFial = new File(this.getExternalFilesDir(null), strTmp);
                
                if((thumbnailFial != null) && (!thumbnailFial.exists())) {
                    
                    try {
                        Bitmap newthumbNail = Bitmap.createScaledBitmap(thumbNail, newWidth, newHeight, false);
                        
                        if(newHeight > mScreenHeight) {
                            newthumbNail = Bitmap.createBitmap(newthumbNail, 
                                    0, (newHeight-mScreenHeight)/2, 
                                    mScreenWidth, mScreenHeight);
                        } else if(newWidth > mScreenWidth) {
                            newthumbNail = Bitmap.createBitmap(newthumbNail, 
                                    (newWidth-mScreenWidth)/2, 0, 
                                    mScreenWidth, mScreenHeight);
                        }
                       
                        if(newthumbNail != null) {
                            out = new FileOutputStream(thumbnailFial);
                            newthumbNail.compress(Bitmap.CompressFormat.PNG, 100, out);
                            out.close();
                        }
                        ret = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    } 
                }
            }
        }
        
        return ret; 
    }
    
    /**
     * Uses the same MD5 file naming as backupThumnail2DataDir, so a thumbnail saved earlier for
     * this URL stops displayImage from capturing another.
     */
    private boolean savedThumbnailExist(String playUrl) {
        boolean ret = false;
                
        if(playUrl != null && playUrl.length() != 0) {
            String id = MyUtils.toMd5(playUrl);
            File thumbnailFial = new File(this.getExternalFilesDir(null), id+"_thumbnail.png");
            
            if(thumbnailFial != null) {
                ret = thumbnailFial.exists();
            }
        }
        return ret;
    }
    
    private void saveLocalHistory() {
        if(mThis != null) {
            DbAdapter dbHelper = new DbAdapter(mThis);
            
            if(dbHelper.open()) {
                if(mPlayingUrl != null) {
                    String id = MyUtils.toMd5(mPlayingUrl);
                    // A position within 2 seconds of the end is stored as 0, so the next play
                    // starts over; 598500 ms of a 600000 ms video becomes 0. With an unknown
                    // duration of 0, every position becomes 0.
                    if(mCurrVideoPos + 2000 >= mVideoDuration) {
                        mCurrVideoPos = 0;    
                    }
                    
                    Cursor c = dbHelper.fetchLocalHistory(id);
                    
                    // An existing row is updated and a missing one created. Either way the
                    // thumbnail is written if its file is still missing.
                    if(c != null) {
                        c.close();
                        dbHelper.updateLocalHistoryItem(id, mPlayingUrl,
                                               mVideoWidth,
                                               mVideoHeight,
                                               mVideoDuration,
                                               mCurrVideoPos,
                                               "",
                                               "");
                        backupThumnail2DataDir(id, mThumbnail);
                    }else {
                        dbHelper.createLocalHistoryItem(id, mPlayingUrl,
                                               mVideoWidth,
                                               mVideoHeight,
                                               mVideoDuration,
                                               mCurrVideoPos,
                                               "",
                                               "");
                        backupThumnail2DataDir(id, mThumbnail);
                    }
                }
                
                dbHelper.close();
            }
        }
    }
    
    /**
     * Shows the controls and the operation tip and restarts the 5-second hide.
     */
    private void tempShowUI() {
        mForceShowUI = true;
        mOperationTipLayout.setVisibility(View.VISIBLE);
        mHandler.removeMessages(MSG_DELAY_HIDE_UI);
        mHandler.sendEmptyMessageDelayed(MSG_DELAY_HIDE_UI, 5000);
        updateUI();
    }

    public void asyncStopPlay() {
        Thread threadSetStop = new Thread("StopThread") {
            @Override
            public void run() {
                if(libMediaPlay.getInstance() != null) { 
                    libMediaPlay.getInstance().doPlayStop();
                }
            }
        };
        threadSetStop.start();
    }
    
    /**
     * Recorded for local history and passed on so the view can lay out the frame.
     */
    public void updateVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if(mPlayerView != null) {
            mPlayerView.updateVideoSize(width, height);
        }
    }
    
    public void displayImage(Bitmap bufferData) {
        
        // A thumbnail is captured only while none is saved. The first frame at 1 second or later
        // is kept as a fallback, and the first frame at 5 seconds or later replaces it, recycling
        // the earlier copy, and ends capturing. Every frame is still drawn.
        if(!mSavedThumbNailExist) {
            if(mCurrVideoPos >= 5000) {
                if(mThumbnail == null) {
                    mThumbnail = Bitmap.createBitmap(bufferData);
                } else {
                    mThumbnail.recycle();
                    mThumbnail = Bitmap.createBitmap(bufferData);
                }
                mSavedThumbNailExist = true;
            } else if (mCurrVideoPos >= 1000 && mThumbnail == null) {
                mThumbnail = Bitmap.createBitmap(bufferData);
            }
               
        }
        if(mPlayerView != null) {
            mPlayerView.renderFrame(bufferData);
        }
    }
  
}

/*
 * Wraps a native media decoder behind one shared instance that createInstance builds only after
 * the native libraries load, so getInstance returns null until then. startPlay runs the native
 * decode on a background thread. Once onVideoStatus receives a positive frame size, a render
 * thread repeatedly fills a shared RGB_565 bitmap and hands it to OnlinePlayer. Audio goes through
 * static methods that create one AudioTrack, feed it, pause it and release it. For stream URLs, a
 * streaming error after playback was reported schedules a restart on the main-looper handler, up
 * to mPrefMaxRetry times; otherwise a toast is shown and a stop is reported.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class libMediaPlay {
	
	public static final int CPU_NOT_ARM = 1;
	public static final int CPU_ARM_V5TE = 2;
	public static final int CPU_ARM_V7NEON = 3;
	public static final int CPU_ARM_V7VFP3 = 4;
	
	/**
	 * Status codes arrive as the status argument of onVideoStatus; STREAMING_ERROR is never
	 * forwarded to OnlinePlayer, and STOPED is forwarded there only for non-stream URLs.
	 */
	public static final int VIDEO_STATUS_OPENING = 1;
	public static final int VIDEO_STATUS_BUFFERING = 2;
	public static final int VIDEO_STATUS_PAUSED = 3;
	public static final int VIDEO_STATUS_PLAYING = 4;
	public static final int VIDEO_STATUS_STOPED = 5;
	public static final int VIDEO_STATUS_STREAMING_ERROR = 6;
	public static final int VIDEO_STATUS_PLAY_PROGRESS = 7;
	public static final int FFMPEEG_CODEC_ARM = 1;
	
	private static final int PLAYER_RUNNING_NOTIFICATION_ID	= 18;
	private static final String TAG = "libMediaPlay";
	
	/**
	 * Becomes true only after all four loads succeed; once true, later createInstance calls skip
	 * loading, but after a failure the next call tries again.
	 */
	private static boolean mNdkLibLoaded = false;
	
	private int mVideoWidth;//Bitmap Width
	private int mVideoHeight;//Bitmap Height
	private String mVideoTitle;
	private int mVideoDuration;
	private int mCurrentProgress;
	/**
	 * Audio state is static and shared by audioInit, the audio thread, the write methods,
	 * audioPause and audioQuit; audioBuffer holds a short[] for 16-bit audio and a byte[]
	 * otherwise.
	 */
	private static Thread mAudioThread;
	private static AudioTrack mAudioTrack;
	private static Object audioBuffer;
	
	private String mFileInputName;
	FileInputStream mVideoFileInStream = null;
	DataInputStream mVideoDataInStream = null;
	
	Context mContext = null;
	/**
	 * Set once by createInstance; onVideoStatus dereferences it without a check, so it must exist
	 * before any status arrives.
	 */
	static libMediaPlay mThis = null;
	private int mAvailableCodecVersion = -1;
	
	private boolean mCancelled = false;
	private Handler mHandler = null;
	private int mCurrentVideoStatus = VIDEO_STATUS_STOPED;
	private boolean mUserPaused = true;
	private String mMediaUrl = null;
	/**
	 * The render loop runs while this is false; doPlayStop and every final stop set it to true.
	 */
	private boolean mQuitPlay;
	/**
	 * Last known play position, taken from PLAY_PROGRESS reports or derived from a seek, and saved
	 * before a stream retry.
	 */
	private int mCurrVideoPos = 0;	
	
	public static Bitmap mBitmap = null;
	private Thread mDecodeThread = null;
	private Thread mVideoThread = null;
	/**
	 * Retry bookkeeping: playing-reported and error flags come from onVideoStatus; the error count
	 * is compared against mPrefMaxRetry in checkForRestartOnlineStreaming.
	 */
	private boolean mIsPlayingReported = false;
	private boolean mPreStreamingError = false;
	private int mOpenStreamErrorCount = 0;
	private int mPrefMaxRetry = 5;
	
	/**
	 * Posted with a 500 ms delay by checkForRestartOnlineStreaming; it saves mCurrVideoPos through
	 * OnlinePlayer.setSavedVideoPos and then restarts the same URL.
	 */
	private Runnable mRetryStreamPlayRunnable = new Runnable() {
		
		public void run() {
			if (libMediaPlay.getInstance() != null) {
			    OnlinePlayer.setSavedVideoPos(mCurrVideoPos);
                libMediaPlay.getInstance().startPlay(mMediaUrl);
            }
		}
	};
	
	/**
	 * Posted through mHandler so the toast is shown on the main looper rather than on the decode
	 * thread.
	 */
	private Runnable mStreamErrorTipRunnable = new Runnable() {
		
		public void run() {
            Toast.makeText(mContext, 
            		mContext.getString(R.string.cannot_connect_server), 
            		Toast.LENGTH_SHORT).show();
		}
	};
	
    public static native int DetectCPU();
	public native int getVideoWidth();
    public native int getVideoHeight();    
    private static native void classInitNative();
    public static native void onNativeResize(int x, int y, int format);
    private static native void PlayStop();
    /*@
      Seeks to location
     */
    public static native int PlaySeek(int nPercentPos);
    private native int PlayDecode(String fileName, String playMode);
	private native int GetMediaInfo(String videoUrl);
	private static native void PlayPause(int pause);
	private native int RenderFrame(Bitmap bitmap);
	private native int AbortRender();
	private native int GetPreviewFrame(String fileName, Bitmap bitmap);
	private native int TestOpen(String videoUrl);
	
	private native int serveInputRead(int intValue, byte[] byteArray, int amount);
	
    public static native void nativeRunAudioThread();
    
    /**
     * Computed in audioInit as desiredFrames*frameSize*1000/sampleRate and used as the sleep time
     * when no AudioTrack exists.
     */
    private static long buf_duration = 0;
    
    private Notification mNotification = null;
    private PendingIntent mNotifyPendingItent = null;
    private NotificationManager mNotificationMgr = null;
	
	/**
	 * classInitNative needs the native libraries already loaded, which createInstance checks
	 * before it calls this constructor.
	 */
	public libMediaPlay(Context context) {     
        mContext = context;
        classInitNative();
	}
	
	public void cancelConvert() {
        mCancelled = true;
    }
	
	/**
	 * The mp3, extra and ffmpeg libraries load by absolute path in that order, then the main one
	 * by library name; any UnsatisfiedLinkError leaves the flag false and makes the method return
	 * false.
	 */
	private static boolean checkCPUandLoadLibraries(String ffmpegLibPath,
			String mp3LibPath, String mainLibPath, String extralibPath) {
		boolean bRet = true;
		if (!mNdkLibLoaded) {
			try {
                System.load(mp3LibPath);
                System.load(extralibPath);
                System.load(ffmpegLibPath);
                System.loadLibrary(mainLibPath);
                mNdkLibLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                mNdkLibLoaded = false;
            }
			bRet = mNdkLibLoaded;
		}
		return bRet;
	}

	public static void createInstance(Context ctx, String ffmpegLibPath,
			String mp3LibPath, String mainLibPath, String extralibPath) {
		if (null == mThis) {
			// On load failure mThis stays null, so getInstance and every caller relying on it see
			// no player.
			if (!checkCPUandLoadLibraries(ffmpegLibPath, mp3LibPath, mainLibPath, extralibPath)) {
				return;
			}
			// Create instance if not created yet
			mThis = new libMediaPlay(ctx);
			// The handler is bound to the main looper, so retry and toast runnables run on the UI
			// thread.
			mThis.mHandler = new Handler(ctx.getMainLooper());
		}
	}
	
	public static libMediaPlay getInstance() {
		return mThis;
	}
	
	/*@
	  render the current decoded frame into the bitmap
	 */
	public int doRenderFrame(Bitmap bitmap) {
		return RenderFrame(bitmap);
	}
    
	public void setUserPause(boolean bPaused) {
		mUserPaused = bPaused;
	}
	public boolean isUserPaused() {
		return mUserPaused;
	}
	
	
	/*@
     * start native decoding and playback of the given input
     */
	public void doPlayDecode(String sInputPath) { 
		// A file: prefix is stripped only for the local existence check; PlayDecode still receives
		// the original sInputPath, prefix included.
		String sRealFilePath = "";
		if(sInputPath.startsWith("file:")) {
			sRealFilePath = sInputPath.replace("file:", "");
			File file = new File(sRealFilePath);
			if (file.exists()) {
				file.isFile();
			}
		} 
		PlayDecode(sInputPath, "");
	}
    public int doGetMediaInfo(String stVidPath) {
    	return GetMediaInfo(stVidPath);
    }
    public int doGetPreviewFrame(String stVidPath, Bitmap bitmap) {
    	return GetPreviewFrame(stVidPath, bitmap);
    }
    public int testOpen(String stVidUrl) {
    	return TestOpen(stVidUrl);
    }
    /**
     * nPlayPos is a percent; for a stream with duration 300, a seek to 40 gives 40*300/100 = 120,
     * which is stored and saved in OnlinePlayer.
     */
    public void doPlaySeek(int nPlayPos) {
    	PlaySeek(nPlayPos);
    	if (isOnlineStreamUrl() && mVideoDuration > 0) {
    		mCurrVideoPos = nPlayPos*mVideoDuration/100;
    		OnlinePlayer.setSavedVideoPos(mCurrVideoPos);
    	}
    }
    public void doPlayPause(int nPlayPos) {
    	PlayPause(nPlayPos);
    }
    public void doPlayStop() {
    	// Setting the quit flag before PlayStop makes the decode thread take its final-stop branch
    	// instead of retrying, and ends the render loop.
    	mQuitPlay = true;
    	PlayStop();
    	resetOnlineStreamingCheck();
    }
    /**
     * Only positive sizes, durations and progress, and non-empty titles, overwrite stored values,
     * so -1 or 0 keeps the previous ones; a positive size starts the render thread or refreshes
     * its reported size. Always returns null.
     */
    public static Object onVideoStatus(int status, String videoTitle, 
    		int videoWidth, int videoHeight, int videoDuration, int nProgress) {
        if (videoWidth > 0 && videoHeight > 0) {
        	mThis.mVideoWidth = videoWidth;
        	mThis.mVideoHeight = videoHeight;
        	mThis.startVideoThread();
        }
        if (videoDuration > 0) {
        	mThis.mVideoDuration = videoDuration;
        }
        if (videoTitle != null && videoTitle.length() > 0) {
        	mThis.mVideoTitle = videoTitle;
        }
        if (nProgress > 0) {
        	mThis.mCurrentProgress = nProgress;
        }
        // Buffering or playing clears the retry count, so up to mPrefMaxRetry retries are allowed
        // again after each recovery; playing also marks the stream as having worked, which retries
        // require.
        if (status == VIDEO_STATUS_BUFFERING) {
        	mThis.mOpenStreamErrorCount = 0;
        } else if (status == VIDEO_STATUS_PLAYING) {
        	mThis.mIsPlayingReported = true;
        	mThis.mOpenStreamErrorCount = 0;
        } else if (status == VIDEO_STATUS_STREAMING_ERROR) {
        	mThis.mPreStreamingError = true;
        }
        mThis.mCurrentVideoStatus = status;
        // For stream URLs the stop is held back because the decode thread decides between a retry
        // and a final stop, which it reports itself.
        if (status == VIDEO_STATUS_STOPED) {
        	if (!mThis.isOnlineStreamUrl()) {
        		OnlinePlayer.onVideoStatus(status, videoTitle, videoWidth, 
            		videoHeight, videoDuration, nProgress);
        	}
        } else if (status != VIDEO_STATUS_STREAMING_ERROR) {
        	OnlinePlayer.onVideoStatus(status, videoTitle, videoWidth, 
        			videoHeight, videoDuration, nProgress);
        }
        if (status == VIDEO_STATUS_PLAY_PROGRESS && nProgress > 0) {
        	mThis.mCurrVideoPos = nProgress;
        }
        return null;
    }
    
    public int GetCurrenPlayStatus() { return mCurrentVideoStatus; }
    
    public int GetVideoHeight() { return mVideoHeight; }
    public int GetVideoWidth() { return mVideoWidth; }
    public int GetPlayDuration() { return mVideoDuration; }
    public String GetTitle() { return mVideoTitle; }
    public int GetCurrentProgress() { return mCurrentProgress; }
    public void SetTitle(String videoTitle) { 
    	mVideoTitle = videoTitle;
        
    }
    
    /* The audio callback. */
    public static Object audioInit(int sampleRate, boolean is16Bit, boolean isStereo, int desiredFrames) { 
        // Example: stereo 16-bit gives frameSize 2*2 = 4 bytes; a 7000-byte minimum becomes
        // (7000+3)/4 = 1750 frames, so the track buffer never falls below the platform minimum.
        int channelConfig = isStereo ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int audioFormat = is16Bit ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
        int frameSize = (isStereo ? 2 : 1) * (is16Bit ? 2 : 1);

        desiredFrames = Math.max(desiredFrames, (AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat) + frameSize - 1) / frameSize);

        // If the constructor throws, mAudioTrack keeps its prior value, and the write methods
        // sleep instead of writing when it is null.
        try {
        	mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
            	channelConfig, audioFormat, desiredFrames * frameSize, AudioTrack.MODE_STREAM);
        }catch (IllegalArgumentException eArg) {
        	eArg.printStackTrace();
        }
        
        if(is16Bit) {
        	// Buffer length counts samples, frames times channels: 1750 stereo frames give 3500
        	// shorts; the caller fills this returned array.
        	audioBuffer =  new short[desiredFrames * (isStereo ? 2 : 1)];
        }else {
        	audioBuffer = new byte[desiredFrames * (isStereo ? 2 : 1)];
        }
        // With 1750 frames, frameSize 4 and 44100 Hz this is 1750*4*1000/44100 = 158 in integer
        // division.
        buf_duration = desiredFrames*frameSize*1000/sampleRate;
        audioStartThread();
        return audioBuffer;
        }

    public static void audioStartThread() {
        // The thread starts the track, if any, and then runs nativeRunAudioThread on itself, so
        // native audio production happens off the caller's thread.
        mAudioThread = new Thread(new Runnable() {
                public void run() {
                    if(mAudioTrack != null) {
                    	mAudioTrack.play();
                    }
                    nativeRunAudioThread();
                }
            });

        mAudioThread.start();
    }

    public static void audioWriteShortBuffer(short[] buffer) {
        int i = 0;

        if(mAudioTrack != null) {
        while (i < buffer.length) {
            // write returns the count accepted: positive advances the offset, zero sleeps 1 ms and
            // retries, negative abandons the rest of the buffer.
            int result = mAudioTrack.write(buffer, i, buffer.length - i);
            if (result > 0) {
                i += result;
            } else if (result == 0) {
                try {
                    Thread.sleep(1);
                } catch(InterruptedException e) {
                }
            } else {
                return;
            }
            }
        } else {
        	// no audio track: wait roughly one buffer's playing time
        	try {
                Thread.sleep(buf_duration);
            } catch(InterruptedException e) {
            	e.printStackTrace();
            }
        }
    }

    public static void audioWriteByteBuffer(byte[] buffer) {
        int i = 0;
        // No track: the buffer is dropped after its playing time, as audioWriteShortBuffer does.
        if(mAudioTrack == null) {
        	try {
                Thread.sleep(buf_duration);
            } catch(InterruptedException e) {
            }
        	return;
        }
		while (i < buffer.length) {
		    int result = mAudioTrack.write(buffer, i, buffer.length - i);
		    if (result > 0) {
		        i += result;
		    } else if (result == 0) {
		        try {
		            Thread.sleep(1);
		        } catch(InterruptedException e) {
		        }
		    } else {
		        return;
		    }
		}
    }
    
    /**
     * Returns 1 only when the state actually changed: pausing a playing track with flag 1, or
     * resuming a paused track with any other flag; stopped tracks, repeated requests and a missing
     * track return 0.
     */
    public static int audioPause(int bPauseFlag)
    {
    	int nRet = 0;
    	if(mAudioTrack != null)
    	{
	    	if (1 == bPauseFlag)
	    	{
	    		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) 
	    		{
	    			nRet = 0;
	    		}
	    		else if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) 
	    		{
	    			nRet = 0;
	    		}
	    		else
	    		{
	    			mAudioTrack.pause();
	    			nRet = 1;
	    		}
	    	}
	    	else
	    	{
	    		if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) 
	    		{
	    			nRet = 0;
	    		}
	    		else if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) 
	    		{
	    			mAudioTrack.play();
	    			nRet = 1;
	    		}
	    		else
	    		{
	    			nRet = 0;
	    		}
	    	}
    	}
    	return nRet;
    }

    /**
     * Stop, then release, then null, so the write methods fall back to sleeping and audioPause
     * returns 0.
     */
    public static void audioQuit()
    {
        if (mAudioTrack != null)
        {
        	mAudioTrack.stop(); 
        	mAudioTrack.release();
        	mAudioTrack = null;
        }
    }
    
    /**
     * stop and flush drop queued audio, then play restarts the track empty; nothing happens
     * without a track.
     */
    public static void flashAudio() {
        if (mAudioTrack != null)
        {
            mAudioTrack.stop();
            mAudioTrack.flush();
            mAudioTrack.play();
        }

    }
            
    /**
     * Forwards media details to MainActivity and always returns 0.
     */
    public static int onReportMediaInfo(String video_path, int channelSum, int channelIndex, long duration) {
        MainActivity.onReportMediaInfo(video_path, channelSum, channelIndex, duration);
		return 0;
	}
    
    public static int TestCallBack(int data) {
        return data;
    }
    
    public boolean startPlay(String mediaUrl) {
    	if (getInstance() != null) {
    		// Only one decode thread may run; a second call while it is alive returns false and
    		// changes nothing.
    		if (mDecodeThread != null && mDecodeThread.isAlive()) {
    			return false;
    		}
    		mVideoWidth = 0;
    		mVideoHeight = 0;
    		mVideoTitle = "";
    		mVideoDuration = 0;
    		mCurrentVideoStatus = VIDEO_STATUS_STOPED;
    		mMediaUrl = mediaUrl;
			mQuitPlay = false;
			mDecodeThread = new Thread("mDecodeThread") {
				@Override
				public void run() {
					int nCount = 0;
					// Waits up to 10 x 50 ms = 500 ms for OnlinePlayer to exist, then decodes
					// anyway.
					while (OnlinePlayer.getInstance() == null) {
						if (nCount++ < 10) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						else {
							break;
						}
					}
					if (libMediaPlay.getInstance() != null) {
						doPlayDecode(mMediaUrl);
					}
					// After doPlayDecode returns, the media fields are cleared so the next status
					// report starts fresh.
					mVideoWidth = 0;
					mVideoHeight = 0;
					mVideoTitle = "";
					mVideoDuration = 0;
					mCurrentProgress = 0;
					mCurrentVideoStatus = VIDEO_STATUS_STOPED;
					// checkForRestartOnlineStreaming returns true both when it schedules a retry
					// and when it already reported the stop, so this branch handles a user stop or
					// an ordinary end without a stream error.
					if (mQuitPlay || !checkForRestartOnlineStreaming()) {
						resetOnlineStreamingCheck();
						// The render loop is told to quit before its bitmap is freed.
						mQuitPlay = true;
						if (mBitmap != null) {
							mBitmap.recycle();
							mBitmap = null;
						}
						OnlinePlayer.onVideoStatus(VIDEO_STATUS_STOPED, 
								"", -1, -1, -1, -1);
					}
				}
			};
			mDecodeThread.start();
			return true;
    	}
    	return false;
    }

    /**
     * An already running render thread is not restarted; only the new size is passed to
     * OnlinePlayer.
     */
    private void startVideoThread() {
    	if (mVideoThread != null && mVideoThread.isAlive()) {
    		if (OnlinePlayer.getInstance() != null) {
    			OnlinePlayer.getInstance().updateVideoSize(mVideoWidth, mVideoHeight);
			}
    		return;
    	}
    	mVideoThread = new Thread("mVideoThread") {
    		@Override
    		public void run() {
    			// The size is checked again because the thread reads the fields when it runs,
    			// after startPlay or the decode thread may have zeroed them.
    			if (mVideoWidth <= 0 || mVideoHeight <= 0) {
    				return;
    			}
    			if (OnlinePlayer.getInstance() != null) {
    				OnlinePlayer.getInstance().updateVideoSize(mVideoWidth, mVideoHeight);
    			}
        		if (mBitmap == null) {
					mBitmap = Bitmap.createBitmap(mVideoWidth, 
							mVideoHeight, Bitmap.Config.RGB_565);
				}
    			// The loop calls RenderFrame without pausing and shows the bitmap only for a
    			// positive result while quit is not yet requested.
    			while (!mQuitPlay) {
    				int nRet = libMediaPlay.getInstance().doRenderFrame(mBitmap);
    				if (nRet > 0) {
    					if (!mQuitPlay) {
	    					if (OnlinePlayer.getInstance() != null) {
	    						OnlinePlayer.getInstance().displayImage(mBitmap);
	    					}
    					}
    					else {
    						break;
    					}
    				}
    			}
    		}
    	};
    	mVideoThread.start();
    }
    
    public boolean isOnlineStreamUrl() {
    	if (mMediaUrl != null && 
    			(mMediaUrl.startsWith("http:") || mMediaUrl.startsWith("mms:") 
    					|| mMediaUrl.startsWith("mmsh:") 
    						|| mMediaUrl.startsWith("mmst:") 
    						|| mMediaUrl.startsWith("rtsp:"))) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Clears all retry state and cancels any pending retry, so a stopped stream cannot restart
     * later.
     */
    private void resetOnlineStreamingCheck() {
    	mIsPlayingReported = false;
    	mPreStreamingError = false;
    	mOpenStreamErrorCount = 0;
    	if (mHandler != null) {
    		mHandler.removeCallbacks(mRetryStreamPlayRunnable);
    	}
    }
    
    /**
     * Example: stream, error flagged, playing was reported, count 2 < 5: count becomes 3 and a
     * retry is posted for 500 ms later. If playing was never reported or the count reached 5, a
     * toast and a stop are reported instead. Without a flagged error on a stream URL it returns
     * false.
     */
    private boolean checkForRestartOnlineStreaming() {
    	if (isOnlineStreamUrl()) {
    		if (mPreStreamingError) {
				if (mIsPlayingReported && mOpenStreamErrorCount < mPrefMaxRetry) {
					mPreStreamingError = false;
					mOpenStreamErrorCount++;
					mCurrentVideoStatus = VIDEO_STATUS_STOPED;
					if (mHandler != null) {
						mHandler.postDelayed(mRetryStreamPlayRunnable, 500);
					}
					return true;
				}
				else {
					if (mHandler != null) {
						mHandler.post(mStreamErrorTipRunnable);
					}
					resetOnlineStreamingCheck();
					// The render loop is told to quit before its bitmap is freed.
					mQuitPlay = true;
					if (mBitmap != null) {
						mBitmap.recycle();
						mBitmap = null;
					}
					OnlinePlayer.onVideoStatus(VIDEO_STATUS_STOPED, 
							"", -1, -1, -1, -1);
				}
				mPreStreamingError = false;
				return true;
			}
    	}
    	return false;
    }
    
    /**
     * The notification, its intent and the manager are created on first enable and reused; each
     * enable refreshes the title from GetTitle, and disable cancels the notification by its fixed
     * id.
     */
    public void showRunningNotification(boolean bEnable) {
        if (null != mThis && null != mContext) {
	        if (bEnable)
	        {
	            if(null == mNotification) 
	            {
	                // The ongoing and no-clear flags keep the entry in the panel until it is
	                // cancelled by its id.
	                mNotification = new Notification(R.drawable.status_icon, mContext.getString(R.string.app_name), System.currentTimeMillis());
	                mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
	                mNotification.flags |= Notification.FLAG_NO_CLEAR;
	                mNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
	            }
	            if (null == mNotifyPendingItent) {
	                Intent notifyIntent = new Intent(mContext, OnlinePlayer.class);
	
	                notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	                mNotifyPendingItent = PendingIntent.getActivity(
	                		mContext
	                        , 0
	                        , notifyIntent
	                        , PendingIntent.FLAG_UPDATE_CURRENT
	                        );
	            }
	            if (null == mNotificationMgr) {
		            mNotificationMgr = (NotificationManager) 
		            	mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
	            }
	            // set the info for the views that show in the notification panel.
	            mNotification.setLatestEventInfo(
	            		mContext
	                        , mContext.getString(R.string.app_name)
	                        , GetTitle()
	                        , mNotifyPendingItent
	                        );
	            mNotificationMgr.notify(PLAYER_RUNNING_NOTIFICATION_ID, mNotification);
	        }
	        else 
	        {
	            if (null != mNotificationMgr) {
	                mNotificationMgr.cancel(PLAYER_RUNNING_NOTIFICATION_ID);
	            }
	        }
        }
    }

}

/*
 * A SurfaceView that draws decoded video frames, handed in as bitmaps, and turns touch gestures
 * into player commands. switchScreenMode computes, from the stored surface and video sizes, a
 * destination rectangle on the surface and, in extended mode, a source crop of the frame.
 * renderFrame then scales each frame from one rectangle to the other. surfaceChanged and
 * updateVideoSize refresh those sizes and recompute the layout. Taps and vertical swipes go
 * through a GestureDetector to static OnlinePlayer calls.
 */
package com.TorvoVio.OnlinePlayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// View of mplayer video display

public class PlayerView extends SurfaceView implements SurfaceHolder.Callback {

    public static final int SCREEN_SCALE_ORIG = 1;
    public static final int SCREEN_SCALE_16v9 = 2;
    public static final int SCREEN_SCALE_FULL = 3;
    public static final int SCREEN_SCALE_4v3 = 4;
    public static final int SCREEN_SCALE_EXT = 5;
    private static String TAG = "PlayerView";
    /**
     * Set by every constructor call, so getInstance returns the last PlayerView built, or null
     * before any exists.
     */
    static PlayerView mThis = null;
    Context mContext = null;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Where frames land on the surface. A null mDisplaySrcRect means the whole frame is drawn.
     */
    private Rect mDisplayDestRect = new Rect();
    private Rect mDisplaySrcRect = null;
    /*
     * mScreenScaleMode possible values:
     * 1: keep original resolution
     * 2: scale to full screen and keep 16/9 aspect ratio
     * 3: scale to full screen
     * 4: scale to full screen 4/3
     * 5: scale to extended 16/9 from an original 4/3 video
     */
    private int mScreenScaleMode = SCREEN_SCALE_ORIG;
    /**
     * Number of upcoming frames that first paint the surface black; renderFrame counts it down.
     */
    private int mNeedCleanCanvas = 0;
    private int mScreenWidth;
    private int mScreenHeight;
    GestureDetector gestureDetector = null;
    /**
     * While true, vertical swipes are ignored. Taps do not check this flag.
     */
    private boolean mScreenLocked = false;

    public PlayerView(Context context, String ffmpegLib, String mplayLib) {
        super(context);
        this.mContext = context;
        mThis = this;

        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        gestureDetector = new GestureDetector(this.new MainScreenGestureListener());
    }

    public static PlayerView getInstance() {
        return mThis;
    }

    public int getScreenScaleMode() {
        return mScreenScaleMode;
    }

    public void switchScreenMode(int screenMode) {
        mScreenScaleMode = screenMode;
        // After a mode change, the area outside the new destination rectangle still holds old
        // pixels. The next two frames paint black first to clear them.
        mNeedCleanCanvas = 2; // Clean the canvas on the next two frames
        switch (screenMode) {
            case SCREEN_SCALE_ORIG:
            case SCREEN_SCALE_16v9:
            case SCREEN_SCALE_4v3:
            case SCREEN_SCALE_EXT:
                // Target aspect ratio as width:height. ORIG uses the video's own size, so while
                // that size is still 0 the rectangles are left unchanged.
                int clientWidth = 0, clientHeight = 0;
                if (screenMode == SCREEN_SCALE_16v9 || screenMode == SCREEN_SCALE_EXT) {
                    clientWidth = 16;
                    clientHeight = 9;
                } else if (screenMode == SCREEN_SCALE_4v3) {
                    clientWidth = 4;
                    clientHeight = 3;
                } else if (screenMode == SCREEN_SCALE_ORIG) {
                    clientWidth = mVideoWidth;
                    clientHeight = mVideoHeight;
                }
                if (clientWidth == 0 || clientHeight == 0) {
                    break;
                }
                // Compares the screen and target ratios by cross-multiplying, which avoids
                // fractions. A relatively wider screen keeps full height with bars left and right:
                // 1920x1080 in 4:3 gives 5760 > 4320 and spaceWidth = 1920 - 1440 = 480, so x runs
                // from 240 to 1680.
                if (mScreenWidth * clientHeight > mScreenHeight * clientWidth) {
                    int spaceWidth = mScreenWidth - mScreenHeight * clientWidth / clientHeight;
                    mDisplayDestRect.left = spaceWidth / 2;
                    mDisplayDestRect.top = 0;
                    mDisplayDestRect.right = mScreenWidth - spaceWidth / 2;
                    mDisplayDestRect.bottom = mScreenHeight;
                } else {
                    // A taller or equal screen keeps full width with bars top and bottom. For
                    // 1080x1920 in 16:9, spaceHeight = 1920 - 9720/16 = 1920 - 607 = 1313 with
                    // integer division, giving top 656 and bottom 1264.
                    int spaceHeight = mScreenHeight - mScreenWidth * clientHeight / clientWidth;
                    mDisplayDestRect.left = 0;
                    mDisplayDestRect.top = spaceHeight / 2;
                    mDisplayDestRect.right = mScreenWidth;
                    mDisplayDestRect.bottom = mScreenHeight - spaceHeight / 2;
                }

                // Set source rectangle
                if (screenMode == SCREEN_SCALE_EXT) {
                    if (mVideoWidth * 3 == mVideoHeight * 4) {
                        // Example: 640x480 passes the 4:3 test (1920 == 1920). spaceHeight = 480 -
                        // 360 = 120, so frame rows 60 to 420 are kept.
                        int spaceHeight = mVideoHeight - mVideoWidth * 9 / 16;
                        mDisplaySrcRect = new Rect();
                        mDisplaySrcRect.left = 0;
                        mDisplaySrcRect.top = spaceHeight / 2;
                        mDisplaySrcRect.right = mVideoWidth;
                        mDisplaySrcRect.bottom = mVideoHeight - spaceHeight / 2;
                    } else {
                        mDisplaySrcRect = null;
                    }
                } else {
                    mDisplaySrcRect = null;
                }
                break;
            case SCREEN_SCALE_FULL:
                // Stretches the whole frame to the whole surface without keeping the aspect ratio.
                mDisplaySrcRect = null;
                mDisplayDestRect.left = 0;
                mDisplayDestRect.top = 0;
                mDisplayDestRect.right = mScreenWidth;
                mDisplayDestRect.bottom = mScreenHeight;
                break;
            default:
                break;
        }
    }

    /**
     * A null bitmap is ignored. lockCanvas returns null when the surface is not ready, and then
     * the frame is dropped. The finally block posts the canvas only when one was locked, so it is
     * released even if drawing throws.
     */
    public void renderFrame(Bitmap imageBmp) {
        Canvas canvas = null;
        if (imageBmp != null) {
            try {
                canvas = getHolder().lockCanvas(null);
                if (canvas != null) {
                    synchronized (getHolder()) {
                        if (mNeedCleanCanvas > 0) {
                            mNeedCleanCanvas--;
                            canvas.drawColor(Color.BLACK);
                        }
                        // Scales the source part of the bitmap (all of it when the source
                        // rectangle is null) into the destination rectangle, using a default
                        // Paint.
                        canvas.drawBitmap(imageBmp, mDisplaySrcRect, mDisplayDestRect, null);
                    }
                }
            } finally {
                if (canvas != null) {
                    getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Map the Android pixel format to the SDL pixel format value
        int sdlFormat = 0x85151002; // RGB_565 value by default
        // Maps the surface's Android pixel format to an SDL format constant for libMediaPlay. A_8,
        // LA_88, L_8 and unknown formats keep the default, and unknown ones are logged.
        switch (format) {
            case PixelFormat.A_8:
                break;
            case PixelFormat.LA_88:
                break;
            case PixelFormat.L_8:
                break;
            case PixelFormat.RGBA_4444:
                sdlFormat = 0x85421002;
                break;
            case PixelFormat.RGBA_5551:
                sdlFormat = 0x85441002;
                break;
            case PixelFormat.RGBA_8888:
                Log.d("SDL", "pixel format RGBA_8888");
                sdlFormat = 0x86462004;
                break;
            case PixelFormat.RGBX_8888:
                sdlFormat = 0x86262004;
                break;
            case PixelFormat.RGB_332:
                sdlFormat = 0x84110801;
                break;
            case PixelFormat.RGB_565:
                sdlFormat = 0x85151002;
                break;
            case PixelFormat.RGB_888:
                sdlFormat = 0x86161804;
                break;
            default:
                Log.d("SDL", "pixel format unknown " + format);
                break;
        }

        // Stored before any layout work, since switchScreenMode and onScroll both read the surface
        // size.
        mScreenWidth = width;
        mScreenHeight = height;

        if (libMediaPlay.getInstance() != null) {
            // The new size and format reach libMediaPlay.onNativeResize only once a libMediaPlay
            // instance exists.
            libMediaPlay.onNativeResize(width, height, sdlFormat);
        }

        if (libMediaPlay.getInstance() != null) {
            // If video stream is started, update size here in case surfaceChanged event fires
            // after updateVideoSize() method is called.
            mVideoWidth = libMediaPlay.getInstance().GetVideoWidth();
            mVideoHeight = libMediaPlay.getInstance().GetVideoHeight();
            // Zero sizes mean no video size is known yet, so the layout waits for updateVideoSize.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                switchScreenMode(mScreenScaleMode);
                // Imediately update last displayed frame and display here
                if (libMediaPlay.mBitmap != null) {
                    // Redraws the last frame right away, so the resized surface is not left blank
                    // until the next frame arrives.
                    renderFrame(libMediaPlay.mBitmap);
                }
            }
        }
    }

    /**
     * Recomputes the layout for the new video size in the current mode, against the last surface
     * size surfaceChanged stored.
     */
    public void updateVideoSize(int videoWidth, int videHeight) {
        mVideoWidth = videoWidth;
        mVideoHeight = videHeight;
        switchScreenMode(mScreenScaleMode);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return gestureDetector.onTouchEvent(me);
    }

    /**
     * SimpleOnGestureListener for main screen
     * Used to detect taps and vertical scrolls
     */
    class MainScreenGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_MIN_DISTANCE = 50;
        private static final int SWIPE_MAX_OFF_PATH = 200;
        private static final int SWIPE_THRESHOLD_VELOCITY = 50;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the touch sequence, so later move and up events reach the
            // detector and taps and scrolls are reported.
            return true;
        }

        /**
         * Encapsulate play/pause feature as an event handler
         *
         * @return true
         **/
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            OnlinePlayer.onTouch();
            return true;
        }

        @Override
        /**
         * On screen scroll event callback:
         * right half controls the volume, left half the brightness
         * @return true if scroll event is handled
         */
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mScreenLocked) {
                return false;
            }
            if ((e1 == null) || (e2 == null)) {
                return false;
            }
            // A drag that drifts more than 200 pixels sideways from its start is ignored.
            if (Math.abs(e1.getX() - e2.getX()) > SWIPE_MAX_OFF_PATH) {
                return false;
            }
            boolean retVal = false;
            // Both points must lie in the same half of the screen. A drag that crosses the middle,
            // or starts or ends exactly on it, changes nothing.
            if (e1.getX() > mScreenWidth / 2 && e2.getX() > mScreenWidth / 2) {
                // Volume +
                if (distanceY > 0) {
                    OnlinePlayer.onIncVolume();
                    retVal = true;
                } // Volume -
                else if (distanceY < 0) {
                    OnlinePlayer.onDecVolume();
                    retVal = true;
                }
            }
            else if (e1.getX() < mScreenWidth / 2 && e2.getX() < mScreenWidth / 2) {
                // Brightness +
                if (distanceY > 0) {
                    OnlinePlayer.onIncBrightness();
                    retVal = true;
                }// Brightness -
                else if(distanceY < 0) {
                    OnlinePlayer.onDecBrightness();
                    retVal = true;
                }
            }
            return retVal;
        }
    }
}

/*
 * Holds one media file entry for the file list: an id, name, path, size, duration, video
 * dimensions and one preview bitmap, set in the public constructor. Besides the getters for name,
 * path and preview, getDesc builds the row's summary text from the size, duration and dimensions.
 */
package com.TorvoVio.OnlinePlayer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.TorvoVio.OnlinePlayer.util.MyUtils;

public final class MediaItem implements Parcelable, Comparable<MediaItem>
{
    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>()
    {
        public MediaItem createFromParcel(Parcel in)
        {
            return new MediaItem(in);
        }

        public MediaItem[] newArray(int size)
        {
            return new MediaItem[size];
        }
    };
    
	private final long id;
	private String mediaName;
	private String mediaPath;
	private long mediaSize;
	private long mediaDuration;
	private Bitmap mBitmapPreview = null;
    private int videoWidth, videoHeight;

    public MediaItem(long id, String name, String path, long size , long duration,int videoWidth, int videoHeight, Bitmap previewBitmap)
    {
		this.id = id;
		mediaName = name;
		mediaPath = path;
		mediaSize = size;
		mediaDuration = duration;
		this.videoWidth = videoWidth;   
        this.videoHeight = videoHeight;
        mBitmapPreview = previewBitmap;
	}

	private MediaItem(Parcel in)
	{
		this.id = in.readLong();
	}

	public String getName()
	{
		return mediaName;
	}
	
	public String getPath()
	{
		return mediaPath;
	}
	
	public Bitmap  getPreviewBitmap()
	{
		return mBitmapPreview;
	}
	
	/**
	 * Always starts with the size text, then adds tab-separated parts only when they are known.
	 * Duration is taken as milliseconds and divided by 1000 for secondsToHMS, e.g. 90500 passes 90
	 * seconds. Dimensions appear only when both are positive, e.g. 1280 and 720 append
	 * "\t1280x720", while a width of 0 skips them.
	 */
	public String  getDesc()
	{
		String desc = MyUtils.fileSizeToString(mediaSize);
		if ( mediaDuration > 0 )
		{
			desc += "\t" + MyUtils.secondsToHMS(mediaDuration/1000,true,false);
		}
		if ( videoWidth > 0 && videoHeight > 0 )
		{
			desc += "\t" + videoWidth + "x" + videoHeight;
		}
		return desc;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
	}

	@Override
    public int compareTo(MediaItem another) 
	{
	   return 0;
    }

}

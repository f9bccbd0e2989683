/*
 * Holds one folder entry for the folder list: an id, name, path, size, duration, video dimensions
 * and a list of preview bitmaps, all set in the public constructor. Only the name, path and
 * preview list are read back through getters. MediaFolderView draws up to four of the previews.
 */
package com.TorvoVio.OnlinePlayer;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public final class MediaFolder implements Parcelable, Comparable<MediaFolder>
{
    public static final Creator<MediaFolder> CREATOR = new Creator<MediaFolder>()
    {
        public MediaFolder createFromParcel(Parcel in)
        {
            return new MediaFolder(in);
        }

        public MediaFolder[] newArray(int size)
        {
            return new MediaFolder[size];
        }
    };
    
	private final long id;
	private String mediaName;
	private String mediaPath;
	private long mediaSize;
	private long mediaDuration;
	/**
	 * Null means the folder has no previews; MediaFolderView then leaves all four preview images
	 * hidden and skips resizing the first one.
	 */
	private List<Bitmap> mBitmapPreviews = null;
    private int videoWidth, videoHeight;
    

    public MediaFolder(long id, String name, String path, long size , long duration,int videoWidth, int videoHeight, List<Bitmap> previewBitmaps)
    {
		this.id = id;
		mediaName = name;
		mediaPath = path;
		mediaSize = size;
		mediaDuration = duration;
		this.videoWidth = videoWidth;   
        this.videoHeight = videoHeight;
        mBitmapPreviews = previewBitmaps;
	}

	private MediaFolder(Parcel in)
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
	
	public List<Bitmap>  getPreviewBitmap()
	{
		return mBitmapPreviews;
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
    public int compareTo(MediaFolder another) 
	{
	   return 0;
    }

}

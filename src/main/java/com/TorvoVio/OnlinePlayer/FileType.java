/*
 * Parcelable value for one file type: its extension, MIME type and subtype, and a decode mode that
 * starts as software decoding. Instances order by extension, and audio or video is told from the
 * MIME type prefix.
 */
package com.TorvoVio.OnlinePlayer;

import android.os.Parcel;
import android.os.Parcelable;

public final class FileType implements Parcelable, Comparable<FileType> {
	
	/**
	 * Decode-mode values; they are plain static fields, not constants.
	 */
	public static int MEDIA_SW_DECODE = 3, MEDIA_HW_DECODE = 2, MEDIA_DEFAULT_DECODE = 1 ;
	
	private String  mExtention;
	private String  mMineType;
	private String  mMineSubtype;
	
	private int mMediaDecodeType = MEDIA_SW_DECODE;

	public static final Parcelable.Creator<FileType> CREATOR = new Parcelable.Creator<FileType>() {
		public FileType createFromParcel(Parcel in) {
			return new FileType(in);
		}

		public FileType[] newArray(int size) {
			return new FileType[size];
		}
	};

	/**
	 * Reads fields in the same order writeToParcel writes them, so the two must change together.
	 */
	private FileType(Parcel in) {
		mExtention = in.readString();
		mMineType = in.readString();
		mMineSubtype = in.readString();
		mMediaDecodeType = in.readInt();
	}

	public FileType(String extention, String mineType, String subType) {
		this.mExtention = extention;
		this.mMineType = mineType;
		this.mMineSubtype = subType;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mExtention);
		dest.writeString(mMineType);
		dest.writeString(mMineSubtype);
		dest.writeInt(mMediaDecodeType);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	
	public String getExtention() {
		return mExtention;
	}

	public String getMineType() {
		return mMineType;
	}

	public String getMineSubtype() {
		return mMineSubtype;
	}

	public int getDecodeType() {
		return mMediaDecodeType;
	}

	public void setExtention(String ext) {
		this.mExtention = ext;
	}

	public void setMineType(String type) {
		this.mMineType = type;
	}
	
	/**
	 * mMineType must not be null; "video/mp4" gives true.
	 */
	public boolean isMediaVideo() {
		return mMineType.startsWith("video");
	}
	
	public boolean isMediaAudio() {
		return mMineType.startsWith("audio");
	}

	/**
	 * Case-sensitive order of extensions; both extensions must be non-null.
	 */
	@Override
	public int compareTo(FileType another) {		
		return mExtention.compareTo(another.getExtention());
	}

}

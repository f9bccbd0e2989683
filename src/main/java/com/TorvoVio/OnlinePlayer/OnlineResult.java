/*
 * An entry in the online browse index: a node at one of four levels, from the top through category
 * and country down to channels. It holds a title, comment, stream URL, country, category and two
 * info strings. It can be written to a Parcel and rebuilt through CREATOR.
 */
package com.TorvoVio.OnlinePlayer;

import android.os.Parcel;
import android.os.Parcelable;

public class OnlineResult implements Parcelable {

	/**
	 * Levels run from 1 to 4; getLevel and getSubLevel return whatever values the public
	 * constructor was given.
	 */
	public static final int LEVEL_TOP = 1;
	public static final int LEVEL_CATEGORY = 2;
	public static final int LEVEL_COUNTRY = 3;
	public static final int LEVEL_CHANNELS = 4;

	private int mLevel = LEVEL_TOP;

	private int mSubLevel = LEVEL_TOP;

	private String title;
	private String comment;
	private String streamUrl;
	private String country;
	private String category;
	private String live_info;
	private String rate_info;

	public OnlineResult(int level, int subLevel, String title, String comment, String streamUrl,
			String country, String category, String live_info, String rate_info) {
		this.mLevel = level;
		this.mSubLevel = subLevel;
		this.title = title;
		this.comment = comment;
		this.streamUrl = streamUrl;
		this.country = country;
		this.category = category;
		this.live_info = live_info;
		this.rate_info = rate_info;
	}

	/**
	 * Reads the seven strings in exactly the order writeToParcel writes them. Any change in order
	 * would put values into the wrong fields.
	 */
	private OnlineResult(Parcel in) {
		title = in.readString();
		comment = in.readString();
		streamUrl = in.readString();
		country = in.readString();
		category = in.readString();		
		live_info = in.readString();
		rate_info = in.readString();
	}

	public String getTitle() {
		return title;
	}

	public String getStreamUrl() {
		return streamUrl;
	}

	public String getComment() {
		return comment;
	}

	public String getCountry() {
		return country;
	}

	public String getCategory() {
		return category;
	}
	public String getLiveInfo() {
		return live_info;
	}
	public String getRateInfo() {
		return rate_info;
	}	
	public int getLevel() {
		return mLevel;
	}

	public int getSubLevel() {
		return mSubLevel;
	}

	@Override
	public String toString() {
		return title;
	}	

	@Override
	public int describeContents() {
		// 0 means the parcel holds no special contents such as file descriptors.
		return 0;
	}

	/**
	 * Write in the out parcel the element we need to save
	 * Don't forget to update the CREATOR accordingly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(comment);
		dest.writeString(streamUrl);
		dest.writeString(country);
		dest.writeString(category);
		dest.writeString(live_info);
		dest.writeString(rate_info);
	}

	/**
	 * Rebuilds results from a Parcel through the private constructor and allocates typed arrays of
	 * them.
	 */
	public static final Parcelable.Creator<OnlineResult> CREATOR = new Parcelable.Creator<OnlineResult>() {	

		@Override
		public OnlineResult createFromParcel(Parcel in) {
			return new OnlineResult(in);
		}

		@Override
		public OnlineResult[] newArray(int size) {
			return new OnlineResult[size];
		}
	};

}

package com.TorvoVio.OnlinePlayer.util;

/**
 * One instance per process, made on the first getInstance call; the activities call it at start.
 */
public class ApiFeatures {
	private static ApiFeatures mInstance = null;

	public static synchronized ApiFeatures getInstance() {
		if (mInstance == null) {
			mInstance = new ApiFeatures();
		}
		return mInstance;
	}
}

/*
 * Answers two device questions from the current configuration and API level: whether the screen is
 * extra-large on Honeycomb or later, and whether the platform is Ice Cream Sandwich or newer.
 */
package com.TorvoVio.OnlinePlayer.util;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

public class UIUtils {
	public static boolean isTablet(Resources res) {
		// The mask isolates the screen-size bits, so a large screen that is not extra-large
		// returns false.
		return (res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE
                && Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.HONEYCOMB;
	}
	
	public static boolean isICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}

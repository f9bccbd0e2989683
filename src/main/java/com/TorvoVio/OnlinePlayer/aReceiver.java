package com.TorvoVio.OnlinePlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Registered by OnlinePlayer for battery changes and time ticks: the battery level goes to
 * updateBatteyInfo as a percent, e.g. level 45 of scale 50 gives "90%", and a tick to
 * updateTimeInfo.
 */
public class aReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		OnlinePlayer player = OnlinePlayer.getInstance();
		if (player == null || intent.getAction() == null) {
			return;
		}
		if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			if (level >= 0 && scale > 0) {
				player.updateBatteyInfo(level * 100 / scale + "%");
			}
		} else if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
			player.updateTimeInfo();
		}
	}
}

/*
 * Declares operations on services, notifications, preference editors, strict mode and handler
 * threads behind one interface, so callers can use them without knowing the implementing class;
 * stopHandlerThread reports its outcome as a boolean.
 */
package com.TorvoVio.OnlinePlayer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.SharedPreferences;
import android.os.HandlerThread;

public interface ApiPlatformAdapter {
	  public void startForeground(Service service, NotificationManager manager,
	          int id, Notification notification);
	  public void stopForeground(Service service, NotificationManager manager,
	          int id);
	  public void applyPreferenceChanges(SharedPreferences.Editor editor);
	  public void enableStrictMode();
	  public boolean stopHandlerThread(HandlerThread thread);
}

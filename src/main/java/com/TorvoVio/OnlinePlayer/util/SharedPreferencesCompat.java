/*
 * Saves preference edits through Editor.apply when the platform provides it and otherwise uses
 * commit. The reflective lookup runs once, at class load.
 */
package com.TorvoVio.OnlinePlayer.util;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SharedPreferencesCompat {

	private static final Method sApplyMethod = findApplyMethod();

	private static Method findApplyMethod() {
		try {
			Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
			return cls.getMethod("apply");
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	public static void apply(SharedPreferences.Editor editor) {
		if (sApplyMethod != null) {
			try {
				// If invoking apply throws, control falls through to commit, so the edits are
				// still written.
				sApplyMethod.invoke(editor);
				return;
			} catch (InvocationTargetException unused) {
			} catch (IllegalAccessException unused) {
			}
		}
		// The boolean returned by commit is discarded, so callers are not told whether the write
		// failed.
		editor.commit();
	}

}

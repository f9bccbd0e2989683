/*
 * Wires behavior into a settings screen whose preferences may live on a PreferenceActivity or on a
 * PreferenceFragment it hosts. initPreference must run first: it loads the default shared
 * preferences and looks up each known key on the activity, falling back to the fragment. It then
 * attaches a shared change listener and several click listeners. The change listener validates the
 * download path and refreshes the theme summary. The click listeners open editor activities or
 * show confirmation dialogs that reset every preference or wipe history. The activity result
 * starts as RESULT_CANCELED and becomes RESULT_OK once any change is attempted.
 */
package com.TorvoVio.OnlinePlayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.TorvoVio.OnlinePlayer.util.MyUtils;

import java.io.File;

public class SettingsHandler {

	private static String TAG = "SettingsHandler";
	PreferenceActivity mParentActivity = null;
	PreferenceFragment mParentFragment = null;
	/**
	 * Stays null until initPreference runs; the reset dialog's OK handler dereferences it.
	 */
	SharedPreferences myPrefs = null;
	
	SettingsHandler(PreferenceActivity parentActivity, PreferenceFragment parentFragment) {
		mParentActivity = parentActivity; 
		mParentFragment = parentFragment;
	}
	
	/**
	 * Shared by the theme and download path preferences, so it branches on the preference key;
	 * other keys fall through and are accepted unchanged.
	 */
	private Preference.OnPreferenceChangeListener mOnPrefChangeListener =
		new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Validate the new value; an invalid one is rejected
				boolean result = true;
				// Set before validation, so even a rejected change reports RESULT_OK, overriding
				// the RESULT_CANCELED set at the end of initPreference.
				mParentActivity.setResult(Activity.RESULT_OK);
				String prefKey = preference.getKey();
				if(prefKey.compareTo("pref_default_download_path_key") == 0) {
					String sPath = newValue.toString();
					boolean bValid = true;
					File file = new File(sPath);
					// An existing path is accepted only if it is a directory; the slash appended
					// below is not used again, because the summary shows newValue.
					if(file.exists()) {
						if(!file.isDirectory()) {
							bValid = false;
							Toast.makeText(mParentActivity, mParentActivity.getString(R.string.path_not_valid), Toast.LENGTH_LONG).show();
						}
						if(!sPath.endsWith("/")) {
							sPath += "/";
						}
					} else {
						// A missing path is created with its parents, e.g. "/sdcard/Movies"
						// becomes "/sdcard/Movies/" before mkdirs; if creation fails, the value is
						// rejected.
						if(!sPath.endsWith("/")) {
							sPath += "/";
						}
						File newDir = new File(sPath);
						if(!newDir.mkdirs()) {
							bValid = false;
							Toast.makeText(mParentActivity, mParentActivity.getString(R.string.path_not_valid), Toast.LENGTH_SHORT).show();
						}
					}
					// Returning false makes the framework keep the old stored value, so the
					// summary is updated only on acceptance and shows the raw input.
					if(bValid == true) {
						preference.setSummary(newValue.toString());
					} else {
						result = false;
					}
				}
				else if(prefKey.compareTo("pref_ui_theme_key") == 0) {
					// Theme values are never rejected; only the summary label is refreshed.
					updateListPrefSummary(preference, newValue.toString(), R.array.pref_ui_theme_entries, R.array.pref_ui_theme_values); 
				}
				return result;
			}
	};
	
	private void confirm2Reset() {
		AlertDialog.Builder confirmDlg = new AlertDialog.Builder(mParentActivity);
		confirmDlg.setTitle(mParentActivity.getString(R.string.reset_settings));
		confirmDlg.setMessage(R.string.confirm_reset_settings);
		confirmDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Removes every key synchronously; summaries already on screen are not refreshed
				// here.
				myPrefs.edit().clear().commit();
			}
			
		});
		confirmDlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
			
		});
		confirmDlg.show();
	}
	
	private void confirm2ClearHistory() {
		AlertDialog.Builder confirmDlg = new AlertDialog.Builder(mParentActivity);
		confirmDlg.setTitle(mParentActivity.getString(R.string.clear_history));
		confirmDlg.setMessage(R.string.confirm_clear_history);
		confirmDlg.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Database rows are deleted only if the adapter opens, but the file deletion below
				// runs either way.
				DbAdapter db = new DbAdapter(mParentActivity);
				if(db.open()) {
					db.deleteAllHistoryItem();
					db.deleteAllLocalHistoryItem();
					db.close();
				}
				// Null when external storage is unavailable. Otherwise the whole app-specific
				// external files root is removed recursively.
				File thumbnailDir = mParentActivity.getExternalFilesDir(null);
				if(thumbnailDir != null) {
					// delete all thumbnails
					MyUtils.DeleteRecursive(thumbnailDir.getAbsolutePath());
				}
			}
			
		});
		confirmDlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
			
		});
		confirmDlg.show();
	}
	
	public void initPreference() {
		myPrefs = PreferenceManager.getDefaultSharedPreferences(mParentActivity);
		
		// Each lookup tries the activity first and then the fragment; a preference found in
		// neither is left without a listener.
		Preference prefTheme = mParentActivity.findPreference("pref_ui_theme_key");
		if(null == prefTheme && mParentFragment != null)
			prefTheme = mParentFragment.findPreference("pref_ui_theme_key");
		if (prefTheme != null) {
			prefTheme.setOnPreferenceChangeListener(mOnPrefChangeListener);

			// Shows the stored theme's label at startup, using "1" when nothing is stored yet.
			updateListPrefSummary(prefTheme, myPrefs.getString("pref_ui_theme_key", "1"),
					R.array.pref_ui_theme_entries, R.array.pref_ui_theme_values);
		}

		Preference prefDownloadPath = mParentActivity.findPreference("pref_default_download_path_key");
		if(null == prefDownloadPath && mParentFragment != null)
			prefDownloadPath = mParentFragment.findPreference("pref_default_download_path_key");
		if (prefDownloadPath != null) {
			prefDownloadPath.setOnPreferenceChangeListener(mOnPrefChangeListener);
		}

		Preference prefScanFolder = mParentActivity.findPreference("pref_scan_folder_list");
		if(null == prefScanFolder && mParentFragment != null)
			prefScanFolder = mParentFragment.findPreference("pref_scan_folder_list");
		if(prefScanFolder != null) {
	        prefScanFolder.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
	            @Override
				public boolean onPreferenceClick(Preference preference) {

		            Intent editIntent = new Intent();
		            editIntent.setClass(mParentActivity, EditVideoFoldersActivity.class);
		            mParentActivity.startActivity(editIntent);
					// Returning true marks the click as handled.
					return true;
	            }
	        });
		}
		
		Preference prefScanExtensions = mParentActivity.findPreference("pref_scan_extention_list");
		if(null == prefScanExtensions && mParentFragment != null)
			prefScanExtensions = mParentFragment.findPreference("pref_scan_extention_list");
		if(null != prefScanExtensions) {
			prefScanExtensions.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Intent editIntent = new Intent();
					editIntent.setClass(mParentActivity, EditMediaTypeActivity.class);
					mParentActivity.startActivity(editIntent);
					return true;
				}
			});
		}
		
		Preference prefResetSettings = mParentActivity.findPreference("pref_reset_all_preferences");
		if(null == prefResetSettings && mParentFragment != null)
			prefResetSettings = mParentFragment.findPreference("pref_reset_all_preferences");
		if(prefResetSettings != null) {
			prefResetSettings.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
	            @Override
				public boolean onPreferenceClick(Preference preference) {
	            	confirm2Reset();
					return true;
	            }
	        });
		}
		 
		Preference prefClearHistory = mParentActivity.findPreference("pref_clear_history");
		if(null == prefClearHistory && mParentFragment != null)
			prefClearHistory = mParentFragment.findPreference("pref_clear_history");
		if(prefClearHistory != null) {
			prefClearHistory.setOnPreferenceClickListener( new Preference.OnPreferenceClickListener() {
	            @Override
				public boolean onPreferenceClick(Preference preference) {
	            	confirm2ClearHistory();
					return true;
	            }
	        });
		}

		// Runs last, so the caller sees RESULT_CANCELED unless the change listener later sets
		// RESULT_OK.
		mParentActivity.setResult(Activity.RESULT_CANCELED);
	}
	
	/**
	 * Finds the index of prefValue in the values array and shows the entry at that same index. For
	 * example, values {"0","1"} and entries {"A","B"} with prefValue "1" give summary "B". If
	 * nothing matches, the summary is left unchanged. The values array must be at least as long as
	 * the entries array.
	 */
	private void updateListPrefSummary(Preference prefCtrl, String prefValue, int entriesId, int valuesId) {
		String[] prefValues = mParentActivity.getResources().getStringArray(valuesId);
		String[] prefEntries = mParentActivity.getResources().getStringArray(entriesId);
        for (int i = 0; i < prefEntries.length; i++) {
        	if (prefValues[i].equals(prefValue)) {
        		prefCtrl.setSummary(prefEntries[i]);
        		break;
        	}
        }
	}
}

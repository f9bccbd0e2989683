/*
 * Settings screen. It picks a Sherlock theme from MainActivity's theme value before
 * super.onCreate, enables Up in the action bar, and loads R.xml.preferences before
 * SettingsHandler.initPreference runs. Up closes the screen.
 */
package com.TorvoVio.OnlinePlayer;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class SettingsActivity extends SherlockPreferenceActivity {

    private static String TAG = "SettingsActivity";
	SettingsHandler mSettingHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setTheme(R.style.Theme_Sherlock);
        // Without a MainActivity instance, or with a theme value outside the three constants, the
        // Theme_Sherlock set just above stays.
        if (MainActivity.getInstance() != null) {
            if (MainActivity.getInstance().mPrefTheme == MainActivity.THEME_DEFAULT) {
            	setTheme(R.style.Theme_Sherlock);
            } else if (MainActivity.getInstance().mPrefTheme == MainActivity.THEME_LIGHT) {
            	setTheme(R.style.Theme_Sherlock_Light);
            } else if (MainActivity.getInstance().mPrefTheme == MainActivity.THEME_DARK_LIGHT) {
            	setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
            }
        }
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
       	ab.setDisplayHomeAsUpEnabled(true);


        // The handler is given this activity and null as its second argument.
        mSettingHandler = new SettingsHandler(this, null);

                addPreferencesFromResource(R.xml.preferences);
                mSettingHandler.initPreference();

        
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen. Other items return false, so the framework can handle them.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
            	finish();
            	break;
            default:
            	ret = false;
        }
        return ret;
    }


}

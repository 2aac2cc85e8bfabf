/*
 * Preference screen built from the main_prefs XML resource, with an Up button that closes it.
 * onResume refreshes the summary of the "selectHomeTown" entry with the stored hometown name. This
 * keeps the summary current each time the screen returns to the foreground.
 */
package org.welsara.droid.sww;

import android.os.Bundle;
import android.preference.Preference;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class SWWPrefs extends SherlockPreferenceActivity
{
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.main_prefs);
        
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setLogo(R.drawable.ic_logo_text);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
    }
    
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        case android.R.id.home:
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onResume()
    {
        super.onResume();
        String htName = PrefManager.getHomeTownName(getBaseContext());
        // Looks up the preference with this key from the XML and shows the stored name as its
        // summary.
        Preference pref = findPreference("selectHomeTown");
        pref.setSummary(htName);
    }
}

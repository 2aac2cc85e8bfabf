/*
 * Static helpers over the app's default SharedPreferences, plus shared constants for file names
 * and server addresses. Startup flags read false when unset. The hometown name falls back to a
 * localized placeholder string. The hometown code is null both when unset and when it equals
 * SWWCityList's clear-city code, so callers only need a null check.
 */
package org.welsara.droid.sww;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefManager {
    private static String 				PREF_GET_LOCATION_AT_STARTUP = "prefGetLocation";
    private static String 				PREF_GET_HOMETOWN_AT_STARTUP = "checkUseHownTown";
    static String 						PREF_HOMETOWN_NAME = "pref_hometown_name";
    static String 						PREF_HOMETOWN_CODE = "pref_hometown_code";
    /**
     * Private file that a successful download is renamed into.
     */
    static String						FILENAME_CITY_LIST = "citylist.xml";
    static String						SWW_URL_NO_NETWORK = "file:///android_asset/no_network.html";
    static String						SWW_URL_CHECK = "metro-maps.example";
    /**
     * Joined with URL_CITY_LIST to form the city list download address.
     */
    static String						SWW_URL = "http://droid.metro-maps.example";
    static String						APP_PARAM = "app=1";
    static String						URL_CITY_LIST = "/cities.xml";
    
    
	public static boolean getLocationAtStartup(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean getLocation = prefs.getBoolean(PREF_GET_LOCATION_AT_STARTUP, false);

		return getLocation;
	}
	
	public static String getHomeTownName(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String sName = prefs.getString(PREF_HOMETOWN_NAME, c.getString(R.string.hometown_clear_name));
		
		return sName;
	}
	
	public static void setHomeTownInfo(Context c, String name, String code) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();
		
		e.putString(PREF_HOMETOWN_NAME, name);
		e.putString(PREF_HOMETOWN_CODE, code);
		// commit writes both keys together, synchronously on the calling thread.
		e.commit();
	}
	
	public static boolean getHomeTownAtStartup(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
        boolean useHomeTown = prefs.getBoolean(PREF_GET_HOMETOWN_AT_STARTUP, false);

		return useHomeTown;
	}
	
	public static String getHomeTownCode(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		String s = null;

		try {
			s = prefs.getString(PREF_HOMETOWN_CODE, null);
		}
		catch(ClassCastException ex) {
			return s;
		}
		if(null != s && SWWCityList.HOMETOWN_CLEAR_CITY_CODE.equals(s)) {
			s = null;
		}
		
		return s;
	}
}

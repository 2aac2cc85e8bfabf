/*
 * Maps country codes to flag bitmaps for list rows. The constructor decodes 56 bitmaps in all, the
 * default plus 55 flags, and keeps them in memory for the object's lifetime. Lookups use exact
 * uppercase country keys such as "GERMANY" or "UNITED_KINGDOM". A null or unknown code gets the
 * United Nations flag.
 */
package org.welsara.droid.sww;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

class CountryFlags {

	/**
	 * Bitmap returned for a null code or one with no entry in m_map.
	 */
	private Bitmap	m_default;
	/**
	 * Keys are uppercase with underscores in place of spaces, and matching is exact, so "Germany"
	 * or "UNITED KINGDOM" falls through to the default.
	 */
	private Map<String, Bitmap>	m_map;
	
	CountryFlags(Resources r) {
		// Every construction decodes all flags again, so the cost is paid per instance;
		// CityListAdapter creates one per adapter.
		m_default = BitmapFactory.decodeResource(r, R.drawable.flag_united_nations);
		mapCountries(r);
	}
	
	Bitmap getFlag(String countryCode) {
		Bitmap bmp;
		if(null == countryCode) {
			bmp = m_default;
		}
		else {
			// HashMap.get returns null for a missing key, which becomes the default: "FRANCE"
			// finds its own flag, while "MONACO", absent here, gets the United Nations flag.
			bmp = m_map.get(countryCode);
			if(null == bmp) {
				bmp = m_default;
			}
		}
		
		return bmp;
	}
	
	/**
	 * Adding a country needs a drawable resource and a put here whose key matches exactly the
	 * country code the city data supplies.
	 */
	private void mapCountries(Resources r) {
		// A fresh map is built each time; the constructor is the only caller.
		m_map = new HashMap<String, Bitmap>();
		
	    m_map.put("ALGERIA", BitmapFactory.decodeResource(r, R.drawable.flag_algeria));
	    m_map.put("ARGENTINA", BitmapFactory.decodeResource(r, R.drawable.flag_argentina));
	    m_map.put("ARMENIA", BitmapFactory.decodeResource(r, R.drawable.flag_armenia));
	    m_map.put("AUSTRALIA", BitmapFactory.decodeResource(r, R.drawable.flag_australia));
	    m_map.put("AUSTRIA", BitmapFactory.decodeResource(r, R.drawable.flag_austria));
	    m_map.put("AZERBAIJAN", BitmapFactory.decodeResource(r, R.drawable.flag_azerbaijan));
	    m_map.put("BELARUS", BitmapFactory.decodeResource(r, R.drawable.flag_belarus));
	    m_map.put("BELGIUM", BitmapFactory.decodeResource(r, R.drawable.flag_belgium));
	    m_map.put("BRAZIL", BitmapFactory.decodeResource(r, R.drawable.flag_brazil));
	    m_map.put("BULGARIA", BitmapFactory.decodeResource(r, R.drawable.flag_bulgaria));
	    m_map.put("CANADA", BitmapFactory.decodeResource(r, R.drawable.flag_canada));
	    m_map.put("CHILE", BitmapFactory.decodeResource(r, R.drawable.flag_chile));
	    m_map.put("CHINA", BitmapFactory.decodeResource(r, R.drawable.flag_china));
	    m_map.put("COLOMBIA", BitmapFactory.decodeResource(r, R.drawable.flag_colombia));
	    m_map.put("CZECH_REPUBLIC", BitmapFactory.decodeResource(r, R.drawable.flag_czech_republic));
	    m_map.put("DENMARK", BitmapFactory.decodeResource(r, R.drawable.flag_denmark));
	    m_map.put("DOMINICAN_REPUBLIC", BitmapFactory.decodeResource(r, R.drawable.flag_dominican_republic));
	    m_map.put("EGYPT", BitmapFactory.decodeResource(r, R.drawable.flag_egypt));
	    m_map.put("FINLAND", BitmapFactory.decodeResource(r, R.drawable.flag_finland));
	    m_map.put("FRANCE", BitmapFactory.decodeResource(r, R.drawable.flag_france));
	    m_map.put("GEORGIA", BitmapFactory.decodeResource(r, R.drawable.flag_georgia));
	    m_map.put("GERMANY", BitmapFactory.decodeResource(r, R.drawable.flag_germany));
	    m_map.put("GREECE", BitmapFactory.decodeResource(r, R.drawable.flag_greece));
	    m_map.put("HUNGARY", BitmapFactory.decodeResource(r, R.drawable.flag_hungary));
	    m_map.put("INDIA", BitmapFactory.decodeResource(r, R.drawable.flag_india));
	    m_map.put("IRAN", BitmapFactory.decodeResource(r, R.drawable.flag_iran));
	    m_map.put("ISRAEL", BitmapFactory.decodeResource(r, R.drawable.flag_israel));
	    m_map.put("ITALY", BitmapFactory.decodeResource(r, R.drawable.flag_italy));
	    m_map.put("JAPAN", BitmapFactory.decodeResource(r, R.drawable.flag_japan));
	    m_map.put("MALAYSIA", BitmapFactory.decodeResource(r, R.drawable.flag_malaysia));
	    m_map.put("MEXICO", BitmapFactory.decodeResource(r, R.drawable.flag_mexico));
	    m_map.put("NETHERLANDS", BitmapFactory.decodeResource(r, R.drawable.flag_netherlands));
	    m_map.put("NORTH_KOREA", BitmapFactory.decodeResource(r, R.drawable.flag_north_korea));
	    m_map.put("NORWAY", BitmapFactory.decodeResource(r, R.drawable.flag_norway));
	    m_map.put("PERU", BitmapFactory.decodeResource(r, R.drawable.flag_peru));
	    m_map.put("PHILIPPINES", BitmapFactory.decodeResource(r, R.drawable.flag_philippines));
	    m_map.put("POLAND", BitmapFactory.decodeResource(r, R.drawable.flag_poland));
	    m_map.put("PORTUGAL", BitmapFactory.decodeResource(r, R.drawable.flag_portugal));
	    m_map.put("PUERTO_RICO", BitmapFactory.decodeResource(r, R.drawable.flag_puerto_rico));
	    m_map.put("ROMANIA", BitmapFactory.decodeResource(r, R.drawable.flag_romania));
	    m_map.put("RUSSIA", BitmapFactory.decodeResource(r, R.drawable.flag_russia));
	    m_map.put("SINGAPORE", BitmapFactory.decodeResource(r, R.drawable.flag_singapore));
	    m_map.put("SOUTH_KOREA", BitmapFactory.decodeResource(r, R.drawable.flag_south_korea));
	    m_map.put("SPAIN", BitmapFactory.decodeResource(r, R.drawable.flag_spain));
	    m_map.put("SWEDEN", BitmapFactory.decodeResource(r, R.drawable.flag_sweden));
	    m_map.put("SWITZERLAND", BitmapFactory.decodeResource(r, R.drawable.flag_switzerland));
	    m_map.put("TAIWAN", BitmapFactory.decodeResource(r, R.drawable.flag_taiwan));
	    m_map.put("THAILAND", BitmapFactory.decodeResource(r, R.drawable.flag_thailand));
	    m_map.put("TURKEY", BitmapFactory.decodeResource(r, R.drawable.flag_turkey));
	    m_map.put("UKRAINE", BitmapFactory.decodeResource(r, R.drawable.flag_ukraine));
	    m_map.put("UNITED_ARAB_EMIRATES", BitmapFactory.decodeResource(r, R.drawable.flag_united_arab_emirates));
	    m_map.put("UNITED_KINGDOM", BitmapFactory.decodeResource(r, R.drawable.flag_united_kingdom));
	    m_map.put("USA", BitmapFactory.decodeResource(r, R.drawable.flag_usa));
	    m_map.put("UZBEKISTAN", BitmapFactory.decodeResource(r, R.drawable.flag_uzbekistan));
	    m_map.put("VENEZUELA", BitmapFactory.decodeResource(r, R.drawable.flag_venezuela));
		
	}
}

/*
 * Supplies city data from raw resources bundled with the app. getLocalCityList builds complete
 * City objects from semicolon-separated lines of four fields. addCountryInfo fills missing country
 * fields of an existing list from a three-field table keyed by city code. Lines with any other
 * field count are skipped.
 */
package org.welsara.droid.sww;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityFallback {
	private static final  String		SWW_FIELD_SEPARATOR = ";";
	private Resources					m_res;
	
	public CityFallback(Resources res) {
		m_res = res;		
	}
	
	public void addCountryInfo(List<City> lst) {
		if(null == lst) {
			return;
		}
		
		// The table is re-read on every call; if it cannot be read the map is empty and nothing is
		// filled.
		Map<String, CityCountry> lookup = readCityCountry(m_res);
		
		for(City c : lst) {
			CityCountry cc = lookup.get(c.getCode());
			if(null != cc) {
				// Values already present win; only null fields are filled.
				if(null == c.getCountryCode()) {
					c.setCountryCode(cc.countryCode);
				}
				if(null == c.getCountryName()) {
					c.setCountryName(cc.countryName);
				}
			}
		}
	}
	
	public List<City> getLocalCityList() {
		InputStream is = null;
		BufferedReader br = null;
		List<City> lst = new ArrayList<City>();
		
		try {
			is = m_res.openRawResource(R.raw.cities_backup);
			br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			String[] data;
			City c;
			
			while(null != line) {
				data = line.split(SWW_FIELD_SEPARATOR);
				// Fields are code;name;country code;country name. String.split drops trailing
				// empty fields, so a line like "A;B;C;" yields 3 parts and is skipped.
				if(null != data && 4 == data.length) {
					c = new City();
					c.setCode(data[0]);
					c.setName(data[1]);
					c.setCountryCode(data[2]);
					c.setCountryName(data[3]);					
					lst.add(c);
				}
				line = br.readLine();
			}
						
		}
		catch (Exception e) {
			// Any failure returns null rather than a partial list.
			lst = null;
		}
		finally {
			this.closeInput(is);
			this.closeReader(br);
		}
		
		return lst;
	}
	
	private Map<String, CityCountry> readCityCountry(Resources res) {
		InputStream is = null;
		BufferedReader br = null;
		Map<String, CityCountry> mp = new HashMap<String, CityCountry>();
		
		try {
			is = res.openRawResource(R.raw.city_country);
			br = new BufferedReader(new InputStreamReader(is));
			String line = br.readLine();
			String[] data;
			CityCountry cc;
			
			while(null != line) {
				data = line.split(SWW_FIELD_SEPARATOR);
				if(null != data && 3 == data.length) {
					cc= new CityCountry();
					cc.cityCode = data[0];
					cc.countryCode = data[1];
					cc.countryName = data[2];
					// A repeated city code keeps the last line read.
					mp.put(data[0], cc);
				}
				line = br.readLine();
			}
						
		}
		catch (Exception e) {
			// A partly read table is discarded, so callers never see a half-filled map.
			mp.clear();
		}
		finally {
			this.closeInput(is);
			this.closeReader(br);
		}
		
		return mp;
	}
	
	private void closeInput(InputStream s) {
		if(null != s) {
			try {
				s.close();
			}
			catch(IOException e) {
				
			}
		}
	}
	
	private void closeReader(Reader r) {
		if(null != r) {
			try {
				r.close();
			}
			catch(IOException e) {
				
			}
		}
	}

}

/*
 * Plain holder for one row of the city-to-country lookup table.
 */
package org.welsara.droid.sww;

class CityCountry {

	String cityCode;
	String countryCode;
	String countryName;
	
}

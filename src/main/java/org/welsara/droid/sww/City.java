/*
 * Serializable value object for one city, holding its name, code, country name and country code,
 * filled in through setters by whatever builds the list. Equality, hashing and ordering all use
 * the name alone, so two entries with the same name but different codes count as equal and sort
 * together.
 */
package org.welsara.droid.sww;

import java.io.Serializable;

public class City implements Serializable, Comparable<City> {

	private static final long serialVersionUID = -8041299482513539728L;
	
	private String m_name;
	private String m_code;
	private String m_countryName;
	private String m_countryCode;
	
	public String getName() {
		return m_name;
	}
	
	public void setName(String value) {
		m_name = value;
	}
	
	public String getCode() {
		return m_code;
	}
	
	public void setCode(String value) {
		m_code = value;
	}

	public String getCountryName() {
		return m_countryName;
	}

	public void setCountryName(String value) {
		m_countryName = value;
	}

	public String getCountryCode() {
		return m_countryCode;
	}

	public void setCountryCode(String value) {
		m_countryCode = value;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(String.valueOf(m_name));
		sb.append(" / ").append(m_code);
		sb.append("[").append(m_countryName);
		sb.append("-").append(m_countryCode).append("]");
		
		return sb.toString();
	}

	@Override
	public int hashCode() {
		
		// Depends only on m_name to stay consistent with equals, e.g. a null name hashes to 31.
		return 31 + ((m_name == null) ? 0 : m_name.hashCode());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		City other = (City) obj;
		if (m_name == null) {
			if (other.m_name != null)
				return false;
		} else if (!m_name.equals(other.m_name))
			return false;
		return true;
	}

	@Override
	public int compareTo(City another) {

		// Case-sensitive name order; a null name on either side throws NullPointerException.
		return m_name.compareTo(another.m_name);
	}
	
}

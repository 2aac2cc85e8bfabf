/*
 * Turns an XML city list into City objects in one pass over the pull parser's events. It keeps
 * every start tag named city wherever it sits and ignores all other elements and text.
 */
package org.welsara.droid.sww;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the site's city list, a cities element with one city element per city that carries the
 * attributes code and name. The country fields stay null; CityFallback.addCountryInfo fills them.
 */
class CitiesXmlParser {

	List<City> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser take the encoding from the XML declaration or from the
		// stream itself.
		parser.setInput(in, null);
		List<City> lst = new ArrayList<City>();
		
		int event = parser.next();
		while(XmlPullParser.END_DOCUMENT != event) {
			if(XmlPullParser.START_TAG == event && "city".equals(parser.getName())) {
				City c = new City();
				// A missing attribute gives null, so a city may carry a null code or name.
				c.setCode(parser.getAttributeValue(null, "code"));
				c.setName(parser.getAttributeValue(null, "name"));
				lst.add(c);
			}
			// Malformed XML throws here, so the caller gets the exception and no partial list.
			event = parser.next();
		}
		
		return lst;
	}
}

/*
 * Loads a city list off the UI thread: doInBackground reads the named private app file and parses
 * it with CitiesXmlParser, then onPostExecute hands the list back to the owning SWWCityList
 * through processCityList. Read or parse errors are swallowed, so the owner receives null in that
 * case, and a cancelled task calls taskCancelled instead.
 */
package org.welsara.droid.sww;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

class CitiesTask extends AsyncTask<String, Void, List<City>> {

	private SWWCityList m_owner;
	
	CitiesTask(SWWCityList owner) {
		m_owner = owner;
	}
	
	@Override
	protected List<City> doInBackground(String... fnames) {
		List<City> lst = null;
		try {
			// Only the first file name passed to execute is used.
			lst = loadXML(fnames[0]);
		} catch (IOException e) {
			
		} catch (XmlPullParserException e) {

		}
				
		return lst;		
	}

	@Override
	protected void onPostExecute(List<City> result) {
		super.onPostExecute(result);
		m_owner.processCityList(result);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		m_owner.taskCancelled();
	}

 	private List<City> loadXML(String fname) throws IOException, XmlPullParserException {
 		InputStream stream = null;
 		CitiesXmlParser p = new CitiesXmlParser();
 		try {
 			FileInputStream fis = m_owner.getBaseContext().openFileInput(fname);
 	        stream = new BufferedInputStream(fis);		
 	        return p.parse(stream);
 		}
 		finally {
 			if(null != stream) {
 				stream.close();
 			}
 		}
		
	}
	
}

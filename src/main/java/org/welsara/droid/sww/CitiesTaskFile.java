/*
 * Downloads the city list over HTTP into a temporary private file and moves it over the list file
 * only if the download succeeded. run is the entry point and blocks on network I/O.
 * saveCityListInFile streams the response to disk and reports success. renameFile then swaps the
 * new file into place.
 */
package org.welsara.droid.sww;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class CitiesTaskFile implements Runnable {

	private Context m_context;
	
	CitiesTaskFile(Context context) {
		m_context = context;
	}

	@Override
	public void run() {
        boolean res = saveCityListInFile("new_citylist.xml");
        if (res) {
        	// A failed or redirected download leaves the existing list untouched.
        	renameFile("new_citylist.xml", PrefManager.FILENAME_CITY_LIST);
        }		
	}

    private boolean saveCityListInFile(String filename) {
        boolean bRet = false;
		InputStream stream = null;
		OutputStream ostream = null;
		HttpURLConnection conn = null;
        
        try {
			URL url = new URL(PrefManager.SWW_URL + PrefManager.URL_CITY_LIST);
			conn = (HttpURLConnection)url.openConnection();

			// Both timeouts are 30 seconds, so a stalled server ends in an IOException and a false
			// result.
			conn.setReadTimeout(30000 /* milliseconds */);
	        conn.setConnectTimeout(30000 /* milliseconds */);
	        conn.setRequestMethod("GET");
	        conn.setDoInput(true);
	        conn.connect();
	        
	        stream = new BufferedInputStream(conn.getInputStream());
	        // only save the data if no redirect to another host happened
	        if(url.getHost().equals(conn.getURL().getHost())) {

	            FileOutputStream ostm = m_context.openFileOutput(filename, Context.MODE_PRIVATE);
	            ostream = new BufferedOutputStream(ostm);
	            
		        byte[] data = new byte[512];
		        int cnt = 0;
		        
		        // read returns -1 at end of stream, and each write copies only cnt bytes, because
		        // the last chunk is usually shorter than 512.
		        cnt = stream.read(data, 0, data.length);
		        while(-1 != cnt) {
		                ostream.write(data, 0, cnt);
		                cnt = stream.read(data, 0, data.length);
		        }
		        // The BufferedOutputStream's own buffer is written out here, so a failure to write
		        // it yields false.
		        ostream.flush();		            		        
		        
	        	bRet = true;	        				        		        
	        }
	               
	    } catch (IOException e) {
	    	bRet = false;
	    }
	    finally {
	    	// doClose swallows close errors, so a failure on one stream still lets the other close
	    	// and the connection disconnect.
	    	doClose(stream);
	    	doClose(ostream);
	    	if(null != conn) {
	    		conn.disconnect();
	    	}
	    }
		
        return bRet;
	}
    
    private void doClose(InputStream stream) {
    	if(null != stream) {
    		try {
				stream.close();
			} catch (IOException e) {
				
			}
    	}
    }

    private void doClose(OutputStream stream) {
    	if(null != stream) {
    		try {
    			stream.close();
			} catch (IOException e) {
				
			}
    	}
    }
    
    private void renameFile(String fromName, String toName) {
    	File old = m_context.getFileStreamPath(fromName);
    	File nw = new File(old.getParent(), toName);
    	
    	// Deleting the old target first means the rename never has to overwrite an existing file.
    	if(nw.exists()) {
    		m_context.deleteFile(toName);
    	}
    	old.renameTo(nw);
    }
}

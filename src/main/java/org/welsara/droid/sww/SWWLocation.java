/*
 * One-shot location lookup for SWWMetro. requestLocationInfo registers this listener with the
 * network provider, or with GPS when network is off, and reports whether either was enabled. The
 * first fix unregisters the listener and passes the coordinates to the owner as a query string. A
 * disabled or failing provider also unregisters and cancels the owner's progress dialog, whose
 * cancel listener calls cancelRequest.
 */
package org.welsara.droid.sww;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

public class SWWLocation implements LocationListener
{
    private LocationManager m_locman;
    private SWWMetro m_owner;
    
    SWWLocation(SWWMetro owner)
    {
        // The manager is taken from the owner once and may be null, which requestLocationInfo and
        // cancelRequest check.
        m_locman = (LocationManager)owner.getSystemService(Context.LOCATION_SERVICE);
        m_owner = owner;        
    }
    
    @Override
    public void onLocationChanged(Location loc)
    {
        // Removing updates first makes this a single fix per request; latitude 48.2 and longitude
        // 16.37 give "?curloc=48.2;16.37".
        m_locman.removeUpdates(this);
        String text = "?curloc=" + loc.getLatitude() + ";" + loc.getLongitude();
        m_owner.setLocation(text);        
    }

    @Override
    public void onProviderDisabled(String provider)
    {
        m_locman.removeUpdates(this);
        // The owner's progress dialog is cancelled too, as if the user had cancelled it.
        if (m_owner.dlgProgress != null)
            m_owner.dlgProgress.cancel();
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
        // A provider that stops working ends the request and cancels the owner's progress dialog.
        if ((status == LocationProvider.OUT_OF_SERVICE) || (status == LocationProvider.TEMPORARILY_UNAVAILABLE))
        {
            m_locman.removeUpdates(this);
            if (m_owner.dlgProgress != null)
                m_owner.dlgProgress.cancel();
        }        
    }
    
    boolean requestLocationInfo()
    {
        boolean requested = false;
        if (m_locman != null)
        {
            String provider = LocationManager.NETWORK_PROVIDER;
            if (m_locman.isProviderEnabled(provider))
            {
                // Asks for updates at most every 1000 ms and 5 metres, though the first fix ends
                // the request.
                m_locman.requestLocationUpdates(provider, 1000L, 5.0f, this);
                requested = true;
            }
            else
            {
                provider = LocationManager.GPS_PROVIDER;
                if (m_locman.isProviderEnabled(provider))
                {
                    m_locman.requestLocationUpdates(provider, 1000L, 5.0f, this);
                    requested = true;
                }
            }
        }
        return requested;
    }
    
    /**
     * Called from SWWMetro's dialog cancel listener and from its onDestroy.
     */
    void cancelRequest()
    {
        if (m_locman != null)
        {
            m_locman.removeUpdates(this);
        }
    }
}

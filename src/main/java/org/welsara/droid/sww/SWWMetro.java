/*
 * Main screen that shows the service website in a WebView and can centre it on the user's
 * location. onCreate restores the last URL or, on a first start, runs CitiesTaskFile on a daemon
 * thread and loads the home page, then requests a location if the startup preference says so. The
 * location flow turns on dlgProgress: requestLocation shows it once SWWLocation has registered,
 * setLocation loads the location URL only while it is still shown, and cancelling it stops the
 * request. With no provider enabled, a dialog offers the system location settings, and
 * onActivityResult retries after returning. Links to the site's host stay in the WebView; others
 * go to outside apps.
 */
package org.welsara.droid.sww;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class SWWMetro extends SherlockActivity implements DialogInterface.OnClickListener, Thread.UncaughtExceptionHandler
{
    WebView m_webView;
    SWWLocation m_loc;
    /**
     * Set by onReceivedError; while it is set, Back no longer steps through the WebView history.
     */
    private boolean m_urlError = false;
    /**
     * Package-visible so SWWLocation can cancel it; non-null only while a location request is
     * showing its dialog.
     */
    ProgressDialog dlgProgress;
    private static final int DIALOG_ENABLE_LOCATION = 1;
    private static final String SAVE_URL = "METRO_URL";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setLogo(R.drawable.ic_logo_text);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        
        m_loc = new SWWLocation(this);
        m_webView = (WebView)findViewById(R.id.webview);     
        m_webView.setWebViewClient(new metroWVClient());
        m_webView.getSettings().setJavaScriptEnabled(true);
        m_webView.setVerticalScrollBarEnabled(false);
        m_webView.setHorizontalScrollBarEnabled(false);
        
        // A restored URL returns early, so neither goHome nor the startup location request runs. A
        // bundle without a URL falls through to goHome but does not start the city file thread.
        if (savedInstanceState != null)
        {
            String savedUrl = (String)savedInstanceState.getSerializable(SAVE_URL);
            if (savedUrl != null)
            {
                m_webView.loadUrl(savedUrl);
                return;
            }
        }
        else
        {
            // The city file work runs on a daemon thread, and its uncaught exceptions go to this
            // activity's handler.
            CitiesTaskFile ctf = new CitiesTaskFile(getBaseContext());
            Thread thread = new Thread(ctf);
            thread.setDaemon(true);
            thread.setUncaughtExceptionHandler(this);
            thread.start();
        }
        
        goHome();
        Context context = getBaseContext();
        boolean locationAtStartup = PrefManager.getLocationAtStartup(context);
        if (locationAtStartup)
            requestLocation();
    }
    
    /**
     * Acts only while the dialog is shown, so a fix that arrives after the user cancelled is
     * dropped. The URL is SWW_URL followed by the query, for example SWW_URL +
     * "?curloc=48.2;16.37".
     */
    void setLocation(String loc)
    {
        if (dlgProgress != null)
        {
            dlgProgress.dismiss();
            dlgProgress = null;
            String url = PrefManager.SWW_URL + loc;
            m_webView.loadUrl(url);
        }        
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        // Back walks the WebView history unless an error page was loaded; otherwise default
        // handling leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && m_webView.canGoBack() && !m_urlError) 
        {
            m_webView.goBack();
            handled = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
        // The logo and the Home menu item both reload the start page.
        case android.R.id.home:
            goHome();
            break;
        case R.id.m_main_home:
            goHome();
            break;
        case R.id.m_main_location:
            requestLocation();
            break;
        case R.id.m_main_prefs:
            Intent act = new Intent(this, SWWPrefs.class);
            startActivity(act);
            break;
        case R.id.m_main_exit:
            finish();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    
    /**
     * Builds SWW_URL + "/city/" + code when the hometown preference is on and a code is stored,
     * and SWW_URL + "/home?" + APP_PARAM otherwise. History is cleared before the load.
     */
    private void goHome()
    {
        String url = PrefManager.SWW_URL;
        Context context = getBaseContext();
        m_webView.clearHistory();
        boolean useHT = PrefManager.getHomeTownAtStartup(context);
        if (useHT)
        {
            String htCode = PrefManager.getHomeTownCode(context);
            if (htCode != null)
            {
                url += ("/city/" + htCode);
                m_webView.loadUrl(url);
                return;
            }
        }
        url += ("/home?" + PrefManager.APP_PARAM);
        m_webView.loadUrl(url);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // getUrl may be null when nothing has loaded, and onCreate then treats the bundle as
        // having no URL.
        String url = m_webView.getUrl();
        outState.putSerializable(SAVE_URL, url);
    }

    @Override
    protected void onDestroy()
    {
        // A pending request ends with this screen, so the system drops its listener.
        m_loc.cancelRequest();
        super.onDestroy();
    }

    /**
     * Shared by both places that show the progress dialog; clearing dlgProgress lets
     * requestLocation start again.
     */
    DialogInterface.OnCancelListener dlgCancel = new DialogInterface.OnCancelListener()
    {
        @Override
        public void onCancel(DialogInterface dialog)
        {
            m_loc.cancelRequest();
            dlgProgress = null;
        }
    };    
    
    private void requestLocation()
    {
        // Repeated requests are ignored while a dialog is showing.
        if (dlgProgress == null)
        {
            boolean res = m_loc.requestLocationInfo();
            if (!res)
                showDialog(DIALOG_ENABLE_LOCATION);
            else
            {
                String caption = getString(R.string.app_name);
                String msg     = getString(R.string.msg_request_loc);
                dlgProgress = ProgressDialog.show(this, caption, msg, true, true, dlgCancel);
            }
        }
    }
    
    private void showToast(String message)
    {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }
    
    /**
     * Returns null for unknown ids.
     */
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;        
        switch (id)
        {
        case DIALOG_ENABLE_LOCATION:
            dialog = createLocationDialog();
            break;
        default:
            dialog = null;
            break;
        }        
        return dialog;
    }
    
    private AlertDialog createLocationDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);                
        String msg = getString(R.string.dlg_text_location);
        builder.setMessage(msg);
        String label = getString(R.string.btn_text_positive);
        builder.setPositiveButton(label, this);
        label = getString(R.string.btn_text_negative);
        builder.setNegativeButton(label, this);
        return builder.create();
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
        // Opens the system location settings with DIALOG_ENABLE_LOCATION as the request code,
        // which onActivityResult matches.
        case DialogInterface.BUTTON_POSITIVE:
            dialog.dismiss();
            Intent locationSettings = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivityForResult(locationSettings, DIALOG_ENABLE_LOCATION);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            dialog.cancel();
            break;
        }
    }

    private class metroWVClient extends WebViewClient
    {       
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // Hosts containing SWW_URL_CHECK load in place; any other host, or a URL with no host,
            // goes to an outside app.
            if (host != null && host.contains(PrefManager.SWW_URL_CHECK))
            {
                view.loadUrl(url);
            }
            else
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try
                {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException e)
                {
                    // no installed app handles this link, so it is ignored
                }
            }  
            return true;
        }        
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // The flag is set before loading the no-network page, so Back leaves the screen
            // instead of going back to the failed page.
            m_urlError = true;
            view.loadUrl(PrefManager.SWW_URL_NO_NETWORK);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The result code is ignored: the request is simply retried, and nothing is shown if still
        // no provider is enabled.
        if (DIALOG_ENABLE_LOCATION == requestCode)
        {
            boolean res = m_loc.requestLocationInfo();
            if (res)
            {
                String caption = getString(R.string.app_name);
                String msg     = getString(R.string.msg_request_loc);
                dlgProgress = ProgressDialog.show(this, caption, msg, true, true, dlgCancel);
            }
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable ex)
    {
        // failures of the background city file thread are ignored
    }
}

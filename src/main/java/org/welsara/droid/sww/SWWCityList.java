/*
 * Lets the user pick a hometown from a list of cities and stores the choice in preferences.
 * onCreate either restores the saved city array and selection from the bundle or starts a
 * CitiesTask on the city list file behind a cancelable progress dialog. processCityList then
 * dismisses that dialog, adds country data, sorts, puts a reset entry first and reselects the
 * stored hometown by name. m_cities and m_position are the shared state: list clicks move
 * m_position, and writePrefs stores m_cities[m_position] when OK, Back or Up leaves the screen.
 */
package org.welsara.droid.sww;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;

import java.util.Collections;
import java.util.List;

public class SWWCityList extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Cities in display order, with the reset entry at index 0 once processCityList has built the
     * array; null until a list is loaded or restored.
     */
    private City[] m_cities;
    /**
     * Bundle keys under which onSaveInstanceState stores the selection and the city array for
     * onCreate to read back.
     */
    private static String SAVE_STATE_POSITION = "save_position";
    private static String SAVE_STATE_CITIES   = "save_cities";
    /**
     * Index of the selected row in m_cities, or -1 for none; writePrefs ignores any value outside
     * the array.
     */
    private int m_position = -1;
    private ProgressDialog m_dlgProgress;
    /**
     * City code of the entry that processCityList puts first, so picking it stores this code as
     * the hometown code.
     */
    static String HOMETOWN_CLEAR_CITY_CODE = "NULL_HOMETOWN";
    private static String HOMETOWN_CLEAR_COUNTRY_CODE = "NULL_COUNTRY";
    /**
     * Load started by onCreate when no saved list exists; it stays null after a restore, which
     * onDestroy checks.
     */
    CitiesTask m_tsk;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list);
        
        ActionBar bar = getSupportActionBar();
        bar.setTitle(R.string.label_hometown_caption);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setLogo(R.drawable.ic_logo_text);
        bar.setDisplayUseLogoEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        
        // Both buttons go to onClick, which tells them apart by view id.
        Button okButton = (Button)findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        Button cancelButton = (Button)findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);
        
        m_dlgProgress = null;
        m_position = -1;
        // On restore a saved city list is used instead of loading it again, so no task or progress
        // dialog is started. Without one, for example saved while loading, the list is loaded anew.
        if (savedInstanceState != null && savedInstanceState.getSerializable(SAVE_STATE_CITIES) != null)
        {
            // Position and array are read separately, so a missing position leaves the selection
            // at -1.
            Integer pos = (Integer)savedInstanceState.getSerializable(SAVE_STATE_POSITION);
            if (pos != null)
                m_position = pos;
            City[] savedCities = (City[])savedInstanceState.getSerializable(SAVE_STATE_CITIES);
            if (savedCities != null)
                m_cities = savedCities;
            setCities();
        }
        else
        {
            m_tsk = new CitiesTask(this);
            String[] fnames = { PrefManager.FILENAME_CITY_LIST };
            m_tsk.execute(fnames);
            // The empty view is blanked while loading so no empty-list message shows behind the
            // dialog; taskCancelled and processCityList set the message when nothing loads.
            TextView txt = (TextView)findViewById(android.R.id.empty);
            txt.setText("");
            // Cancelling the dialog clears its reference first, so processCityList does not
            // dismiss it a second time, then cancels the task with interruption.
            DialogInterface.OnCancelListener dlgCancel = new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    m_dlgProgress = null;
                    m_tsk.cancel(true);
                }
            };
            String caption = getString(R.string.app_name);
            String msg     = getString(R.string.msg_request_cities);
            // The dialog is indeterminate and cancelable, which is what lets dlgCancel run.
            m_dlgProgress = ProgressDialog.show(this, caption, msg, true, true, dlgCancel);
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // The adapter marks the row, and invalidateViews redraws the visible rows so the highlight
        // moves.
        CityListAdapter adapter = (CityListAdapter)getListAdapter();
        adapter.setSelected(position);
        m_position = position;
        getListView().invalidateViews();
    }
    
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        switch (id)
        {
        // OK writes the selection before finishing; Cancel finishes without writePrefs, and both
        // set the same result code.
        case R.id.btn_ok:
            setResult(RESULT_OK);
            writePrefs();
            finish();
            break;
        case R.id.btn_cancel:
            setResult(RESULT_OK);
            finish();
            break;
        }        
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // An array still null here, for example when saved during loading, makes onCreate start a
        // new load on restore.
        outState.putSerializable(SAVE_STATE_POSITION, m_position);
        outState.putSerializable(SAVE_STATE_CITIES, m_cities);
    }
    
    @Override
    protected void onDestroy()
    {
        // A load still running ends with this screen, so it does not dismiss the progress dialog
        // of a screen that is gone.
        if (m_tsk != null)
            m_tsk.cancel(true);
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {       
        // Back stores the current selection like OK, then default handling closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            writePrefs();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
        // The Up button acts like OK.
        case android.R.id.home:
            setResult(RESULT_OK);
            writePrefs();
            finish();
            handled = true;
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }
    
    private void writePrefs()
    {
        // Guards a null array, -1 and an out-of-range index: with 5 entries, positions 0 to 4 are
        // written, while -1 or 5 write nothing.
        if ((m_cities != null) && (m_position >= 0) && (m_position < m_cities.length))
        {
            City c = m_cities[m_position];
            // The stored name is what processCityList matches on the next load and what SWWPrefs
            // shows as a summary.
            PrefManager.setHomeTownInfo(getBaseContext(), c.getName(), c.getCode());
        }
    }
    
    /**
     * Shows the empty-list message when the load was cancelled; the city array and selection are
     * left unchanged.
     */
    void taskCancelled()
    {
        TextView txt = (TextView)findViewById(android.R.id.empty);
        txt.setText(getString(R.string.empty_city_list));
    }
    
    void processCityList(List<City> cities)
    {
        Resources res = getResources();
        CityFallback fallback = new CityFallback(res);
        // The dialog is already null when the user cancelled it, so it is dismissed only if still
        // shown.
        if (m_dlgProgress != null)
        {
            m_dlgProgress.dismiss();
            m_dlgProgress = null;
        }
        if (cities == null)
        {
            // With no loaded list, the local list from CityFallback is used; if that is null too,
            // only the empty message is shown and the earlier state stays.
            cities = fallback.getLocalCityList();
            if (cities == null)
            {
                TextView txt = (TextView)findViewById(android.R.id.empty);
                txt.setText(getString(R.string.empty_city_list));
                return;
            }
        }
        // Country data is added and the list is sorted by City's natural order before the reset
        // entry is inserted, so the reset entry stays first; add(0, ...) needs a list that
        // supports insertion.
        fallback.addCountryInfo(cities);
        Collections.sort(cities);       
        
        City reset = new City();
        reset.setName(getString(R.string.hometown_clear_name));
        reset.setCode(HOMETOWN_CLEAR_CITY_CODE);
        reset.setCountryName(getString(R.string.hometown_clear_country_name));
        reset.setCountryCode(HOMETOWN_CLEAR_COUNTRY_CODE);
        cities.add(0, reset);
        
        // toArray fills the presized array and returns it.
        m_cities = new City[cities.size()];
        m_cities = cities.toArray(m_cities);
        
        // The first city whose name equals the stored name is selected. Because the reset entry
        // sits at index 0, the third sorted city ends up at index 3. A stored name that is null or
        // matches nothing leaves -1.
        m_position = -1;
        String name = PrefManager.getHomeTownName(getBaseContext());
        for (int i = 0; i < m_cities.length; i++)
        {
            if (m_cities[i].getName().equals(name))
            {
                m_position = i;
                break;
            }
        }
        
        setCities();
    }
    
    private void setCities()
    {
        // These checks state the expected state: a selected row and at least one city besides the
        // reset entry. They only run when Java assertions are enabled.
        assert(m_position >= 0);
        assert(m_cities != null);
        assert(m_cities.length > 1);
        assert(m_position < m_cities.length);
        // A new adapter is built from m_cities on each call, both after a load and after a
        // restore.
        CityListAdapter adapter = new CityListAdapter(this);
        adapter.setCities(m_cities);
        setListAdapter(adapter);
        // setSelected highlights the row, and setSelection scrolls the list to it.
        adapter.setSelected(m_position);
        getListView().setSelection(m_position);
    }

}

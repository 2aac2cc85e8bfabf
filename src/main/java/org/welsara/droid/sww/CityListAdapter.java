/*
 * Feeds an array of cities to a list view, one row per city, showing its name, country name, a
 * flag icon and a radio button for the hometown. Row views are recycled, and a ViewHolder stored
 * as the view's tag avoids repeated findViewById calls. Row 0 is the entry that clears the
 * hometown and shows a delete icon instead of a flag. setSelected records which row is checked; it
 * triggers no redraw itself.
 */
package org.welsara.droid.sww;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public class CityListAdapter extends BaseAdapter {

	static class ViewHolder {
		TextView 			cityName;
		TextView 			countryName;
		ImageView 			icon;
		RadioButton 		isHometown;
	}
	
	private LayoutInflater mInflater;
    private City[]			m_cities;
    private CountryFlags	m_flags;
    private Bitmap			mIconClear;
    /**
     * -1 means no row is checked.
     */
    private int				m_position = -1;
    
    public CityListAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        m_flags = new CountryFlags(context.getResources());
        mIconClear = BitmapFactory.decodeResource(context.getResources(), android.R.drawable.ic_delete);
    }

    public CityListAdapter() {
    	this(null);
    }
    
    public void setCities(City[] cities) {
    	// A null array is ignored and the previous cities stay.
    	if(null != cities) {
    		m_cities = cities;	
    	}
	}
	
	public int getCount() {
		int iRet = 0;
		
		if(null != m_cities) {
			iRet = m_cities.length;
		}
		
		return iRet;
	}
	
	public Object getItem(int position) {
		Object oRet = null;
		
		// Out-of-range positions return null instead of throwing.
		if(null != m_cities && position >= 0 && position < m_cities.length) {
			oRet = m_cities[position];
		}
		
		return oRet;
	}
	
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.city_row, null);
			holder = new ViewHolder();
			holder.cityName = (TextView)convertView.findViewById(R.id.txtCityName);
			holder.countryName = (TextView)convertView.findViewById(R.id.txtCountryName);
			holder.icon = (ImageView)convertView.findViewById(R.id.imgFlag);
			holder.isHometown = (RadioButton)convertView.findViewById(R.id.radioHomeTown);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		City c = m_cities[position];
		holder.cityName.setText(c.getName());
		holder.countryName.setText(c.getCountryName());
		// the first row clears the hometown
		if(position == 0) {
			holder.icon.setImageBitmap(mIconClear);
		}
		else {
			Bitmap bmp = m_flags.getFlag(c.getCountryCode());
			holder.icon.setImageBitmap(bmp);
		}
		// Both branches set the state, because a recycled row may still carry the previous row's
		// check.
		if(position == m_position) {
			holder.isHometown.setChecked(true);
		}
		else {
			holder.isHometown.setChecked(false);
		}
		
		return convertView;
	}
	
	public void setSelected(int position) {
		m_position = position;
	}
}

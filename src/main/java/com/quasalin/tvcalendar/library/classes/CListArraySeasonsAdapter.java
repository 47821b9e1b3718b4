/*
 * Shows a list of CListArrayItem rows with the single_seasons layout. getView reuses the recycled
 * row when there is one, or else inflates a new row, then writes the item's title into the view
 * tagged "titleSeasons". Count and lookup read the same list that is given to the superclass.
 */
package com.quasalin.tvcalendar.library.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quasalin.tvcalendar.library.R;

import java.util.List;

public class CListArraySeasonsAdapter extends ArrayAdapter<CListArrayItem> {
    public ImageLoader imageLoader;
    private int layoutID;
	
    private List<CListArrayItem> items;
    private LayoutInflater inflater;
	
    public CListArraySeasonsAdapter(Context context, int layoutID, List<CListArrayItem> items) {

        super(context, layoutID, items);
        this.layoutID = layoutID;
        this.items = items;
        this.inflater  = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        imageLoader=new ImageLoader(context);

    }
    @Override
  	public int getCount () {
    	return items.size();
    }
    @Override  
    public CListArrayItem getItem(int position) { return items.get(position); }
    /**
     * indexOf returns the first equal element, so equal items share the lowest position as their
     * id.
     */
    @Override 
    public long getItemId(int position) { return items.indexOf(items.get(position)); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        rowView = convertView;
        if (convertView == null) {
            inflater.inflate(layoutID, null);
            rowView = inflater.inflate(R.layout.single_seasons, null);

        }
    	CListArrayItem offer= items.get(position);

        
        // Depends on the layout tagging its title view "titleSeasons"; without that tag age is
        // null.
        TextView age=(TextView) rowView.findViewWithTag("titleSeasons");
    	age.setText(offer.title);
    
        
        
       return rowView;
    }

}

/*
 * Binds a list of string-keyed maps to the event row layout, taking its text from the keys titre,
 * date and description and an image URL from the key img. Rows are reused through a ViewHolder
 * kept in the view tag, and every field is rewritten on each getView call.
 */
package com.alsadex.library.goomeo.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.images.ImageLoader;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
    /**
     * Static and shared across instances, and each constructor call replaces it.
     */
    protected static LayoutInflater inflater=null;
    protected Activity activity;
    protected ArrayList<HashMap<String, Object>> data;
    public ImageLoader imageLoader;

    public LazyAdapter(Activity context, ArrayList<HashMap<String, Object>> listItem) {
        activity = context;
        data = listItem;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }
    
    public Object getItem(int position) {
        return data.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    public static class ViewHolder {
        public TextView title;
        public TextView dates;
        public TextView place;
        public ImageView image;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if(convertView == null){
            vi = inflater.inflate(R.layout.list_events_items, null);
            
            holder = new ViewHolder();
            holder.title = (TextView)vi.findViewById(R.id.titreEventList);
            holder.image = (ImageView)vi.findViewById(R.id.imgEventList);
            holder.dates = (TextView)vi.findViewById(R.id.dateEventList);
            holder.place = (TextView)vi.findViewById(R.id.lieuEventList);

            vi.setTag(holder);
        }
        else {
            holder = (ViewHolder)vi.getTag();
        }
        
        HashMap<String, Object> item = data.get(position);
        // The values must be a CharSequence or null; any other type fails the cast with a
        // ClassCastException.
        holder.title.setText((CharSequence) item.get("titre"));
        holder.dates.setText((CharSequence) item.get("date"));
        holder.place.setText((CharSequence) item.get("description"));
        // containsKey is true even when img maps to null, and in that case both the tag and the
        // URL passed on are null.
        if(item.containsKey("img")) {
            holder.image.setTag((String) item.get("img"));
            imageLoader.DisplayImage((String) item.get("img"), activity, holder.image);
        } else {
            // Rows without an img key get a placeholder tag such as empty5 for position 5, and a
            // null URL.
            holder.image.setTag("empty" + String.valueOf(position));
            imageLoader.DisplayImage(null, activity, holder.image);
        }

        return vi;
    }
}

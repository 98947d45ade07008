/*
 * Adapts a list of Event models to rows showing the event name, its dates, its list description
 * and an icon loaded through ImageLoader. getView reuses inflated rows through a ViewHolder kept
 * in the view tag. It writes the text fields on every call, so a recycled row shows the current
 * event's text.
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
import com.alsadex.models.Event;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class EventAdapter extends BaseAdapter {
    /**
     * Static and shared by all instances, and each constructor call overwrites it.
     */
    protected static LayoutInflater inflater=null;
    protected Activity activity;
    protected ArrayList<Event> mData;
    public ImageLoader imageLoader;

    public EventAdapter(Activity context, ArrayList<Event> data) {
        activity = context;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(activity.getApplicationContext());
        mData = data;

        // Default
        imageLoader.setStuId(R.drawable.img_empty);
    }

    public int getCount() {
        return mData.size();
    }

    public Event getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // Ids equal positions, so they shift when events are added or removed before a row.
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
        } else {
            holder = (ViewHolder)vi.getTag();
        }
        
        Event item = mData.get(position);

        holder.title.setText(item.getEvt_name());
        holder.dates.setText(item.getEvt_dates());
        holder.place.setText(item.getListDescription());

        // Each row first gets a per-position placeholder tag, for example empty3 at position 3,
        // which the icon URL replaces when the event has one.
        holder.image.setTag("empty" + String.valueOf(position));
        if(item.getEvt_icon() != null) {
            holder.image.setTag(item.getEvt_icon());
            // Rows without an icon show the default image and drop any load still pending for the
            // view, so a recycled view loses the previous event's bitmap.
            imageLoader.DisplayImage(item.getEvt_icon(), activity, holder.image);
        } else {
            // An event with a null icon reaches this branch, which passes null to DisplayImage
            // instead of a URL.
            imageLoader.DisplayImage(null, activity, holder.image);
        }
        return vi;
    }
}

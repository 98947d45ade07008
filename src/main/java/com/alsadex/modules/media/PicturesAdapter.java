/*
 * Binds a picture album's items to grid cells that show only a thumbnail on a fixed background
 * colour, with no title. Items are stored as File and cast to Picture on read, so every item must
 * be a Picture. Each cell's views are cached in a ViewHolder held in the row's tag, and its image
 * comes from the picture's thumbnail URL through ImageLoader.
 */
package com.alsadex.modules.media;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.library.images.ImageLoader;
import com.alsadex.models.media.File;
import com.alsadex.models.media.Picture;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class PicturesAdapter extends BaseAdapter {
	
	private Activity context;
		
	public static class ViewHolder {
    	public ImageView thumb;
    	public LinearLayout bck;
        }
    	
    	private ArrayList<File> items;
    	private LayoutInflater inflater;
    	/**
    	 * Public like the one in MoviesAdapter, so the hosting activity can reach the loader
    	 * directly.
    	 */
    	public ImageLoader imageLoader;
    	private int bckColor;

    	public PicturesAdapter(Activity ctx, ArrayList<File> items, int bck) {
    	    this.context = ctx;
    	    this.items = items;
    	    this.inflater = LayoutInflater.from(ctx);
    	    this.bckColor = bck;
    	    // Built with the application context, while DisplayImage calls still pass the
    	    // Activity.
    	    imageLoader = new ImageLoader(this.context.getApplicationContext());
	    }
	
	    @Override
	    public int getCount() {
	        return items.size();
	    }
	
	    @Override
	    public Picture getItem(int position) {
	        return (Picture)items.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return 0;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        ViewHolder holder;
	        
	        if(convertView==null){

	            vi = inflater.inflate(R.layout.module_media_pictures_item, null);
	            
	            holder = new ViewHolder();
	            holder.thumb = (ImageView)vi.findViewById(R.id.thumb);
	            holder.bck = (LinearLayout)vi.findViewById(R.id.bck_item);
	            
	            vi.setTag(holder);
	        }
	        else 
	            holder = (ViewHolder)vi.getTag();
	            
	        Picture pict = (Picture)items.get(position);
	        
	        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        
	        // The tag is set before the load starts, so the view already carries its current row's
	        // URL when DisplayImage receives it.
	        holder.thumb.setTag(pict.getThumb());
	        
	        imageLoader.DisplayImage(pict.getThumb(), context, holder.thumb);
	        
	        holder.bck.setBackgroundColor(bckColor);

	        return vi;
	    }
	}

/*
 * Binds a video album's items to grid cells. Each cell shows a thumbnail loaded through
 * ImageLoader from a URL derived from the video link, the name cut to 25 characters, and a fixed
 * background colour. Items arrive typed as File and are cast to Movie on read, so the list must
 * hold only Movie instances or getItem and getView throw ClassCastException. Cells are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.alsadex.modules.media;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.models.media.File;
import com.alsadex.models.media.Movie;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class MoviesAdapter extends BaseAdapter {
	
	private Activity context;
		
	public static class ViewHolder {
    	public ImageView thumb;
    	public TextView titre;
    	public FrameLayout bck;
        }
    	
    	private ArrayList<File> items;
    	private LayoutInflater inflater;
    	/**
    	 * Public so that Movies.onDestroy can reach it and recycle its bitmaps.
    	 */
    	public ImageLoader imageLoader;
    	private int bckColor;

    	public MoviesAdapter(Activity ctx, ArrayList<File> items, int bck) {
    	    this.context = ctx;
    	    this.items = items;
    	    this.inflater = LayoutInflater.from(ctx);
    	    this.bckColor = bck;
    	    // Built with the application context, while each DisplayImage call still receives the
    	    // Activity.
    	    imageLoader = new ImageLoader(this.context.getApplicationContext());
	    }
	
	    @Override
	    public int getCount() {
	        return items.size();
	    }
	
	    @Override
	    public Movie getItem(int position) {
	        return (Movie)items.get(position);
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

	            vi = inflater.inflate(R.layout.module_media_movie_item, null);
	            
	            holder = new ViewHolder();
	            holder.thumb = (ImageView)vi.findViewById(R.id.thumb);
	            holder.bck = (FrameLayout)vi.findViewById(R.id.bck_item);
	            holder.titre = (TextView)vi.findViewById(R.id.titleMedia);
	            
	            vi.setTag(holder);
	        }
	        else 
	            holder = (ViewHolder)vi.getTag();
	            
	        Movie mov = (Movie)items.get(position);
	        
	        holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
	        
	        // The tag is set before DisplayImage, so the view already carries this row's thumbnail
	        // URL when the loader receives it.
	        holder.thumb.setTag(Tools.getMovieThumbUrl(mov.getLink()));
	        
	        imageLoader.DisplayImage(Tools.getMovieThumbUrl(mov.getLink()), context, holder.thumb);
	        
			String name = mov.getName();
			// The same 25-character cut as the file list: a 26-character name shows as its first
			// 25 characters plus "...".
			if(name.length() > 25){// si le titre est trop long
				name = name.substring(0,25) + "...";
			}
	        
	        holder.titre.setText(name);
	        holder.bck.setBackgroundColor(bckColor);

	        return vi;
	    }
	}

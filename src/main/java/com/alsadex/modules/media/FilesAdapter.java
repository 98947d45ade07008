/*
 * Feeds an adapter view with a document album's rows. Each row shows an icon chosen from the
 * extension of the item's link, the item's name cut to 25 characters, and a background colour
 * fixed at construction. getView inflates a row only when no recycled view is offered, and keeps
 * its child views in a ViewHolder stored as the view's tag. It then rebinds every field for the
 * requested position, so a reused row keeps nothing from its previous item.
 */
package com.alsadex.modules.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.media.File;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class FilesAdapter extends BaseAdapter {
		
	/**
	 * Child views found once per inflated row and kept in the row's tag, so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder {
    	public ImageView thumb;
    	public TextView titre;
    	public FrameLayout bck;
        }
    	
    	private ArrayList<File> items;
    	private LayoutInflater inflater;
    	private Context context;
    	private int bckColor;

    	public FilesAdapter(Context context, ArrayList<File> items, int bck) {
    	    this.context = context;
    	    this.items = items;
    	    this.inflater = LayoutInflater.from(context);
    	    this.bckColor = bck;
	    }
	
	    @Override
	    public int getCount() {
	        return items.size();
	    }
	
	    @Override
	    public File getItem(int position) {
	        return items.get(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        // Every position reports id 0, so the id cannot tell rows apart and the position has
	        // to be used instead.
	        return 0;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View vi = convertView;
	        ViewHolder holder;
	        
	        // A null convertView means there is no row to recycle, so a new one is built;
	        // otherwise the holder stored by setTag is read back.
	        if(convertView==null){

	            vi = inflater.inflate(R.layout.module_media_files_item, null);
	            
	            holder = new ViewHolder();
	            holder.thumb = (ImageView)vi.findViewById(R.id.thumb);
	            holder.bck = (FrameLayout)vi.findViewById(R.id.bck_item);
	            holder.titre = (TextView)vi.findViewById(R.id.titleMedia);
	            
	            vi.setTag(holder);
	        }
	        else 
	            holder = (ViewHolder)vi.getTag();
	            
	        File mov = items.get(position);
	        
	        holder.thumb.setScaleType(ImageView.ScaleType.CENTER);
	        
	        // Matching below uses String.equals, so it is exact and case-sensitive: "pdf" gets the
	        // PDF icon, while "PDF" reaches the final else.
	        String ext = Tools.getFileExtension(mov.getLink());
	        
	        // An unmatched extension clears the image, so a recycled row does not keep the previous
	        // item's icon.
	        if (ext.equals("pdf"))
	        	holder.thumb.setImageResource(R.drawable.ic_media_file_pdf_90);
	        else if (ext.equals("doc") || ext.equals("docx"))
	        	holder.thumb.setImageResource(R.drawable.ic_media_file_word_90);
	        else if (ext.equals("xls") || ext.equals("xlsx"))
	        	holder.thumb.setImageResource(R.drawable.ic_media_file_exell_90);
	        else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("pps") || ext.equals("ppsx"))
	        	holder.thumb.setImageResource(R.drawable.ic_media_file_ppt_90);
	        else if (ext.equals("mp3"))
	        	holder.thumb.setImageResource(R.drawable.ic_media_file_mp3_90);
	        else
	        	holder.thumb.setImageDrawable(null);
	        
			String name = mov.getName();
			// A name longer than 25 characters keeps its first 25 and gains "...", so a
			// 30-character name is shown as 28 characters; names of 25 or fewer pass unchanged.
			if(name.length() > 25){// si le titre est trop long
				name = name.substring(0,25) + "...";
			}
	        
	        holder.titre.setText(name);
	        holder.bck.setBackgroundColor(bckColor);

	        return vi;
	    }
	}

/*
 * Feeds a gallery one thumbnail per Picture in the given list, creating a new ImageView in each
 * getView call. Each view is tagged with its thumb, given the gallery background taken from the
 * HelloGallery styleable, and filled by ImageLoader.
 */
package com.alsadex.modules.product.images;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsadex.library.images.ImageLoader;
import com.alsadex.models.media.File;
import com.alsadex.models.media.Picture;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class ProductImagesAdapter extends BaseAdapter {
	
	private Activity context;
	private ArrayList<File> items ;
	private int mGalleryItemBackground;

	public static class ViewHolder {

		public LinearLayout bck;
		public ImageView thumb;

	}
	public ProductImagesAdapter(Activity context, ArrayList<File> files) {
		
		this.context = context;
		items = files;

		imageLoader = new ImageLoader(this.context.getApplicationContext());
		
		// Reads the first attribute of the styleable; the default 0 means no background resource.
		// recycle must follow once the value is read.
		TypedArray attr = this.context.obtainStyledAttributes(R.styleable.HelloGallery);
        mGalleryItemBackground = attr.getResourceId(0, 0);
        attr.recycle();
	}
	
	
	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public Picture getItem(int position) {
		
		// Every File in the list is cast to Picture, so a list holding any other File subtype
		// throws ClassCastException here or in getView.
		return (Picture) items.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		// Returns 0 for every position, so item ids do not tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {	
		
		// convertView is not reused; each call builds a new view.
		ImageView imageDetails = new ImageView(context);
		
		Picture pict = (Picture) items.get(position);
		imageDetails.setTag(pict.getThumb());
		
		imageDetails.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageDetails.setBackgroundResource(mGalleryItemBackground);
		imageLoader.DisplayImage(pict.getThumb(), context, imageDetails);
		
		return imageDetails;
		
	}
	
	public ImageLoader imageLoader;
}

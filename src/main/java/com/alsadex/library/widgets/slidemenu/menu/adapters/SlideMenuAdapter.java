/*
 * Turns a list of slide elements into ListView rows: field elements become an icon-plus-label row,
 * and separators become a single-text row. getView picks the layout from getItemViewType and
 * reuses recycled views where it can. It routes each image by its runtime type, either to the
 * image loader or straight onto the ImageView.
 */
package com.alsadex.library.widgets.slidemenu.menu.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.images.ImageLoader;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class SlideMenuAdapter extends BaseAdapter {
	protected Activity				activity;
	/**
	 * Static, so each new adapter overwrites the inflater shared by all instances.
	 */
	protected static LayoutInflater	inflater	= null;
	protected ImageLoader			imageLoader;

	private ArrayList<SlideElement>	mData;

	/**
	 * View type codes returned by getItemViewType: FIELD maps to 1, any other element type to -1.
	 */
	private int						HEADER		= -1, FIELD = 1;

	public SlideMenuAdapter(Activity a, ArrayList<SlideElement> data) {
		activity = a;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		imageLoader.setStuId(R.drawable.img_empty);
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SlideElement getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public SlideElement.TYPE getItemType(int position) {
		SlideElement e = mData.get(position);
		return e.getType();
	}

	@Override
	public int getItemViewType(int position) {
		return getItemType(position).equals(SlideElement.TYPE.FIELD) ? FIELD : HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int type = getItemViewType(position);

		SlideElement element = getItem(position);

		if (type == FIELD) {

			// Field rows keep their child views in a ViewHolder tag, so a recycled row skips the
			// view lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.slide_menu_item, null);
				holder.label = (TextView) convertView.findViewById(R.id.labelSlide);
				holder.logo = (ImageView) convertView.findViewById(R.id.imageItemSlide);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.label.setText(element.getLabel());

			final Object img = element.getImage();

			// Each branch tags the logo with a key for its image, and all but the Drawable branch
			// set the empty placeholder as background. With no image the tag is "empty" plus the
			// position, so row 3 gets "empty3".
			if (img instanceof String) {
				holder.logo.setTag((String) img);
				imageLoader.DisplayImage((String) img, activity, holder.logo);
				holder.logo.setBackgroundResource(R.drawable.img_empty);
			} else if (img instanceof Integer) {
				holder.logo.setTag((Integer) img);
				imageLoader.DisplayImage(((Integer) img).intValue(), activity, holder.logo);
				holder.logo.setBackgroundResource(R.drawable.img_empty);
			} else if (img instanceof Bitmap) {
				holder.logo.setTag(((Bitmap) img).hashCode());
				holder.logo.setImageBitmap((Bitmap) img);
				holder.logo.setBackgroundResource(R.drawable.img_empty);
			} else if (img instanceof Drawable) {
				holder.logo.setTag(((Drawable) img).hashCode());
				// The drawable becomes the background, and the loader is called with a null key
				// for the foreground.
				holder.logo.setBackgroundDrawable((Drawable) img);
				imageLoader.DisplayImage(null, activity, holder.logo);
			} else {
				holder.logo.setTag("empty" + String.valueOf(position));
				imageLoader.DisplayImage(null, activity, holder.logo);
				holder.logo.setBackgroundResource(R.drawable.img_empty);

			}
		} else {
			// A recycled view may be a field row, so a fresh separator layout is inflated whenever
			// the view lacks the separator text.
			if (convertView == null || convertView.findViewById(R.id.separatorSlide) == null)
				convertView = inflater.inflate(R.layout.slide_menu_separator, null);
			((TextView) convertView.findViewById(R.id.separatorSlide)).setText(element.getLabel());
		}
		return convertView;
	}

	public static class ViewHolder {
		public TextView		label;
		public ImageView	logo;
	}
}

/*
 * Backs the grid of plan thumbnails by holding a list of Map records and building one cell per
 * record. Each cell is inflated once, with its child views kept in a ViewHolder tag, and later
 * reused. Each call fills the thumbnail through a shared ImageLoader, paints the cell with the
 * single background color given at construction and shows the title cut to 25 characters.
 * MapsActivity reaches the public imageLoader to recycle its bitmaps in onDestroy.
 */
package com.alsadex.modules.map;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.images.ImageLoader;
import com.alsadex.models.Map;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class MapsAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * La liste des elements
	 */
	private ArrayList<Map> items;
	private LayoutInflater inflater;
	/**
	 * Couleur de fond des elements
	 */
	private int bckColor;
	/**
	 * Chargeur des vignettes
	 */
	public ImageLoader imageLoader;

	public MapsAdapter(Activity a, ArrayList<Map> maps, int bck) {
		activity = a;
		items = maps;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bckColor = bck;
		// The loader is built on the application context rather than the activity itself.
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Map getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the plan's own id, not its position in the list.
		return items.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		// Check si la vue a déjà été chargé sinon charge l'élément
		if(convertView == null) {
			// A holder is built only for a freshly inflated view; a recycled convertView already
			// carries the holder set here on an earlier call.
			vi = inflater.inflate(R.layout.module_media_movie_item, null);
			ViewHolder holder = new ViewHolder();
            holder.thumb = (ImageView) vi.findViewById(R.id.thumb); 
			holder.bck = (FrameLayout) vi.findViewById(R.id.bck_item);
			holder.titre = (TextView) vi.findViewById(R.id.titleMedia);
			vi.setTag(holder);
		}

		// Affichage des titres et des vignettes des plans
		ViewHolder holder = (ViewHolder) vi.getTag();
		Map mov = items.get(position);

		holder.thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The view is tagged with the same thumbnail address that is handed to DisplayImage just
		// below.
		holder.thumb.setTag(mov.getThumb());
		imageLoader.DisplayImage(mov.getThumb(), activity, holder.thumb);
		holder.bck.setBackgroundColor(bckColor);
		
		String titre = mov.getTitle().toString();
		
		// For example, a 30-character title keeps its first 25 characters plus "...", giving 28
		// characters.
		if (titre.length() > 25)
			titre = (titre.substring(0,25)) + "...";
		
		holder.titre.setText(titre);
		
		return vi;
	}
	 /*
	 * Conteneur des vues d'un élément
	 */
	public static class ViewHolder {
		public ImageView  thumb;
		public FrameLayout bck;
		public TextView   titre;
	}
}

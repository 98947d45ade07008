/*
 * Adapts the visit menu entries built by VisitMenuActivity to list rows showing an icon, a title,
 * a description and an optional count. getView reuses row views through a ViewHolder stored in the
 * view tag. It rebuilds a rounded background whose colour alternates by position and switches to
 * the highlight colour when the row is pressed or selected. Icons come either from a resource id
 * or from a MenuButton, whose remote image is loaded from ImageCache by the LoadIcon task.
 */
package com.alsadex.modules.visit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.MenuButton;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class VisiteMenuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private com.alsadex.models.Module design;
	private ArrayList<ItemsVisite> mData;
	private Context mContext;

	/* Classe privée */
	private class ViewHolder{
		public ImageView icon;
		public TextView title;
		public TextView description;
		public TextView number;
	}
	
	/**
	 * The list is kept as given, not copied, so later changes to it show on the next getView.
	 */
	public VisiteMenuAdapter(Context context, com.alsadex.models.Module color, ArrayList<ItemsVisite> data){
		mContext = context;
		design = color;
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ItemsVisite getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		ViewHolder holder;
		// A new row is inflated only when the list offers no view to recycle; otherwise the holder
		// saved in its tag is reused.
		if(convertView==null){
			holder = new ViewHolder();
			vi = mInflater.inflate(R.layout.list_item_image_title_description_nombre, null);
			holder.title = (TextView)vi.findViewById(R.id.titre);
			holder.description = (TextView)vi.findViewById(R.id.description);
			holder.number = (TextView)vi.findViewById(R.id.nombre);
			holder.icon = (ImageView)vi.findViewById(R.id.imgList);
			vi.setTag(holder);
		}
		else{
			holder=(ViewHolder)vi.getTag();
		}
		
		// Eight radii of 8 pixels, one x and y pair per corner, round all four corners; the null
		// arguments give a filled shape with no inner hole.
		float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
		RoundRectShape rect = new RoundRectShape(outerR, null,
				null);
		
		ShapeDrawable bg = new ShapeDrawable(rect);
		ShapeDrawable hl = new ShapeDrawable(rect);

		// Design colours are stored without the leading '#', which is added here before parsing.
		hl.getPaint().setColor(Color.parseColor("#" + design.getListHighlight()));
		// Odd positions take the "pair" colour and even ones the "impair" colour, for example row
		// 3 (3 % 2 = 1) uses getListPair and row 0 uses getListImpair.
		if(position%2 == 1)
			bg.getPaint().setColor(Color.parseColor("#" + design.getListPair()));
		else
			bg.getPaint().setColor(Color.parseColor("#" + design.getListImpair()));

		// A StateListDrawable uses the first state that matches, so the empty catch-all state must
		// be added last or it would hide the highlight.
		StateListDrawable s1 = new StateListDrawable();
		s1.addState(
				new int[] { android.R.attr.state_selected }, hl);
		s1.addState(new int[] { android.R.attr.state_pressed }, hl);
		s1.addState(new int[] {}, bg);
		
		vi.setBackgroundDrawable(s1);
		
		ItemsVisite item = getItem(position);
		
		// On ajout le titre
		holder.title.setText(item.getName());
		
		// On ajout la description
		holder.description.setText(item.getDescription());

		// On applique les couleurs sur le titre et la description
		holder.title.setTextColor(Color.parseColor("#"+design.getTxtColor()));
		holder.description.setTextColor(Color.parseColor("#"+design.getTxtColor()));

		
		// Only counted items show a number, in brackets: a count of 3 displays "(3)".
		if(item.isHasNb()){
			holder.number.setText("("+String.valueOf(item.getNb())+")");
			holder.number.setTextColor(Color.parseColor("#"+design.getTxtColor()));
		}else{
			// Recycled rows may still show a previous count
			holder.number.setText("");
		}
		
		// On met l'icon
		if(item.getIcon() instanceof MenuButton){
			// A MenuButton with an icon URL is loaded asynchronously into this row's ImageView;
			// one without a URL uses its resource icon.
			MenuButton bouton = (MenuButton)item.getIcon();
			if(bouton.getUrlIcon() != null){
				new LoadIcon().execute(holder.icon, bouton);
			}else{
				holder.icon.setImageResource(bouton.getIcon());
			}
		}else{
			// Any other icon is expected to be an Integer resource id, as for the Notes and card
			// entries.
			holder.icon.setImageResource((Integer)item.getIcon());
		}
		return vi;
	}
	
    /**
     * Loads a MenuButton icon from the event's image cache off the UI thread and sets it on the
     * given ImageView.
     */
    private class LoadIcon extends AsyncTask<Object, Object, Bitmap> {

        private ImageView imageView;
    	private MenuButton bouton;
        protected Bitmap doInBackground(Object... params) {

            imageView = (ImageView) params[0];
            bouton = (MenuButton) params[1];
        	Bitmap image = null;
        	
        	// Without a URL icon the result stays null, and setImageBitmap(null) leaves the view
        	// without an image.
        	if(bouton.hasUrlIcon()){
	            ImageCache cache = new ImageCache(String
	                    .valueOf(GoomeoApp.getEventId()));
	            image = cache.getImage(bouton.getUrlIcon());
        	}
        	return image;

        }

        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);
        }
    }
    

}

/*
 * Shows products from a database cursor as a list, with a header text above each row whose chosen
 * extra value differs from the previous non-VIP row. getView turns each cursor row into a Product
 * through getProduct, asks isNewGroup whether to show the header, paints a rounded background
 * chosen by row parity, VIP flag and pressed or selected state, and hands the icon to ImageLoader.
 * Ticking the favorite checkbox writes the flag to the database, tells the optional
 * MenuSlideAction from setVisiteAction, then requeries the cursor and redraws the list. getProduct
 * moves the shared cursor, so every read depends on the move made just before it.
 */
package com.alsadex.modules.product.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.models.product.Product;
import com.alsadex.orthotec.R;

public class ProductXtraAdapter extends CursorAdapter {
	private com.alsadex.models.Module mDesign;

	private LayoutInflater inflate;
	public ImageLoader imageLoader;
	private Activity mContext;
	/**
	 * Index passed to Product.getXtra; it picks which of the three extra columns drives both
	 * grouping and the header text.
	 */
	private int currentXtra;
	/**
	 * Set only through setVisiteAction and may stay null, so the favorite click checks it before
	 * each call.
	 */
	private MenuSlideAction visite;
	private static final int VIEW_TYPE_COUNT = 2;

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
		}
	
	/**
	 * Caches the row's child views in the view tag so a recycled row skips the findViewById
	 * lookups; position is stored only when the view is first inflated.
	 */
	public static class ViewHolder {
		public TextView title;
		public ImageView image;
		public CheckBox favoris;

		public int position;
		public TextView separator;
	}

	/**
	 * Registers img_empty with the image loader through setStuId, and keeps xtra as the column
	 * index used for grouping.
	 */
	public ProductXtraAdapter(Activity context, Cursor c, com.alsadex.models.Module design, int xtra) {
		super(context, c);

		mContext = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context.getApplicationContext());
		mDesign = design;
		imageLoader.setStuId(R.drawable.img_empty);
		
		currentXtra=xtra;
	}


	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return null;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * A new group starts when a non-VIP row's xtra value differs from the last non-VIP xtra seen;
	 * VIP rows never start a group. prevXtra is taken from the nearest earlier non-VIP row, so a
	 * run of VIP rows between two non-VIP rows is skipped over in the comparison.
	 */
	private boolean isNewGroup(Product exhib, int position) {
	   
	    boolean retour=false;
	    int vip=exhib.getVip();
	 
	    	if (vip==1){
	    		
	    	}else{
	    		// Position 0 never gets a header, even for a non-VIP row, because retour stays
	    		// false.
	    		if (position>0){
	    			String curXtra= exhib.getXtra(currentXtra);
	    			// prevXtra is worked out from the rows before this position only, so the
	    			// result does not depend on the order in which rows were bound.
	    			String prevXtra="";
	    			// Example: row 0 is non-VIP "A", row 1 is VIP, row 2 is non-VIP "B"; at
	    			// position 2 the loop skips row 1 and compares "B" with "A", so a header
	    			// shows. If every earlier row is VIP, prevXtra stays "" and any non-empty
	    			// value starts a group.
	    			for (int i=position-1; i>=0; i--){
	    				Product prevExhib = getProduct(i);
	    				if (prevExhib.getVip()==0){
	    					prevXtra=prevExhib.getXtra(currentXtra);
	    					break;
	    				}
	    			}

	    			if (curXtra.equals(prevXtra)){
	    				
	    			}else{
	    				retour=true;
	    			}
	    				
	    		}
	    	}
	   
	    return retour;
	}
	
	/**
	 * Reads columns 1 to 11 by index, so the query behind the cursor must return name, two notes,
	 * rating, favorite, icon, vip, three extras and id in that order; column 0 is not read.
	 */
	public Product getProduct(int position){
		String name, noteM, noteA, icon, xtra1, xtra2, xtra3;
		int rating, fav, vip, id;
		
		

		Cursor req = getCursor();
		
		req.moveToPosition(position);

		name = req.getString(1);
		noteM = req.getString(2);
		noteA = req.getString(3);
		rating = req.getInt(4);
		fav = req.getInt(5);
		icon = req.getString(6);
		vip = req.getInt(7);
		xtra1 = req.getString(8);
		xtra2 = req.getString(9);
		xtra3 = req.getString(10);
		
		id = req.getInt(11);

		// Removes a single leading underscore: "_Bolt" becomes "Bolt", "__x" becomes "_x".
		if(name.length()>0 && name.startsWith("_"))

			name = name.substring(1, name.length());


		Product exhib = new Product(id, name, vip, icon, xtra1,xtra2,xtra3);
		exhib.setFavorite(fav);
		exhib.setNote5(rating);
		exhib.setNoteA(noteA);
		exhib.setNoteM(noteM);
		
		return exhib;
		
		
	}
	/**
	 * Builds a new Product on each call, so changes made to the returned object are not written
	 * back to the cursor.
	 */
	@Override
	public Product getItem(int position) {
		
		return getProduct(position);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		String name;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.list_item_button_title_image, null);
			holder.title = (TextView) convertView.findViewById(R.id.titre);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.favoris = (CheckBox) convertView.findViewById(R.id.favorite_button);
			holder.position = position;
			holder.separator= (TextView) convertView.findViewById(R.id.header); 
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Product exhib= getProduct(position);
		
		
		// The header shows the current row's own extra value, which is the value that starts the
		// group.
		if (isNewGroup(exhib,position)){
			holder.separator.setVisibility(View.VISIBLE);
			holder.separator.setText(exhib.getXtra(currentXtra));
		}else{
			holder.separator.setVisibility(View.GONE);
		}
		
		// Eight radii, an x and a y for each of the four corners, all 8 pixels.
		float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };

		RoundRectShape rr = new RoundRectShape(outerR, null, null);

		
		ShapeDrawable sd = new ShapeDrawable(rr);

		// Pressed and selected highlight; it shares the rr shape with sd, and only the paint
		// colors differ.
		ShapeDrawable se = new ShapeDrawable(rr);
		// Design colors are stored without the '#', so it is prefixed here; Color.parseColor
		// throws IllegalArgumentException on a malformed value.
		se.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

		// Odd positions use the pair color and even ones the impair color, e.g. position 3 gets
		// getListPair; a VIP row then overrides either one with the privilege color.
		if(position % 2 == 1){
			sd.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
			

		}else{
			sd.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
		}
		
		if (exhib.getVip()==1){
			sd.getPaint().setColor(Color.parseColor("#" + mDesign.getListPrivilege()));
		}
		


		// StateListDrawable uses the first entry that matches, so the empty state set, which
		// matches everything, must come last.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_selected }, se);
		states.addState(new int[] { android.R.attr.state_pressed }, se);
		states.addState(new int[] {}, sd);
		
		LinearLayout item = (LinearLayout) convertView.findViewById(R.id.itemList);
		item.setBackgroundDrawable(states);

		name = exhib.getName();
		

		// Names longer than 30 characters are cut to 26 plus "...", so a 35-character name is
		// shown as 29 characters.
		if (name.length() > 30) {
			name = name.substring(0, 26) + "...";
		}

			holder.title.setText(name);
			holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

		// Each branch below sets the tag to the value for this row, the icon or "empty" plus the
		// position, before the load request is made.
		holder.image.setTag("empty" + String.valueOf(position));

		if (exhib.getIcon() != null) {
			holder.image.setTag(exhib.getIcon());
			imageLoader.DisplayImage(exhib.getIcon(), mContext, holder.image);

		} else {
			holder.image.setTag("empty" + String.valueOf(position));
			imageLoader.DisplayImage(null, mContext, holder.image);

		}

		if(exhib.getFavorite() == 0) holder.favoris.setChecked(false);
		else holder.favoris.setChecked(true);

		// A new listener is attached on every bind and captures this call's position, so a
		// recycled view acts on the row it now shows; the product is reread at click time.
		holder.favoris.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Product exhib = getProduct(position);

				SQLiteDatabase database = DatabaseManager.getDB(mContext);

				DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);

				try {

					if(((CheckBox) v).isChecked()){

						// Writes 1 or 0 for the product in the current event; setFavorite only
						// changes this local copy, and the list redraws from the requeried cursor.
						db.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 1);
						exhib.setFavorite(1);

						if(visite != null) 
							
							visite.addFavoris();

					}else{

						db.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 0);
						exhib.setFavorite(0);

						if(visite != null) 
							visite.deleteFavoris();
					}

					// The requery makes later getProduct calls see the new favorite value, and
					// notifyDataSetChanged redraws the rows from it.
					getCursor().requery();
					notifyDataSetChanged();

				} catch (SQLException e) {

					// A database error is only logged; the checkbox keeps the state the user just
					// toggled.
					GoomeoApp.logException("Erreur ouverture BDD");
				}

			}
		});

		return convertView;

	}

	/**
	 * Optional; when set, it is told about each favorite added or removed.
	 */
	public void setVisiteAction(MenuSlideAction visiteAction) {

		this.visite = visiteAction;
	}

}

/*
 * Backs a sectioned list of exhibitors in which each row is a map and separator rows are flagged
 * by their index. Callers append rows with addItem or addSeparatorItem, and getItemViewType uses
 * the separator indexes to choose between two layouts. getView inflates or reuses a row through a
 * ViewHolder tag. For exhibitor rows it colors the background from the Module design values, loads
 * the icon through ImageLoader, and wires a favorite checkbox that writes to the database and
 * refreshes the stored map. clear empties both collections and then sets them to null.
 */
package com.alsadex.modules.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.models.Module;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

	public class ExponentAdapteur extends BaseAdapter {
		
		// ADAPTER
	    protected static LayoutInflater inflater = null;
	    /**
	     * One map per row: exhibitor rows are read for the "name", "icon", "vip" and "exhibitor"
	     * keys, separator rows only for "name".
	     */
	    protected ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	    /**
	     * Holds the Integer indexes into mData of separator rows, recorded at append time, so the
	     * indexes match only while rows are appended at the end.
	     */
	    private TreeSet mSeparatorsSet = new TreeSet();
	    private static final int TYPE_ITEM = 0;
	    private static final int TYPE_SEPARATOR = 1;
	    /**
	     * Matches the two values getItemViewType can return (0 and 1), so ListView keeps a
	     * separate recycling pool for each layout.
	     */
	    private static final int TYPE_MAX_COUNT = 2;
		
	    public ImageLoader imageLoader;
	    protected String lastSeparator;
	    protected Activity activity;
	    private int count = 0;
	    private boolean isCleared = true;
	    protected Module mDesign;

	    public ExponentAdapteur(Activity act, Module m) {
	        activity = act;
	        // The inflater is static, so each new adapter overwrites the one shared by all
	        // instances.
	        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        imageLoader = new ImageLoader(activity.getApplicationContext());
	        mDesign = m;
	        imageLoader.setStuId(R.drawable.img_empty);
	    }
	    
	    /**
	     * Data ADAPTER
	     */
	    public void addItem(final HashMap<String, Object> item) {
	    	mData.add(item);
	        notifyDataSetChanged();
	    }
	    
	    public void addSeparatorItem(final HashMap<String, Object> item) {
	    	mData.add(item);
	        // Index of the row just appended; for example, a separator added as the third row
	        // records 2.
	        mSeparatorsSet.add(mData.size()-1);
	        notifyDataSetChanged();
	    }
	    
	    @Override
        public int getItemViewType(int position) {
            // For example, with separators at {0, 5}, position 5 gives TYPE_SEPARATOR and position
            // 3 gives TYPE_ITEM.
            return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }
	    
	    @Override
	    public int getViewTypeCount() {
            return TYPE_MAX_COUNT;
        }
	    
	    @Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public HashMap<String, Object> getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			final HashMap<String,Object> item = mData.get(position);
            ViewHolder holder = null;
            // A view is inflated only when ListView has none to recycle; because there are two
            // view types, a recycled view always has the layout for this type, so its cached
            // holder fits.
            if(convertView == null) {
            	holder = new ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        convertView = inflater.inflate(R.layout.list_item_button_title_image, null);
                        holder.title = (TextView) convertView.findViewById(R.id.titre);
                        holder.image = ((ImageView)convertView.findViewById(R.id.icon));
                        holder.favoris = (CheckBox)convertView.findViewById(R.id.favorite_button);
                        holder.position = position;
                        break;
                    case TYPE_SEPARATOR:
                        convertView = inflater.inflate(R.layout.list_item_section, null);
                        holder.title = (TextView) convertView.findViewById(R.id.titre);
                        break;
                }       
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            switch (type) {
                case TYPE_ITEM:
                	// Eight values are x/y radius pairs for the four corners, giving rounded
                	// corners of radius 8 that both drawables share.
                	float[] radii = {8, 8, 8, 8, 8, 8, 8, 8};
			        RoundRectShape rect = new RoundRectShape(radii, null, null);
				 	ShapeDrawable drawable = new ShapeDrawable(rect); // fond par defaut du bouton
			        ShapeDrawable drawbut = new ShapeDrawable(rect); // fond sélectionné
			        
			        drawbut.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
					
			        // Couleur d'un item
	            	if(position%2 == 1){
	            		drawable.getPaint().setColor(Color.parseColor("#"+mDesign.getListPair()));
	            	}else{
	            		drawable.getPaint().setColor(Color.parseColor("#"+mDesign.getListImpair()));
	            	}

				 	// Si exposant VIP
				 	if(item.containsKey("vip")){
				 		drawable.getPaint().setColor(Color.parseColor("#"+mDesign.getListPrivilege()));
				 	}

				 	// StateListDrawable uses the first state set that matches, so the empty
				 	// default set is added last; otherwise it would match every state and hide the
				 	// highlight for selected or pressed rows.
				 	StateListDrawable sld = new StateListDrawable();
				 	sld.addState(new int[]{android.R.attr.state_selected}, drawbut);
				 	sld.addState(new int[]{android.R.attr.state_pressed}, drawbut);
				 	sld.addState(new int[]{}, drawable);
				 	
				 	convertView.setBackgroundDrawable(sld);
						
					String title = (String) item.get("name");
					// For example, a 35-character name becomes its first 26 characters plus "..."
					// (29 characters); names of 30 characters or fewer are kept whole.
					if(title.length()>30){
						title = title.substring(0,26)+"...";
					}
					holder.title.setText(title);
					holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
					
					// Si une image existe on l'affiche
					holder.image.setTag("empty".concat(String.valueOf(position)));
		            if(item.containsKey("icon")){
		            	final String icon = (String) item.get("icon");
		            	 // affiche si l'icone n'est pas vide
		            	if(icon != null){
		            		holder.image.setTag((String) item.get("icon"));
	            			imageLoader.DisplayImage((String) item.get("icon"), activity, holder.image);
		            	}else{
		            		holder.image.setTag("empty".concat(String.valueOf(position)));
		            		imageLoader.DisplayImage(null, activity, holder.image);
		            	}
		            }
					
		            Exhibitor exhib = (Exhibitor) item.get("exhibitor");
					// A favorite value of 0 leaves the box unchecked and any other value checks
					// it. setChecked does not fire the OnClickListener, so binding does not write
					// to the database.
					if(exhib.getFavorite() == 0){ 
			            holder.favoris.setChecked(false);
			        }else{
			        	holder.favoris.setChecked(true);
			        }
					// Each bind installs a new listener, replacing the one from the row this view
					// last showed; it captures this row's item and position.
					holder.favoris.setOnClickListener(new View.OnClickListener() {
					    public void onClick(View  v) {
					    	Exhibitor exhib = (Exhibitor) item.get("exhibitor");
					    	SQLiteDatabase database = DatabaseManager.getDB(activity);
					    	DBExhibitorAdapter db = new DBExhibitorAdapter(database);
			    			try {
								// By the time onClick runs, the CheckBox has already toggled, so
								// isChecked is the new state; 1 or 0 is written, then mirrored on
								// the Exhibitor.
								if(((CheckBox)v).isChecked()){
									db.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 1);
									exhib.setFavorite(1);
								}else{
									db.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 0);
									exhib.setFavorite(0);
								}
			    				// Gestion du favoris
								HashMap<String,Object> obj = mData.get(position);
						    	obj.put("exhibitor", exhib);
						    	mData.remove(position);
						    	mData.add(position, obj);
						    	// Pousse la modification dans le module
						    	ListCategorie.setExhibModule((Exhibitor) exhib);
							} catch (SQLException e) {
								GoomeoApp.logException(DBExhibitorAdapter.TAG,"Erreur ouverture BDD");
							}
			    		}
		            });
                    break;
                case TYPE_SEPARATOR:
                    holder.title.setText((CharSequence)item.get("name"));
                    // A color of 0 is fully transparent, so section headers lose any background
                    // left from earlier use.
                    convertView.setBackgroundColor(0);
                    break;
		            
            }
			return convertView;
		}
		
		/**
		 * Performs the same in-place replace as the click handler but does not call
		 * notifyDataSetChanged, so visible rows show the change only when next rebound.
		 */
		public void modifyExhib(int position, Exhibitor exhib){
			HashMap<String,Object> obj = mData.get(position);
	    	obj.put("exhibitor", exhib);
	    	mData.remove(position);
	    	mData.add(position, obj);
		}
		
		/**
		 * Detruit l'ensemble des donnees
		 */
		public void clear(){
			// After this call mData and mSeparatorsSet are null, so getCount, getItemViewType and
			// the add methods would throw; clear belongs at the end of the adapter's use.
			mData.clear();
			mSeparatorsSet.clear();
			mData = null;
			mSeparatorsSet = null;
			System.gc();
		}

		/**
		 * Holds the looked-up child views of a row and is stored as the row view's tag, so reuse
		 * skips findViewById.
		 */
		public static class ViewHolder {
		    public TextView title;
		    public ImageView image;
		    public CheckBox favoris;
		    public int position;
		}
	
	}

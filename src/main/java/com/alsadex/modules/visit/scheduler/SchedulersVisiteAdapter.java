/*
 * Fills the list's rows from the cursor, decoding each row's stored JSON into an EventScheduler
 * whenever a row is drawn, and lets the user toggle favourite and checked states in place. getView
 * does all the inflating and binding itself, colouring rows from the module design. Both checkbox
 * handlers write the change through DBSchedulerAdapter, then requery the shared cursor and notify
 * the list. Each row is then redrawn from the stored values.
 */
package com.alsadex.modules.visit.scheduler;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.orthotec.R;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class SchedulersVisiteAdapter extends CursorAdapter {

    private Context            mContext;
    private com.alsadex.models.Module mDesign;
    private LayoutInflater     inflater;
    
	public SchedulersVisiteAdapter(Context context, com.alsadex.models.Module design, Cursor data) {
        super(context, data);
		mContext = context;
		mDesign  = design;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    @Override public int getCount() {
        return super.getCount();
    }

    @Override
    public EventScheduler getItem(int position) {
    	// Moves the shared cursor to the row and reads it by column index: 2 JSON, 3 and 4 notes,
    	// 5 rating, 6 favourite flag, 7 checked flag. A fresh parser is built on every call, and
    	// getView calls this for every row it draws.
    	Cursor req = getCursor();
    	req.moveToPosition(position);

    	EventScheduler evt = null;
    	
        String json     = req.getString(2),
        	   noteM    = req.getString(3),
        	   noteA    = req.getString(4);
        int    rating   = req.getInt(5),
	           fav      = req.getInt(6),
        	   checked  = req.getInt(7);
        
        JsonFactory    jf              = new JsonFactory();
        ObjectMapper   mapper;
        
        try {
            mapper = new ObjectMapper();
	    	JsonParser jp = jf.createJsonParser(json);
	        JsonNode ma = mapper.readTree(jp);
	        jp.close();
	
	        evt = new EventScheduler(ma);
	        evt.setNoteM(noteM);
	        evt.setNoteA(noteA);
	        evt.setNote5(rating);
	        evt.setFavorite(fav);
	        evt.setChecked(checked);
	        
        } catch (JsonParseException e) {
        	GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON", e);
        
        } catch (IOException e) {
        	GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON", e);
        }
        
        // The result is null when the JSON cannot be parsed or read. getView then shows an
        // empty row.
        return evt;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, not a database id; callers take the entry id from the
        // item instead.
        return position;
    }
    
	/**
	 * These are never reached, because getView is overridden and does not call the superclass.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) { return null; }

	@Override
	public void bindView(View view, Context context, Cursor cursor) { }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		final ViewHolder holder;
		final EventScheduler item = getItem(position);
		// A new row view is inflated and its child views cached in the holder on the tag; recycled
		// views reuse their holder.
		if(convertView==null){

            holder = new ViewHolder();

			vi = inflater.inflate(R.layout.list_item_visite_title_description, null);

			holder.title       = (TextView) vi.findViewById(R.id.titre);
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.checked     = (CheckBox) vi.findViewById(R.id.checked_button);
            holder.favoris     = (CheckBox) vi.findViewById(R.id.favorite_button);
            holder.position    = position;
            holder.opaque      = (LinearLayout) vi.findViewById(R.id.opaque_bck);
			vi.setTag(holder);
		}
		else{
			holder = (ViewHolder)vi.getTag();
        }
		
		// Eight radii give x and y pairs for all four corners, each 8; null inner shapes make a
		// filled rectangle.
		RoundRectShape rect = new RoundRectShape(new float[] { 8,8, 8,8, 8,8, 8,8 },null,null);
		ShapeDrawable bg, hl;
		bg = new ShapeDrawable(rect);
		hl = new ShapeDrawable(rect);

		// Design colours are stored as hex without "#"; Color.parseColor throws
		// IllegalArgumentException on a malformed value.
		hl.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
		
		// Rows alternate colours: odd positions use getListPair and even ones getListImpair, e.g.
		// position 0 takes getListImpair.
		if (position%2==1) {
			bg.getPaint().setColor(Color.parseColor("#"+mDesign.getListPair()));
		} else {
			bg.getPaint().setColor(Color.parseColor("#"+mDesign.getListImpair()));
		}
		
		// Selected and pressed states show the highlight; the empty state set matches anything
		// else, so it must come last.
		StateListDrawable s1 = new StateListDrawable();
		s1.addState(new int[] {android.R.attr.state_selected}, hl);
		s1.addState(new int[] {android.R.attr.state_pressed}, hl);
		s1.addState(new int[] {}, bg);

			
		vi.setBackgroundDrawable(s1);

		// A row whose JSON failed is cleared and loses its listeners, so a recycled view cannot
		// act on an earlier entry.
		if (item == null) {
			holder.title.setText("");
			holder.description.setText("");
			holder.checked.setChecked(false);
			holder.checked.setOnClickListener(null);
			holder.favoris.setOnClickListener(null);
			return vi;
		}
		
		String title = item.getName();
		// Titles longer than 26 characters are cut to 23 plus "...", giving 26; a 30-character
		// title shows its first 23 characters.
		if(title.length() > 26)
			title = title.substring(0, 23)+"...";
		
		holder.title.setText(title);
		holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));

		holder.description.setText(item.getDescriptionListe());
		holder.description.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
		// The favourite box is always shown checked here; the favourite flag from column 6 is not
		// used for display.
		holder.favoris.setChecked(true);

		// Both branches set strike-through, because a recycled row keeps the paint state from its
		// previous item.
		if(item.getChecked() == 1){
			holder.checked.setChecked(true);
			holder.title.getPaint().setStrikeThruText(true);
			holder.description.getPaint().setStrikeThruText(true);
		}else{
			holder.checked.setChecked(false);
			holder.title.getPaint().setStrikeThruText(false);
			holder.description.getPaint().setStrikeThruText(false);
		}

		// Listeners are recreated on every getView so they act on this row's item.
		holder.favoris.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				EventScheduler evt = item;
                SQLiteDatabase database = DatabaseManager.getDB(mContext);
				DBSchedulerAdapter db = new DBSchedulerAdapter(database);
				try{
					// isChecked already reflects the state after the click, so a checked box
					// stores 1.
					if(((CheckBox)v).isChecked()){
						db.addFavoris(evt.getId(),GoomeoApp.getEventId(), 1);
						evt.setFavorite(1);
					} else {
						db.addFavoris(evt.getId(), GoomeoApp.getEventId(), 0);
						evt.setFavorite(0);
					}

					// Requerying refreshes the cursor so getItem returns the new values, and
					// notifying redraws every row from them.
					getCursor().requery();
					notifyDataSetChanged();
					
				}catch(SQLException e){
					GoomeoApp.logException(DBSchedulerAdapter.TAG, "Erreur ouverture BDD");
				}
			}
		});
        final ViewHolder copyHolder = holder;
		holder.checked.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				EventScheduler evt = item;
                SQLiteDatabase database = DatabaseManager.getDB(mContext);
				DBSchedulerAdapter db = new DBSchedulerAdapter(database);
				try{
					if(((CheckBox)v).isChecked()){
						db.addChecked(evt.getId(), GoomeoApp.getEventId(),1);
						evt.setChecked(1);
						// Only the title's strike-through changes here; the description follows
						// when the list redraws after notifyDataSetChanged.
						copyHolder.title.getPaint().setStrikeThruText(true);
					} else {
						db.addChecked(evt.getId(), GoomeoApp.getEventId(),0);
						evt.setChecked(0);
						copyHolder.title.getPaint().setStrikeThruText(false);
					}

					getCursor().requery();
					notifyDataSetChanged();
					
				}catch(SQLException e){
					GoomeoApp.logException(DBSchedulerAdapter.TAG, "Erreur ouverture BDD");
				}
			}
		});

		
		return vi;
	}


    /**
     * Cached child views for one row view, kept in the view's tag so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        public TextView   title, description;
        public CheckBox   favoris, checked;
        public LinearLayout opaque;
        public int        position;
    }
	
}

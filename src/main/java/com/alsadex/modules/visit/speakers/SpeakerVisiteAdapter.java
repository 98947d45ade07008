/*
 * Turns a cursor of favourite speakers into list rows by overriding getView directly rather than
 * going through newView and bindView. getItem builds a Speaker from fixed column positions, and
 * getView uses it to fill a recycled row. The row gets a rounded background in alternating design
 * colours, a truncated name, and favourite and checked checkboxes. Clicking either checkbox writes
 * the flag for the current event to the database, requeries the cursor and asks the list to
 * redraw.
 */
package com.alsadex.modules.visit.speakers;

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
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.orthotec.R;

public class SpeakerVisiteAdapter extends CursorAdapter{

	private Context mContext;
	private LayoutInflater inflater=null;
	/**
	 * Cached views of one row, stored as the row view's tag so a recycled view skips findViewById.
	 */
	public static class ViewHolder
	{
	  public CheckBox favoris;
	  public CheckBox checked;
	  public TextView title;
	  public TextView description;
	  public int position;
      public LinearLayout opaque;
	}
	
	private com.alsadex.models.Module mDesign;

	public SpeakerVisiteAdapter(Context c, com.alsadex.models.Module design, Cursor cur)
	{
        super(c, cur);
		this.mContext = c;
        this.mDesign = design;
        inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	 public int getCount() {
		 return super.getCount();
	 }

	@Override
	 public Speaker getItem(int position) {
		 Cursor req = getCursor();
	     req.moveToPosition(position);
         int spkId = req.getInt(2);
	     int vip = req.getInt(5);
	     String exposant = req.getString(4);
	     String logo = req.getString(3);
	     String infos = req.getString(6);
	     Speaker spk = new Speaker(spkId, exposant, vip, logo, infos);
	     spk.setFavorite(req.getInt(7));
	     spk.setChecked(req.getInt(8));
		 return spk;
	  }

	@Override
	 public long getItemId(int position) {
		 // The row position is used as the id, not the speaker id.
		 return position;
	  }

	@Override
	 public View getView(final int position, View convertView, ViewGroup parent){
		 View vi = convertView;
		 ViewHolder holder;
		 final Speaker item = getItem(position);

		 // A new view is inflated only when none is offered for reuse; otherwise its tag holds the
		 // ViewHolder set here.
		 if(convertView == null)
		    {
		    	holder=new ViewHolder();

		         vi = inflater.inflate(R.layout.list_item_visite_title_description, null);

		         holder.title = (TextView) vi.findViewById(R.id.titre);;
		         holder.description = (TextView) vi.findViewById(R.id.description);
		         holder.checked = (CheckBox) vi.findViewById(R.id.checked_button);
		         holder.favoris = (CheckBox) vi.findViewById(R.id.favorite_button);
		         // Set only when the view is first inflated, so on a recycled view it keeps the
		         // position of the row that created it.
		         holder.position=position;
                 holder.opaque = (LinearLayout)vi.findViewById(R.id.opaque_bck);

		         vi.setTag( holder );
		     }
		    else
		        holder=(ViewHolder)vi.getTag();


         //Set the background color of the list item
         float r = 8;
         RoundRectShape rr = new RoundRectShape(new float[] { r, r, r, r, r, r, r, r}, null, null);
         ShapeDrawable normalShape=new ShapeDrawable(rr);
         ShapeDrawable selectedShape=new ShapeDrawable(rr);

         // Design colours are stored without the leading '#', so one is added; Color.parseColor
         // throws on a value that is not a valid colour.
         selectedShape.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
         // Odd positions use the list-pair colour and even positions the list-impair colour, e.g.
         // row 3 gets pair and row 4 impair.
         if (position%2==1){
             normalShape.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
         } else {
             normalShape.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
         }
         StateListDrawable stateDrawable=new StateListDrawable();
         stateDrawable.addState(new int[]{android.R.attr.state_selected},selectedShape);
         stateDrawable.addState(new int[]{android.R.attr.state_pressed},selectedShape);
         // The empty state set is added last so it matches only when neither selected nor pressed
         // applies.
         stateDrawable.addState(new int[]{},normalShape);

        vi.setBackgroundDrawable(stateDrawable);
		 ViewHolder copyHolder = holder;
		 
		 //Name trunc (max length 26 chars)
		 String title = item.getName();
		 // Names longer than 26 characters are cut to 23 plus "...", e.g. a 30-character name
		 // shows as exactly 26 characters.
		 if (title.length() > 26){
			 title = title.substring(0, 23) + "...";
		 } 
		holder.title.setText(title);
		holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));

		holder.description.setText(item.getFunctionCompagny());
		holder.description.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));

		// Every row comes from the favourites query, so the favourite box always starts checked.
		holder.favoris.setChecked(true);

		 // A checked value of 1 strikes through both lines, and any other value clears the
		 // strike-through, which a recycled view may still carry.
		 if (item.getChecked() == 1){
		    holder.checked.setChecked(true);
		    holder.title.getPaint().setStrikeThruText(true);
		    holder.description.getPaint().setStrikeThruText(true);
		 } else {
		     holder.checked.setChecked(false);
		     holder.title.getPaint().setStrikeThruText(false);
			 holder.description.getPaint().setStrikeThruText(false);
		 }
		 
		 // The listener captures this row's Speaker, so a recycled view gets a new listener on
		 // each getView call.
		 holder.favoris.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			            Speaker spk = item;
			            SQLiteDatabase database = DatabaseManager.getDB(mContext);
			            DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
			            try
			            {            	
			                if (((CheckBox) v).isChecked())
			                {
			                    // Writes the new favourite flag (1 or 0) for this speaker and the
			                    // current event.
			                    db.addFavoris(spk.getId(), GoomeoApp.getEventId(), 1);
			                    spk.setFavorite(1);
			                } else {
                                db.addFavoris(spk.getId(), GoomeoApp.getEventId(), 0);
                                spk.setFavorite(0);
                            }
			                db.close();
			                // Rerunning the cursor's query and notifying the list redraws every
			                // row from the updated database.
			                getCursor().requery();
			                notifyDataSetChanged();
			            } catch (SQLException e){
			                GoomeoApp.logException(DBSchedulerAdapter.TAG, "Erreur ouverture BDD");
			            }
			    }
			});
		 // Unlike the initial bind, only the title's strike-through is changed here; the
		 // description follows on the redraw after requery.
		 holder.checked.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			            Speaker spk = item;
			            SQLiteDatabase database = DatabaseManager.getDB(mContext);
			            DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
			            try
			            {            	
			                if (((CheckBox) v).isChecked())
			                {
			                    db.addChecked(spk.getId(), GoomeoApp.getEventId(), 1);
			                    spk.setChecked(1);
			                    copyHolder.title.getPaint().setStrikeThruText(true);
			                } else {
                                db.addChecked(spk.getId(), GoomeoApp.getEventId(), 0);
                                spk.setChecked(0);
                                copyHolder.title.getPaint().setStrikeThruText(false);
                            }
			                db.close();
			                getCursor().requery();
			                notifyDataSetChanged();
			            } catch (SQLException e){
			                GoomeoApp.logException(DBSchedulerAdapter.TAG, "Erreur ouverture BDD");
			            }
			    }
		 });
		 return vi;
	 }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

}

/*
 * Shows a cursor of encounters as one flat list in cursor order, with a date label above the first
 * row of each day. For each row, getView reads an Encounter and compares the day key in column 8
 * with the previous row's to decide whether the label shows. It then styles the row with the
 * module's colours. Rows with equal day keys form one group only when the cursor keeps them next
 * to each other.
 */
package com.alsadex.modules.visit.encounter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.alsadex.models.visit.Encounter;
import com.alsadex.orthotec.R;

public class EncounterDateAdapter extends CursorAdapter {

	private static final int VIEW_TYPE_COUNT = 2;
	private com.alsadex.models.Module mDesign;
	private Activity mContext;
	private LayoutInflater inflate;
	/**
	 * Written by isNewGroup with the day key of the row above the one last checked.
	 */
	private String prevDate = "";
	
	public EncounterDateAdapter(Activity context, Cursor c, com.alsadex.models.Module design) {
		super(context, c);
		
		mContext = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDesign = design;

	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	
	@Override
    public void bindView(View v, Context context, Cursor cursor) 
    {
    }

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }
	
	@Override
    public int getCount() 
    {
        return super.getCount();
    }
	

	
	// A new group starts when the day column differs from the previous row's
	private boolean isNewGroup(Encounter enc, int position){
		// Position 0 always starts a group.
		boolean res = true;
		
		// Equal column-8 strings in this row and the one above continue the group; afterwards the
		// cursor is left on position - 1.
		if (position > 0){
			Cursor cur = getCursor();
			cur.moveToPosition(position);
			String curDate = cur.getString(8);
			cur.moveToPosition(position-1);
			prevDate = cur.getString(8);
			res = (curDate.equals(prevDate)) ? false : true;
			
		}
		  
		return res;
	}
	
	/**
	 * Column 0 is the id, then name, phone, mail, address, badge, site and date in columns 1 to 7;
	 * the shared cursor is moved.
	 */
	public Encounter getEncounter(int position){
    	Cursor req = getCursor();
		req.moveToPosition(position);
		
		String name = req.getString(1);
		String phone = req.getString(2);
		String mail = req.getString(3);
		String address = req.getString(4);
		String badge = req.getString(5);
		String site = req.getString(6);
		String date = req.getString(7);
		
		Encounter encounter = new Encounter(name, phone, mail, address, badge, site, date);
		
		encounter.setId(req.getInt(0));
		
		return encounter;
    }
    
	@Override
	public Encounter getItem(int position){
	
		// With no header rows, list positions are cursor rows.
		return getEncounter(position);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		
        ViewHolder holder;
        
        if (convertView == null) {
        	
        	holder = new ViewHolder();
        	
        	convertView = inflate.inflate(R.layout.list_title_description_button, null);
            
            holder.title = (TextView)convertView.findViewById(R.id.titre);
			
            holder.date = (TextView)convertView.findViewById(R.id.date);
			
            holder.button = (CheckBox)convertView.findViewById(R.id.delete);
			
            holder.separator = (TextView)convertView.findViewById(R.id.header);
			
            holder.position = position;

			
            convertView.setTag(holder);  
			
        } else {
        	
            holder = (ViewHolder) convertView.getTag();
        }
        
        
        // Read before isNewGroup moves the cursor away; enc already holds this row's values.
        Encounter enc = getEncounter(position);
        
        // The separator is shown or hidden on every bind, since a recycled view may still carry
        // another row's state.
        if (isNewGroup(enc, position))
        {
			holder.separator.setVisibility(View.VISIBLE);
			// The date column holds seconds; multiplying by 1000 gives the milliseconds DateFormat
			// expects, so "60" becomes 60000. A non-numeric value throws NumberFormatException.
			holder.separator.setText(DateFormat.format(mContext.getString(R.string.dateFormat), Long.valueOf(enc.getDate())*1000));
        } else {
        	holder.separator.setVisibility(View.GONE);
        }
		
		RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null,
		        null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		ShapeDrawable hl = new ShapeDrawable(rect);
		
		hl.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
		// Stripes follow list position: odd positions take getListPair and even ones
		// getListImpair.
		if (position%2==1){
			bg.getPaint().setColor(Color.parseColor("#"+mDesign.getListPair()));
		}else{
			bg.getPaint().setColor(Color.parseColor("#"+mDesign.getListImpair()));
		}
		
		StateListDrawable s1 = new StateListDrawable();
		s1.addState(new int[] {android.R.attr.state_selected}, hl);
		s1.addState(new int[] {android.R.attr.state_pressed}, hl);
		s1.addState(new int[] {}, bg);

		convertView.setBackgroundDrawable(s1);
		
		String name = enc.getName();
		// Names over 30 characters are cut to 26 plus "...".
		if (name.length() > 30)
			name = name.substring(0, 26) + "...";
		holder.title.setText(name);
		holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
		
		holder.date.setText(String.format(mContext.getString(R.string.mv_encounter_date_summary), enc.getCompleteDate()));
		holder.date.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
		
		// A new listener on every bind ties the delete box to the encounter now shown.
		holder.button.setOnClickListener(new DeleteListener(enc, mContext, this));

        return convertView;
        
    }
	
	public static class ViewHolder
    {
    	public TextView title;
    	public TextView date;
    	public CheckBox button;
    	public TextView separator;
    	public int position;
    }

}

/*
 * Lays a cursor of encounters out as an alphabetical list, with a header row before each group of
 * names that share a first letter, and lets the list's fast-scroll jump between those groups. An
 * AlphabetIndexer over the name column gives each cursor row a section. The constructor and
 * notifyDataSetChanged use those sections to work out where each header sits and how many headers
 * come before each section. Every list position is then mapped back to a header or to a cursor row
 * by subtracting the headers above it, and getView draws whichever kind it is.
 */
package com.alsadex.modules.visit.encounter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsadex.models.visit.Encounter;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * List positions mix headers and rows: with the rows Adam, Alice and Bob the list is header A,
 * Adam, Alice, header B, Bob, so five positions for three cursor rows.
 */
public class EncounterAlphaAdapter extends CursorAdapter implements SectionIndexer{

	private LayoutInflater inflate;
	private com.alsadex.models.Module mDesign;
	private Activity mContext;
    /**
     * Section numbers are indexes into the indexer's alphabet string, so A is 12 and B is 13,
     * because a space, '#' and ten digits come first.
     */
    private AlphabetIndexer alphaIndexer;
    
	/**
	 * getItemViewType returns 1 for headers and 0 for entries, and TYPE_COUNT gives two recycle
	 * pools, so ListView only hands back a view of the same kind.
	 */
	private static final int TYPE_HEADER = 1;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_COUNT = 2;
    
    /**
     * After setup, maps each section present in the cursor to the list position of its header;
     * being a TreeMap, it iterates in ascending section order, which the ordinal numbering relies
     * on.
     */
    private Map<Integer, Integer> sectionToPosition;
    /**
     * Maps each present section to its ordinal among the present sections, which is also the
     * number of headers above it.
     */
    private Map<Integer, Integer> sectionToOffset;
    /**
     * Present section numbers in ascending order; index i holds the section whose ordinal is i.
     */
    private int[] usedSectionNumbers;
    
    
    public EncounterAlphaAdapter(Activity context, Cursor c, com.alsadex.models.Module design) {
		super(context, c);
		
		mContext = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mDesign = design;
		
		// Sections are built from the name column
		alphaIndexer = new AlphabetIndexer(c, 1, " #0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		
		sectionToPosition = new TreeMap<Integer, Integer>();
        sectionToOffset = new HashMap<Integer, Integer>();
        
        // super.getCount() is the raw cursor row count, not the header-inclusive count this class
        // reports.
        int c2 = super.getCount();
        
        // Walking from the last row to the first lets each smaller row overwrite later ones, so
        // each section keeps its first row: Adam 0, Alice 1, Bob 2 give {12:0, 13:2}.
        for (int i = c2 - 1; i >= 0; i--) {
        	sectionToPosition.put(alphaIndexer.getSectionForPosition(i), i);
        }
        int offset = 0;
        
        usedSectionNumbers = new int[sectionToPosition.keySet().size()];
        // Ascending iteration numbers the sections in alphabet order, giving {12:0, 13:1} and
        // usedSectionNumbers [12, 13].
        for (Integer sectionNumber : sectionToPosition.keySet()) {
            sectionToOffset.put(sectionNumber, offset);
            usedSectionNumbers[offset] = sectionNumber;
            offset++;
        }
        
        // Adding the ordinal turns a section's first cursor row into its header's list position: B
        // becomes 2 + 1 = 3 and A stays 0.
        for (Integer sectionNumber : sectionToPosition.keySet()) {
            sectionToPosition.put(sectionNumber, sectionToPosition.get(sectionNumber) + sectionToOffset.get(sectionNumber));
        }
        
        
	}
	
	/**
	 * Left empty because getView is overridden and builds every view itself, so CursorAdapter's
	 * path through newView and bindView is not taken.
	 */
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
        // One header per present section is added to the row count; an empty cursor gives 0, so no
        // position is ever looked up in an empty usedSectionNumbers.
        return super.getCount()==0?0:super.getCount()+usedSectionNumbers.length;
    }
	
	
	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * For a present section, the header position is the indexer's first row plus the ordinal, so B
	 * gives 2 + 1 = 3. An absent section falls through to the next present section after it. Past
	 * the last present section, the result is getCount(), the end of the list.
	 */
	@Override
	public int getPositionForSection(int section) {
		int offset;
		if (sectionToOffset.containsKey(section))
		{
			offset = alphaIndexer.getPositionForSection(section) + sectionToOffset.get(section); 
		} else {
			int i = 0;
            int maxLength = usedSectionNumbers.length;
            while (i < maxLength && section > usedSectionNumbers[i]) {
				    
				i++;
            }
            
            if (i == maxLength) {
            	
            	offset = getCount();
            } else{
            	
	            offset = alphaIndexer.getPositionForSection(usedSectionNumbers[i]);
	            offset = offset + sectionToOffset.get(usedSectionNumbers[i]);
            }
		}
        return offset;
	}

	/**
	 * Returns the last section whose header is at or before the position: position 4 passes
	 * headers 0 and 3 and gives 13, position 2 stops at 3 and gives 12. The result is a section
	 * number, not an ordinal.
	 */
	@Override
	public int getSectionForPosition(int position) {
		
		int i = 0;
	    int maxLength = usedSectionNumbers.length;
	    while (i < maxLength && position >= sectionToPosition.get(usedSectionNumbers[i])) {
			    
	      i++;
	    }
	    return i == 0 ?  usedSectionNumbers[0] : usedSectionNumbers[i-1];
	}

	/**
	 * Labels are indexed by section number, which is how getView reads a header's text from
	 * getSectionForPosition.
	 */
	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}
	
	@Override
    public int getItemViewType(int position) {
        // A position is a header exactly when it equals its own section's header position;
        // position 3 maps to B, whose header is 3, so it is type 1.
        return position ==  getPositionForSection(getSectionForPosition(position)) ? 1 : 0;
    }
	
	@Override
    public boolean areAllItemsEnabled() {
        return false;
    }
    
    /**
     * Headers cannot be clicked or selected; because areAllItemsEnabled returns false, ListView
     * asks this for each position.
     */
    @Override
    public boolean isEnabled(int position) {
    	return getItemViewType(position) != 1;
    }
	
    /**
     * Takes a raw cursor row, not a list position: column 0 is the id, then name, phone, mail,
     * address, badge, site and date in columns 1 to 7. It moves the shared cursor.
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
	
		// Headers give null; an entry maps to its cursor row by subtracting the headers above and
		// its own header, so position 4 gives 4 - 1 - 1 = 2, Bob.
		return getItemViewType(position) == 0 ? getEncounter(position - sectionToOffset.get(getSectionForPosition(position)) - 1) : null;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
		
		if (getItemViewType(position) == 1)
        {
			
			// A recycled view here is always a header layout, since recycling follows
			// getItemViewType.
			if (convertView == null) {

                // Inflate the section header layout
                convertView = inflate.inflate(R.layout.list_item_section, parent, false);
            }
			
			((TextView)convertView.findViewById(R.id.header)).setText((String)getSections()[getSectionForPosition(position)]);
			
        } else {
        	
        	// Entry views keep their child views in a ViewHolder stored as the tag, so a recycled
        	// view skips findViewById.
        	ViewHolder holder;
        	
        	if (convertView == null) {
        		
        		holder = new ViewHolder();
        		
                convertView = inflate.inflate(R.layout.list_title_description_button, null);
                
                holder.title = (TextView)convertView.findViewById(R.id.titre);
                
                holder.date = (TextView)convertView.findViewById(R.id.date);
                
                holder.button = (CheckBox)convertView.findViewById(R.id.delete);
                
                holder.position = position;

                
                convertView.setTag(holder);  
                
            } else { 
            	
            	holder = (ViewHolder) convertView.getTag();
            }
	        
        	
        	// Same position-to-row arithmetic as getItem.
        	Encounter enc = getEncounter(position - sectionToOffset.get(getSectionForPosition(position)) - 1);
        	
        	// Every corner has radius 8. The catch-all empty state set is added last because
        	// StateListDrawable uses the first state that matches, so selected and pressed must
        	// come before it.
        	RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null,
                    null);
	        ShapeDrawable bg = new ShapeDrawable(rect);
	        ShapeDrawable hl = new ShapeDrawable(rect);
	        
	        hl.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
	        // Stripes follow list position, headers included: odd positions take getListPair and
	        // even ones getListImpair.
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
	        // Names over 30 characters are cut to 26 plus "...", 29 characters in all.
	        if (name.length() > 30)
	        	name = name.substring(0, 26) + "...";
	        holder.title.setText(name);
	        holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
	        
	        holder.date.setText(String.format(mContext.getString(R.string.mv_encounter_date_summary), enc.getCompleteDate()));
	        holder.date.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
	        
	        // A new listener on every bind makes the delete box act on the encounter now shown,
	        // even in a recycled view.
	        holder.button.setOnClickListener(new DeleteListener(enc, mContext, this));
        }

        return convertView;
        
    }
	
	public static class ViewHolder
    {
    	public TextView title;
    	public TextView date;
    	public CheckBox button;
    	public int position;
    }
	
	@Override
	public void notifyDataSetChanged() {
		// The cursor's rows may have changed, so the indexer first drops its cached section
		// positions; then the maps are rebuilt exactly as in the constructor.
		alphaIndexer.onChanged();
		
		sectionToPosition = new TreeMap<Integer, Integer>();
		sectionToOffset = new HashMap<Integer, Integer>();
		int c2 = super.getCount();
        
        for (int i = c2 - 1; i >= 0; i--) {
        	sectionToPosition.put(alphaIndexer.getSectionForPosition(i), i);
        }
        int offset = 0;
        
        usedSectionNumbers = new int[sectionToPosition.keySet().size()];
        for (Integer sectionNumber : sectionToPosition.keySet()) {
            sectionToOffset.put(sectionNumber, offset);
            usedSectionNumbers[offset] = sectionNumber;
            offset++;
        }
        
        for (Integer sectionNumber : sectionToPosition.keySet()) {
            sectionToPosition.put(sectionNumber, sectionToPosition.get(sectionNumber) + sectionToOffset.get(sectionNumber));
        }
        // The list is told only once the sections match the new rows.
        super.notifyDataSetChanged();
	}
}

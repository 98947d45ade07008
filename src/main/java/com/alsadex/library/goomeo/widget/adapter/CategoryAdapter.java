/*
 * Feeds a ListView with exhibitor categories, one row per category showing its trimmed name and
 * its element count in parentheses, both in the design's text color. getView reuses rows through a
 * ViewHolder kept in the view tag, then builds a rounded background on every call. The resting
 * background color alternates with row parity, and the design's highlight color is used when the
 * row is selected or pressed. The constructor must run before getView because it fills the static
 * inflater.
 */
package com.alsadex.library.goomeo.widget.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.library.goomeo.widget.TriToggleFavButton;
import com.alsadex.models.Module;
import com.alsadex.models.exhibitor.CategoryExhibitor;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it, and each constructor call replaces it with the inflater
     * of its own activity.
     */
    protected static LayoutInflater inflater = null;
    protected Activity activity;
    protected ArrayList<CategoryExhibitor> data;
    protected Module mDesign;

    public CategoryAdapter(Activity context, ArrayList<CategoryExhibitor> listItem, Module design) {
        activity = context;
        data = listItem;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDesign = design;
    }

    public int getCount() {
        return data.size();
    }
    
    public Object getItem(int position) {
        return data.get(position);
    }
    
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when items are inserted or removed
        // before it.
        return position;
    }
    
    public static class ViewHolder {
        public TextView title;
        public TextView nbElements;
        /**
         * Looked up together with the other views, but getView never sets anything on it.
         */
        public TriToggleFavButton button;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;

        ViewHolder holder;
        if(convertView == null){
            vi = inflater.inflate(R.layout.list_item_title_nombre, null);

            holder = new ViewHolder();
            holder.title = (TextView)vi.findViewById(R.id.titre);
            holder.nbElements = (TextView)vi.findViewById(R.id.nombre);
            holder.button = (TriToggleFavButton)vi.findViewById(R.id.favorite);

            vi.setTag(holder);
        }
        else{
            holder = (ViewHolder)vi.getTag();
        }

        CategoryExhibitor item = data.get(position);

        // A NullPointerException anywhere in this block, such as from a null name or a null
        // design, skips the remaining steps, and the row is returned with only what was set before
        // it.
        try{
			/* Set values from vars */
            holder.title.setText(item.getName().trim());
            // Design colors are stored without the leading hash, so a value like FF0000 becomes
            // #FF0000 before parsing.
            holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
            holder.nbElements.setText("(" + item.getNbElements() + ")");
            holder.nbElements.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

            /* Create rounded rectangular drawables */
            RoundRectShape rect = new RoundRectShape(new float[]{8, 8, 8, 8, 8, 8, 8, 8}, null, null);
            ShapeDrawable bg = new ShapeDrawable(rect);
            ShapeDrawable hl = new ShapeDrawable(rect);

            /* Set colors from design */
            hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
            // Row 0 gets the ListImpair color, row 1 ListPair, row 2 ListImpair again, and so on.
            if (position%2 == 1) {
                bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
            } else {
                bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
            }

            /* Create states */
            StateListDrawable stateDrawable = new StateListDrawable();
            stateDrawable.addState(new int[]{android.R.attr.state_selected}, hl);
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, hl);
            // The empty state set matches every state, so it must be added last or it would hide
            // the selected and pressed entries.
            stateDrawable.addState(new int[] {}, bg);

            /* Change view background */
            vi.setBackgroundDrawable(stateDrawable);
        }catch (NullPointerException e) {}

        return vi;
    }
}

/*
 * Adapter for product categories held in a list, each row showing the trimmed category name and
 * its element count in parentheses. Text and background colours come from the module design, whose
 * colour values are hex strings without the leading '#'; rows alternate between two background
 * colours and switch to the highlight colour while selected or pressed.
 */
package com.alsadex.modules.product.adapter;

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

import com.alsadex.models.product.CategoryProduct;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class CategoriesAdapter extends BaseAdapter{
	
	protected ArrayList<CategoryProduct> data;
	protected Context activity;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	protected static LayoutInflater inflater = null;
	protected com.alsadex.models.Module mDesign;
	
	
	public CategoriesAdapter(Context c, ArrayList<CategoryProduct> liste, com.alsadex.models.Module design) {
		activity = c;
		data = liste;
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
		// The row position serves as id, so ids shift whenever the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        ViewHolder holder;
		// Recycled rows reuse their ViewHolder, avoiding repeated findViewById calls.
		if(convertView==null){
			//On appelle un élément graphique
            vi = inflater.inflate(R.layout.list_item_title_nombre, null);
            //On appelle le holder et on initialise les éléments graphiques
            holder = new ViewHolder();
            holder.title = vi.findViewById(R.id.titre);
            holder.nbElements = vi.findViewById(R.id.nombre);
            vi.setTag(holder);
        }
		else 
            holder = (ViewHolder) vi.getTag();
		
		CategoryProduct item = data.get(position);
		
		try {
			//Titre
			holder.title.setText(item.getName().trim());
			holder.title.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
			//nb éléments
			holder.nbElements.setText("("+item.getNbElements()+")");
			holder.nbElements.setTextColor(Color.parseColor("#"+mDesign.getTxtColor()));
			
			//Couleurs
			RoundRectShape rect = new RoundRectShape(new float[] { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f }, null,null);
			ShapeDrawable bg = new ShapeDrawable(rect);
			ShapeDrawable drawable = new ShapeDrawable(rect);
			drawable.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
			
			// Odd positions take getListPair and even positions getListImpair.
			if (position % 2 == 1) {
				bg.getPaint().setColor(Color.parseColor("#"+ mDesign.getListPair()));
			} else {
				bg.getPaint().setColor(Color.parseColor("#"+ mDesign.getListImpair()));
			}
			
			StateListDrawable sld = new StateListDrawable();
			// Selected and pressed states use the highlight shape; the empty state set matches any
			// state, so it has to be added last.
			sld.addState(new int[] { android.R.attr.state_selected }, drawable);
			sld.addState(new int[] { android.R.attr.state_pressed }, drawable);
			sld.addState(new int[] {}, bg);
			vi.setBackgroundDrawable(sld);
			
		} catch (NullPointerException e){}
		return vi;
	}
	
	public static class ViewHolder  {
        public TextView title;
        public TextView nbElements;
    }

}

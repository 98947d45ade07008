/*
 * Shows a list of DateItem entries as rows, splitting each title into a day name, a day number and
 * a month, followed by a count in brackets. Text colours and an alternating, state-dependent
 * rounded background come from a Module design. Recycled rows reuse their ViewHolder from the view
 * tag, and the static inflater is replaced by each new adapter. Unlike the category list, getView
 * has no exception handling, so a malformed title or colour reaches the caller.
 */
package com.alsadex.modules.scheduler;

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

import com.alsadex.models.Module;
import com.alsadex.models.scheduler.DateItem;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class DatesAdapter extends BaseAdapter {
	protected Activity activity;
	protected ArrayList<DateItem> data;
	/**
	 * Static and reassigned by each constructor, so every instance uses the inflater from the
	 * latest adapter's activity.
	 */
	protected static LayoutInflater inflater = null;
	/**
	 * Supplies hex colours without '#', which getView prefixes before parsing.
	 */
	protected Module mDesign;

	/**
	 * Constructeur
	 */
	public DatesAdapter(Activity activity, ArrayList<DateItem> listItem,
			Module design) {
		this.activity = activity;
		data = listItem;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mDesign = design;
	}

	/**
	 * Retourne le nombre d'element dans le ArrayList
	 */
	public int getCount() {
		return this.data.size();
	}

	/**
	 * Retourne l'item à la position demandé dans le ArrayList
	 */
	public DateItem getItem(int position) {
		return this.data.get(position);
	}

	/**
	 * Renvoie l'ID de la position fournie dans le ArrayList
	 */
	public long getItemId(int position) {
		// The id is just the position, so it does not follow an item if the list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		final ViewHolder holder;

		// A ViewHolder is created only for a newly inflated row; a recycled row is expected to
		// hold one in its tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_item_date_nombre, null);

			holder = new ViewHolder();
			holder.dayName = (TextView) vi.findViewById(R.id.dayname);
			holder.dayNumber = (TextView) vi.findViewById(R.id.daymounth);
			holder.mounthName = (TextView) vi.findViewById(R.id.mounth);
			holder.nbElements = (TextView) vi.findViewById(R.id.nombre);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		DateItem item = data.get(position);
		// The title needs at least three space-separated parts: "A B C D" shows A, B and C and
		// drops D, while "A  B C" yields "A", "" and "B". Fewer than three parts throws
		// ArrayIndexOutOfBoundsException here.
		String[] dateComp = item.getTitle().split(" ");

		holder.dayName.setText(dateComp[0]);
		holder.dayNumber.setText(dateComp[1]);
		holder.mounthName.setText(dateComp[2]);
		holder.nbElements.setText("(" + item.getNbElem() + ")");

		// Color.parseColor throws IllegalArgumentException if the design colour is not valid hex.
		holder.dayName.setTextColor(Color.parseColor("#"
				+ this.mDesign.getTxtColor()));
		holder.dayNumber.setTextColor(Color.parseColor("#"
				+ this.mDesign.getTxtColor()));
		holder.mounthName.setTextColor(Color.parseColor("#"
				+ this.mDesign.getTxtColor()));
		holder.nbElements.setTextColor(Color.parseColor("#"
				+ this.mDesign.getTxtColor()));

		// Eight values are the x and y radii of four corners, all 8; null inset and inner radii
		// give a filled rounded rectangle.
		float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable selected = new ShapeDrawable(rr);
		ShapeDrawable unselected = new ShapeDrawable(rr);
		selected.getPaint().setColor(
				Color.parseColor("#" + this.mDesign.getListHighlight()));
		// Odd positions use getListPair and even ones getListImpair; position 2 takes
		// getListImpair and position 5 takes getListPair.
		if (position % 2 == 1) {
			unselected.getPaint().setColor(
					Color.parseColor("#" + this.mDesign.getListPair()));
		} else {
			unselected.getPaint().setColor(
					Color.parseColor("#" + this.mDesign.getListImpair()));
		}
		// Selected and pressed rows show the highlight colour; any other state falls through to
		// the parity colour.
		StateListDrawable stateDrawable = new StateListDrawable();
		stateDrawable.addState(new int[] { android.R.attr.state_selected },
				selected);
		stateDrawable
				.addState(new int[] { android.R.attr.state_pressed }, selected);
		// Added last because a StateListDrawable picks the first matching set, and an empty set
		// matches every state.
		stateDrawable.addState(new int[] {}, unselected);

		// A new drawable is set on every call, so a recycled row's old background is replaced.
		vi.setBackgroundDrawable(stateDrawable);

		return vi;
	}

	/**
	 * Holds the four TextViews found once per inflated row, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public TextView dayName;
		public TextView dayNumber;
		public TextView mounthName;
		public TextView nbElements;
	}
}

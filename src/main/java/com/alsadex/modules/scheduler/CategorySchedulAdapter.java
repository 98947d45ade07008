/*
 * Shows a list of CategoryScheduler entries as rows, each with a name that may be shortened and a
 * count in brackets, with text and background colours taken from a Module design. getView reuses
 * recycled rows through a ViewHolder kept in the view tag. It builds a new rounded,
 * state-dependent background for every row and picks the resting colour by whether the position is
 * odd or even. The inflater is static, so each new adapter replaces the one that every instance
 * uses.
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
import com.alsadex.models.scheduler.CategoryScheduler;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class CategorySchedulAdapter extends BaseAdapter {

	protected Activity activity;
	protected ArrayList<CategoryScheduler> data;
	/**
	 * Static and reassigned in every constructor, so all instances inflate through the activity of
	 * the adapter built most recently.
	 */
	protected static LayoutInflater inflater = null;
	/**
	 * Supplies hex colour strings without the leading '#'; getView adds it before calling
	 * Color.parseColor.
	 */
	protected Module mDesign;

	/**
	 * Constructeur
	 */
	public CategorySchedulAdapter(Activity activity,
			ArrayList<CategoryScheduler> listItem, Module design) {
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
	public CategoryScheduler getItem(int position) {
		return this.data.get(position);
	}

	/**
	 * Renvoie l'ID de la position fournie dans le ArrayList
	 */
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if the list shifts.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		final ViewHolder holder;

		// Only a freshly inflated row gets a new ViewHolder; a recycled row is assumed to carry
		// one in its tag from an earlier call.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.list_item_title_nombre, null);

			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.titre);
			holder.nbElements = (TextView) vi.findViewById(R.id.nombre);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		try {
			CategoryScheduler cate = data.get(position);
			String name = cate.getName();
			// Names longer than 30 characters are cut to 25 plus "...", e.g. a 40-character name
			// becomes 28 characters, while names of 26 to 30 characters are kept whole.
			if (name.length() > 30) {
				name = name.substring(0, 25) + "...";
			}
			holder.title.setText(name.trim());
			holder.nbElements.setText("(" + cate.getNbElem() + ")");
			// Color.parseColor throws IllegalArgumentException on an unparsable design colour, and
			// the catch below handles only ArrayIndexOutOfBoundsException.
			holder.title.setTextColor(Color.parseColor("#"
					+ this.mDesign.getTxtColor()));
			holder.nbElements.setTextColor(Color.parseColor("#"
					+ this.mDesign.getTxtColor()));

			// Eight radii give an x and y radius of 8 for each of the four corners; null inset and
			// inner radii make a solid rounded rectangle.
			float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
			RoundRectShape rr = new RoundRectShape(outerR, null, null);
			ShapeDrawable selected = new ShapeDrawable(rr);
			// Both drawables share one shape and differ only in paint colour.
			ShapeDrawable unselected = new ShapeDrawable(rr);
			selected.getPaint().setColor(
					Color.parseColor("#" + this.mDesign.getListHighlight()));
			// Odd positions take getListPair and even ones take getListImpair, e.g. position 0
			// uses getListImpair and position 3 uses getListPair.
			if (position % 2 == 1) {
				unselected.getPaint().setColor(
						Color.parseColor("#" + this.mDesign.getListPair()));
			} else {
				unselected.getPaint().setColor(
						Color.parseColor("#" + this.mDesign.getListImpair()));
			}
			StateListDrawable stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[] { android.R.attr.state_selected },
					selected);
			stateDrawable.addState(new int[] { android.R.attr.state_pressed },
					selected);
			// A StateListDrawable uses the first state set that matches, so the empty catch-all
			// set must be added last or the highlight would never show.
			stateDrawable.addState(new int[] {}, unselected);

			// Rebuilt on every call, so a recycled row never keeps the parity colour of its
			// previous position.
			vi.setBackgroundDrawable(stateDrawable);
		} catch (ArrayIndexOutOfBoundsException e) {

		}

		return vi;
	}

	/**
	 * Caches the two TextViews looked up once per inflated row.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView nbElements;
	}
}

/*
 * Backs a ListView with two row kinds: item rows showing a name and an HTML description, and
 * section headers showing only a name. Rows are appended through addItem or addSeparatorItem. A
 * header's index is recorded so that getItemViewType sends getView to the matching layout, and the
 * ListView recycles each layout only for rows of the same type. Item rows take their colors from
 * the Module: text color, a rounded background that alternates by position, and a highlight when
 * pressed or selected.
 */
package com.alsadex.library.goomeo.widget.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.models.Module;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Liste des infos d'une fiche : lignes "name" / "description" (une ligne portant un "intent"
 * est cliquable pour l'appelant) et séparateurs de groupes (seul "name" est affiché).
 */
public class InfosAdapter extends BaseAdapter {

	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;
	private static final int TYPE_MAX_COUNT = 2;

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> mData = new ArrayList<HashMap<String, Object>>();
	/**
	 * Positions in mData that are headers; items are only ever appended, so each stored index
	 * stays valid.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private Module mDesign;

	public InfosAdapter(Context context, Module design) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDesign = design;
	}

	public void addItem(final HashMap<String, Object> item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	public void addSeparatorItem(final HashMap<String, Object> item) {
		mData.add(item);
		// The header just appended sits at the last index, size - 1, which is the position
		// getItemViewType will be asked about.
		mSeparatorsSet.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// Must cover both values getItemViewType returns, or the ListView would hand a header
		// layout to an item row.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String, Object> item = mData.get(position);
		// Module colors are stored without the leading '#'. Color.parseColor throws
		// IllegalArgumentException on a value it cannot parse, which fails the whole getView call,
		// headers included.
		int txtColor = Color.parseColor("#" + mDesign.getTxtColor());

		if (getItemViewType(position) == TYPE_SEPARATOR) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_item_section, parent, false);
			}
			TextView header = (TextView) convertView.findViewById(R.id.header);
			header.setText((String) item.get("name"));
			return convertView;
		}

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_title_description, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.titre);
		TextView description = (TextView) convertView.findViewById(R.id.description);
		title.setText((String) item.get("name"));
		title.setTextColor(txtColor);
		// Les descriptions du serveur sont en HTML ; une ligne peut ne pas en avoir
		String desc = (String) item.get("description");
		description.setText(desc != null ? Html.fromHtml(desc) : null);
		description.setTextColor(txtColor);

		// Fond arrondi, couleur alternée selon la position, surbrillance au clic
		RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8, 8, 8, 8 }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		// Both drawables share one shape with 8 px radii on every corner; only their paint color
		// differs.
		ShapeDrawable hl = new ShapeDrawable(rect);
		hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
		// Odd positions (1, 3, ...) take listPair and even positions (0, 2, ...) take listImpair,
		// so the first row uses listImpair.
		if (position % 2 == 1) {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
		} else {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
		}
		StateListDrawable sld = new StateListDrawable();
		// StateListDrawable picks the first entry that matches. The empty state set must therefore
		// stay last as the fallback; placed first, it would always win and hide the highlight.
		sld.addState(new int[] { android.R.attr.state_selected }, hl);
		sld.addState(new int[] { android.R.attr.state_pressed }, hl);
		sld.addState(new int[] {}, bg);
		convertView.setBackgroundDrawable(sld);

		return convertView;
	}
}

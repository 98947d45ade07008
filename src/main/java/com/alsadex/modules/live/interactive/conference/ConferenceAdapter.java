/*
 * Feeds a ListView with EventScheduler rows of two kinds: plain entries, and section headings
 * whose list indices are recorded in a sorted set. getItemViewType looks up that set. getView
 * inflates one ViewHolder per recycled row of each type, then styles entries with rounded,
 * alternating, press-highlighted backgrounds and text colours taken from the Module design.
 */
package com.alsadex.modules.live.interactive.conference;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.models.Module;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class ConferenceAdapter extends BaseAdapter{
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	private static final int TYPE_MAX_COUNT = TYPE_SEPARATOR + 1;

	private ArrayList<EventScheduler> mData;
	/**
	 * Holds the mData index of each heading row, stored as the list size minus one when the row is
	 * appended. getItemViewType tests membership with the boxed position.
	 */
	private TreeSet<Object> mSeparatorsSet = new TreeSet<Object>();

	private Context mContext;
	private Module mDesign;

	private LayoutInflater mInflater;
	
	public ConferenceAdapter(Context context, Module mdesign, ArrayList<EventScheduler> data) {
		mContext = context;
		mDesign = mdesign;
		
		mData = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public static class ViewHolder {
		public TextView title;
		public TextView description;
		public int position;
	}

	public void addSeparatorItem(final EventScheduler item) {
		mData.add(item);
		mSeparatorsSet.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		// There are two row layouts, so ListView keeps separate recycle pools and only hands
		// getView a convertView inflated for the same type. The tag cast in getView relies on
		// this.
		return TYPE_MAX_COUNT;
	}

	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public EventScheduler getItem(int position) {
		return mData != null ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the event's own id, or 0 when no list was given.
		return mData != null ? mData.get(position).getId() : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EventScheduler item = mData.get(position);
		final ViewHolder holder;
	
		final int type = getItemViewType(position);

		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.list_item_title_description, null);
				holder.title = (TextView) convertView.findViewById(R.id.titre);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.position = position;
				break;
			case TYPE_SEPARATOR:
				convertView = mInflater.inflate(R.layout.list_item_section, null);
				holder.title = (TextView) convertView.findViewById(R.id.titre);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final String tmpDate;

		switch (type) {
		case TYPE_ITEM:
			float roundCornerRadius = 8.0f;
			RoundRectShape rr = new RoundRectShape(new float[] { roundCornerRadius, roundCornerRadius, roundCornerRadius, roundCornerRadius, roundCornerRadius,
					roundCornerRadius, roundCornerRadius, roundCornerRadius }, null, null);

			ShapeDrawable itemNormal = new ShapeDrawable(rr);
			ShapeDrawable itemPress = new ShapeDrawable(rr);
			// Design colours are hex strings without the leading '#', which is prepended here for
			// Color.parseColor.
			itemPress.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

			// Odd positions take the ListPair colour and even ones ListImpair, so row 0 gets
			// ListImpair and row 1 gets ListPair. Heading rows still count toward the parity.
			if (position % 2 == 1) {
				itemNormal.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
			} else {
				itemNormal.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
			}

			StateListDrawable backgrounditem = new StateListDrawable();
			backgrounditem.addState(new int[] { android.R.attr.state_selected }, itemPress);
			backgrounditem.addState(new int[] { android.R.attr.state_pressed }, itemPress);
			// StateListDrawable picks the first matching state set, so the empty catch-all must
			// come after the selected and pressed states or it would always win.
			backgrounditem.addState(new int[] { }, itemNormal);

			convertView.setBackgroundDrawable(backgrounditem);

			tmpDate = item.getName();

			// Names over 33 characters are cut to their first 30 plus three dots, so a
			// 40-character name shows as 33 characters, while a name of exactly 33 stays whole.
			holder.title.setText((tmpDate.length() > 33 ? tmpDate.substring(0, 30) + "..." : tmpDate));
			holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
			holder.description.setText(item.getDescriptionListe());
			holder.description.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
			break;
		case TYPE_SEPARATOR:
			holder.title.setText(item.getName());
			holder.title.setGravity(Gravity.LEFT);
				// Headings get no shaped background of their own, only transparency.
				convertView.setBackgroundColor(Color.TRANSPARENT);
			break;
		}

		return convertView;
	}

}

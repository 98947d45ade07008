/*
 * Backs the tag filter dialog's multi-choice rows. Each tag is drawn ticked unless its position
 * has been toggled into mChecked, so that list holds the excluded positions the timeline search
 * leaves out.
 */
package com.alsadex.modules.live.twitter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public class TagsChoiceAdapter extends ArrayAdapter<String> {
	private int mId;
	private ArrayList<String> mItems;
	private ArrayList<Integer> mChecked;

	public TagsChoiceAdapter(Context context, int resource,
			int textViewResourceId, ArrayList<String> objects) {
		super(context, resource, textViewResourceId, objects);
		this.mId = textViewResourceId;
		this.mItems = objects;
		this.mChecked = new ArrayList<Integer>();
	}

	/**
	 * Toggles one position: absent adds it, present removes it by the index indexOf found. Calling
	 * it twice for position 3 restores the original state.
	 */
	public void setChecked(int position) {
		if (this.mChecked.indexOf(position) < 0) {
			this.mChecked.add(position);
		} else {
			this.mChecked.remove(this.mChecked.indexOf(position));
		}
	}

	public ArrayList<Integer> getChecked() {
		return this.mChecked;
	}

	@Override
	public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		CheckedTextView tv = (CheckedTextView) v.findViewById(this.mId);
		tv.setText(this.mItems.get(position));
		
		// Every row starts ticked and is unticked only if toggled off; with mChecked [2], only row
		// 2 shows unticked.
		tv.setChecked(true);
		for(int i=0; i<this.mChecked.size(); i++) {
			if (this.mChecked.get(i) == position) {
				tv.setChecked(false);
				break;
			}
		}
		
		return v;
	}
}

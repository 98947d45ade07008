package com.alsadex.library.goomeo.widget.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alsadex.models.others.Item;

import java.util.List;

/**
 * Liste de menu (boîtes de dialogue) : chaque ligne montre le texte de l'Item précédé de son
 * icône.
 */
public class MenuItemAdapter extends ArrayAdapter<Item> {

	private int mTextId;

	public MenuItemAdapter(Context context, int resource, int textViewResourceId, List<Item> objects) {
		super(context, resource, textViewResourceId, objects);
		mTextId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super.getView inflates or reuses the row. Its text is then replaced with the Item's
		// text.
		View v = super.getView(position, convertView, parent);
		TextView tv = (TextView) v.findViewById(mTextId);
		Item item = getItem(position);
		tv.setText(item.text);
		// The icon goes on the left. Example for the padding below: 5dp at density 1.5 gives 5 *
		// 1.5 + 0.5 = 8 pixels.
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
		// 5dp entre l'icône et le texte
		tv.setCompoundDrawablePadding((int) (5 * getContext().getResources().getDisplayMetrics().density + 0.5f));
		return v;
	}
}

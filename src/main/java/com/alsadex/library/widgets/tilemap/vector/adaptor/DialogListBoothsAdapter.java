package com.alsadex.library.widgets.tilemap.vector.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.library.widgets.tilemap.vector.VectorCase;

import java.util.ArrayList;

/**
 * Liste des stands proposés dans la boîte de choix du départ ou de l'arrivée (PFChoice)
 */
public class DialogListBoothsAdapter extends BaseAdapter {

	private ArrayList<VectorCase> mBooths;
	private LayoutInflater inflate;

	public DialogListBoothsAdapter(Context context, ArrayList<VectorCase> booths) {
		// The list is kept as passed, not copied. Changes made to it later show in the dialog.
		mBooths = booths;
		inflate = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mBooths.size();
	}

	@Override
	public VectorCase getItem(int position) {
		return mBooths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the booth id, so an item-click id is the booth's id and not its position.
		return mBooths.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Une ligne de dialogue simple, avec le nom du stand
		if (convertView == null) {
			// Inflated without a parent. Recycled rows are reused as they are, and only their text
			// is set again.
			convertView = inflate.inflate(android.R.layout.select_dialog_item, null);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).getName());
		return convertView;
	}
}

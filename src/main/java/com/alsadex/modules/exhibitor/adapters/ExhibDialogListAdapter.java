/*
 * Adapts a cursor of exhibitor rows to a list shown in a dialog. getView builds each row itself
 * from the platform dialog-item layout and does not go through newView or bindView. getItem moves
 * the adapter's single cursor to the requested position and returns it, so getView and getExhib
 * both read their columns from that shared cursor. getExhib turns the row at a position into an
 * Exhibitor model.
 */
package com.alsadex.modules.exhibitor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.alsadex.models.exhibitor.Exhibitor;

public class ExhibDialogListAdapter extends CursorAdapter {
	/**
	 * Inflater taken from the constructor's context and used by getView to create rows.
	 */
	private LayoutInflater inflate;

	public ExhibDialogListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Description d'un exposant
	 */
	public static class ViewHolder {
		/** Titre de l'exposant **/
		public TextView title;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		if (count != 0) {
			count = super.getCount();
		} else {
			count = 0;
		}
		return count;
	}

	@Override
	public Cursor getItem(int position) {
		Cursor req = this.getCursor();
		// The cursor itself is returned, not a copy, so its columns must be read before another
		// getItem call moves it again.
		req.moveToPosition(position);
		return req;
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Cursor c = getItem(position);
		ViewHolder holder;
		// A new row is inflated only when no recycled view is given; otherwise its ViewHolder is
		// reused to skip a new findViewById lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(android.R.layout.select_dialog_item, null);
			holder.title = (TextView) convertView.findViewById(android.R.id.text1);
			holder.title.setTextColor(Color.WHITE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Column 1 of the row holds the displayed title.
		holder.title.setText(c.getString(1));

		return convertView;
	}

	/**
	 * Retourne Exhibitor
	 * 
	 * @param position
	 * @return Exhibitor
	 */
	public Exhibitor getExhib(int position) {
		Cursor req = this.getCursor();
		req.moveToPosition(position);
		// Exposant courant
		String name = req.getString(1);
		String noteM = req.getString(2);
		String noteA = req.getString(3);
		int note5 = req.getInt(4);
		int favorite = req.getInt(5);
		String icon = req.getString(6);
		int vip = req.getInt(7);
		String xtra1 = req.getString(8);
		String xtra2 = req.getString(9);
		String xtra3 = req.getString(10);
		int exId = req.getInt(11);

		// A single leading underscore is removed, so "_Stand" becomes "Stand"; an empty name is
		// left as is, and a null name would throw here.
		if ((name.length() > 0) && name.startsWith("_"))
			name = name.substring(1, name.length());

		// Columns 1 to 11 are mapped in order: name, two note strings, note5, favorite, icon, vip,
		// three extra strings, then the id in column 11.
		Exhibitor exhibBuffer = new Exhibitor(exId, name, vip, icon, xtra1, xtra2, xtra3);
		exhibBuffer.setFavorite(favorite);
		exhibBuffer.setNote5(note5);
		exhibBuffer.setNoteA(noteA);
		exhibBuffer.setNoteM(noteM);
		return exhibBuffer;
	}

}

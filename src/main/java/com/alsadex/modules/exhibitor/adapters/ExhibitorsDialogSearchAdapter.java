/*
 * Adapts a cursor of booths to a search dialog list. Each row shows the exhibitor name from column
 * 5 followed by the stand from column 2, or only the stand when there is no name. Filtering goes
 * through runQueryOnBackgroundThread, which hands the typed constraint to the filter query
 * provider, and convertToString gives the text used for a chosen row. getBooth turns the row at a
 * position into a VectorCase with a shorter label and its map id.
 */
package com.alsadex.modules.exhibitor.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.alsadex.library.widgets.tilemap.vector.VectorCase;

public class ExhibitorsDialogSearchAdapter extends CursorAdapter implements Filterable {

	private LayoutInflater inflate;

	public ExhibitorsDialogSearchAdapter(Context context, Cursor c, boolean autoRequery) {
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
		req.moveToPosition(position);
		// Returns the shared cursor moved to the position, so getView and getBooth read the row
		// just selected.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(android.R.layout.select_dialog_item, null);
			holder.title = (TextView) convertView.findViewById(android.R.id.text1);
			holder.title.setTextColor(Color.WHITE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String exhName = c.getString(5);
		String stand = c.getString(2);

		// An empty or null name falls back to showing only the stand.
		if ((exhName != null) && (exhName.length() > 0)) {

			// Names over 15 characters are cut to their first 11 plus "...": a 20-character name
			// shows as 14 characters, while a 15-character name is kept whole.
			if (exhName.length() > 15) {
				exhName = exhName.substring(0, 11) + "...";
			}
			holder.title.setText(exhName + "   (" + stand + ")");
		} else {
			holder.title.setText(stand);
		}
		// The text size is set on every call, so recycled rows get it too.
		holder.title.setTextSize(20);
		return convertView;
	}

	@Override
	public CharSequence convertToString(Cursor cursor) {
		// The name comes first and the stand second, separated by a single space.
		final String str = cursor.getString(5) + " " + cursor.getString(2);
		return str;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

		// With no provider set, no query runs and null is returned.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}

		return null;
	}

	public VectorCase getBooth(int position) {
		Cursor c = getItem(position);
		// The VectorCase is built from the cursor that getItem has just positioned.
		VectorCase booth = new VectorCase(c);
		String exhName = c.getString(5);
		String stand = c.getString(2);

		if ((exhName != null) && (exhName.length() > 0)) {

			// The map label uses a tighter cut: names over 11 characters keep 8 plus "...", so a
			// 12-character name becomes 11 characters.
			if (exhName.length() > 11) {
				exhName = exhName.substring(0, 8) + "...";
			}
			booth.setPrintPF(exhName + "   (" + stand + ")");
		} else {
			booth.setPrintPF(stand);
		}

		// Column 7 holds the map id for the booth.
		booth.setMapId(c.getInt(7));
		return booth;
	}
}

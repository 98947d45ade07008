/*
 * Shows a rating-bar dialog for one list item, prefilled with the current rating when it is
 * positive. On OK, it closes the dialog and stores the whole-number rating for the current event
 * and item id through the adapter matching the type string. It then requeries the adapter's cursor
 * and notifies the adapter so the list shows the new rating. Cancel closes the dialog without
 * writing.
 */
package com.alsadex.modules.visit.notes.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.RatingBar;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

public class RatingListener implements View.OnClickListener {
	
	
	
	private Context mContext;
	private CursorAdapter mAdapter;
	private String mType;
	/**
	 * Current rating; it is applied to the bar only when greater than zero, so 0 or a negative
	 * value leaves the bar at its layout default.
	 */
	private int mNote;
	private int mId;
	
	public RatingListener(Context c, CursorAdapter adapter, String type, int note, int id) {
		mContext = c;
		mType = type;
		mNote = note;
		mId = id;
		mAdapter = adapter;
	}
	
	public void onClick(View v) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		final View layout = inflater.inflate(R.layout.dialog_rating, null);
		RatingBar note = (RatingBar) layout.findViewById(R.id.ratingbar);
		if(mNote > 0)
			note.setRating(mNote);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(mContext.getString(R.string.mv_note_sheet));
		builder.setIcon(R.drawable.ic_alert_menu_award);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the database write, so it closes even if the
				// write fails.
				dialog.dismiss();
				// The bar is looked up again from the final layout because the outer local is not
				// final and cannot be captured here.
				RatingBar note = (RatingBar) layout.findViewById(R.id.ratingbar);
				// The cast drops any fractional part: a bar value of 3.5 is stored as 3.
				int rating = (int) note.getRating();
				
				SQLiteDatabase database = DatabaseManager.getDB(mContext);
				if (mType.equals("EXHIBITOR")) {
					DBExhibitorAdapter db = new DBExhibitorAdapter(database);
					try {
						db.addNote(mId, GoomeoApp.getEventId(), rating);
					} catch (SQLException e) {
						// A SQLException is only logged, under the exhibitor adapter's tag
						// whatever the type.
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				if(mType.equals("SCHEDULER")) {
					DBSchedulerAdapter db = new DBSchedulerAdapter(database);
					try {
						db.addNote(mId, GoomeoApp.getEventId(), rating);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				if(mType.equals("SPK")) {
					DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
					try {
						db.addNote(mId, GoomeoApp.getEventId(), rating);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				if(mType.equals("PDT")) {
					DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);
					try {
						db.addNote(mId, GoomeoApp.getEventId(), rating);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				// Reloads the rows so the list shows the stored rating; it runs even when no type
				// matched.
				mAdapter.getCursor().requery();
        		mAdapter.notifyDataSetChanged();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

	}
	
}

/*
 * Shows a text-comment dialog for one list item, prefilled with the existing note when there is
 * one. On OK, it reads the field and stores the text for the current event and item id through the
 * adapter matching the type string ("EXHIBITOR", "SCHEDULER", "SPK" or "PDT"). It then requeries
 * the adapter's cursor and notifies the adapter so the list shows the new text. Cancel closes the
 * dialog without writing anything.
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
import android.widget.EditText;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

public class NoteListener implements View.OnClickListener {
	
	
	
	private Context mContext;
	private CursorAdapter mAdapter;
	private String mType;
	/**
	 * Existing comment text; null leaves the edit field empty.
	 */
	private String mNote;
	private int mId;
	
	public NoteListener(Context c, CursorAdapter adapter, String type, String note, int id) {
		mContext = c;
		mType = type;
		mNote = note;
		mId = id;
		mAdapter = adapter;
	}
	
	public void onClick(View arg0) {

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated without a parent because it becomes the dialog's content view.
		final View layout = inflater.inflate(R.layout.dialog_commentaires, null);
		EditText commentaire = (EditText) layout.findViewById(R.id.commentaire);
		if(mNote != null) {
			commentaire.setText(mNote);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(layout);
		builder.setTitle(mContext.getString(R.string.mv_manuscrit));
		builder.setIcon(R.drawable.ic_alert_menu_text);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {  

				// The field is looked up again from the final layout because the outer local is
				// not final and cannot be used inside this anonymous class; both lookups return
				// the same view.
				EditText commentaire = (EditText) layout.findViewById(R.id.commentaire);
				// An empty field gives an empty string, which is passed to addCommentaire like any
				// other text.
				String note = commentaire.getText().toString();
				
				SQLiteDatabase database = DatabaseManager.getDB(mContext);
				
				if (mType.equals("EXHIBITOR")) {
					DBExhibitorAdapter db = new DBExhibitorAdapter(database);
				    try {
						db.addCommentaire(mId, GoomeoApp.getEventId(), note);
					} catch (SQLException e) {
						// Write errors are only logged, and the list refresh still runs.
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				if(mType.equals("SCHEDULER")) {
					DBSchedulerAdapter db = new DBSchedulerAdapter(database);
					try {
						db.addCommentaire(mId, GoomeoApp.getEventId(), note);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				if(mType.equals("SPK")) {
					DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
					try {
						db.addCommentaire(mId, GoomeoApp.getEventId(), note);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				if(mType.equals("PDT")) {
					DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);
					try {
						db.addCommentaire(mId, GoomeoApp.getEventId(), note);
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
				// Runs for every type string, including one that matched no branch.
				mAdapter.getCursor().requery();
        		mAdapter.notifyDataSetChanged();
				
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();

	}
	
}

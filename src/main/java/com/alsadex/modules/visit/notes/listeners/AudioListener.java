/*
 * Opens an audio dialog for one list item and, when it is closed, saves the dialog's file against
 * that item. The type string ("EXHIBITOR", "SCHEDULER", "SPK" or "PDT") picks both the file key
 * prefix in getDialog and the database adapter used to store the file. After a save attempt, the
 * adapter's cursor is requeried and the adapter is notified so the list shows the change. For any
 * other type string, getDialog returns null and onClick throws a NullPointerException at
 * setPositiveButton.
 */
package com.alsadex.modules.visit.notes.listeners;

import android.content.Context;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CursorAdapter;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.audio.AudioDialog;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

public class AudioListener implements View.OnClickListener {

	private Context mContext;
	private CursorAdapter mAdapter;
	private String mType;
	/**
	 * Optional existing note; when non-null it is passed to the five-argument AudioDialog
	 * constructor.
	 */
	private String mNote;
	private int mId;
	
	public AudioListener(Context c, CursorAdapter adapter, String type, String note, int id) {
		mContext = c;
		mType = type;
		mNote = note;
		mId = id;
		mAdapter = adapter;
	}
	
	public void onClick(View v) {
		final AudioDialog audio = getDialog(mType);
		audio.setPositiveButton(mContext.getString(R.string.close), new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				
				audio.stopAll();
				
				// A null file means nothing is written and the list is not refreshed.
				if(audio.getFile() != null) {
					if (mType.equals("EXHIBITOR")) {
				        // Each branch opens its own database handle. The type checks are separate
				        // ifs, but at most one can match because the four strings differ.
				        SQLiteDatabase database = DatabaseManager.getDB(mContext);
				        DBExhibitorAdapter db = new DBExhibitorAdapter(database);
				        try {
							db.addAudioCommentaire(mId, GoomeoApp.getEventId(), audio.getFile());
						} catch (SQLException e) {
							// A SQLException is only logged, under the exhibitor adapter's tag in
							// all four branches; the refresh below still runs.
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
					}
					if(mType.equals("SCHEDULER")) {
						SQLiteDatabase database = DatabaseManager.getDB(mContext);
				        DBSchedulerAdapter db = new DBSchedulerAdapter(database);
				        try {
							db.addAudioCommentaire(mId, GoomeoApp.getEventId(), audio.getFile());
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
					}
					if(mType.equals("SPK")) {
						SQLiteDatabase database = DatabaseManager.getDB(mContext);
				        DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
				        try {
							db.addAudioCommentaire(mId, GoomeoApp.getEventId(), audio.getFile());
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
					}
					if(mType.equals("PDT")) {
						SQLiteDatabase database = DatabaseManager.getDB(mContext);
				        DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);
				        try {
							db.addAudioCommentaire(mId, GoomeoApp.getEventId(), audio.getFile());
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
					}
					// Requerying reloads the rows behind the list, and notifyDataSetChanged
					// redraws it, so the new audio entry is shown.
					mAdapter.getCursor().requery();
					mAdapter.notifyDataSetChanged();
				}

			}
		});
		audio.setNegativeButton(null, null);
		audio.show();
	}
	
	/**
	 * Builds the dialog key from a type prefix plus the item id: for example, "EXHIBITOR" with id
	 * 42 gives "exhibitors_42", and "SCHEDULER" gives "agenda_42". It returns null when the type
	 * matches none of the four strings.
	 */
	private AudioDialog getDialog(String type) {
		AudioDialog audio = null;
		if(mNote != null){
			if (type.equals("EXHIBITOR")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "exhibitors_" + mId, mNote);
			}
			if(type.equals("SCHEDULER")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "agenda_" + mId, mNote);
			}
			if(type.equals("SPK")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "speaker_" + mId, mNote);
			}
			if(type.equals("PDT")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "products_" + mId, mNote);
			}
		}
		else {
			if (type.equals("EXHIBITOR")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "exhibitors_" + mId);
			}
			if(type.equals("SCHEDULER")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "agenda_" + mId);
			}
			if(type.equals("SPK")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "speaker_" + mId);
			}
			if(type.equals("PDT")) {
				audio = new AudioDialog(mContext, mContext.getString(R.string.mv_audio), R.drawable.ic_alert_menu_audio, "products_" + mId);
			}
		}
		return audio;
	}
}

/*
 * Asks for confirmation before deleting one note, then removes it for the current event and item
 * id through the adapter matching the type string. The dialog cannot be cancelled by back or
 * outside touches, so the user must pick yes or no. Choosing yes always ends with a cursor requery
 * and an adapter notification, whatever the delete outcome. Choosing no only closes the dialog.
 */
package com.alsadex.modules.visit.notes.listeners;

import android.app.AlertDialog;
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
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

public class DeleteListener implements View.OnClickListener {
	
	private String mType;
	private Context mContext;
	/**
	 * Item id passed to deleteNotesOne together with the current event id.
	 */
	private int mId;
	private CursorAdapter mAdapter;
	
	public DeleteListener(String type, Context context, int id, CursorAdapter adapter) {
		mType = type;
		mContext = context;
		mId = id ;
		mAdapter = adapter;
	}
	
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.mv_notes_delete))
		       .setCancelable(false)
		       .setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // The database is fetched once before the type checks, even when no type
		        	   // matches.
		        	   SQLiteDatabase database = DatabaseManager.getDB(mContext);
		        	   if (mType.equals("EXHIBITOR")) {
		        		   DBExhibitorAdapter db = new DBExhibitorAdapter(database);
		        		   try {
							db.deleteNotesOne(GoomeoApp.getEventId(), mId);
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
		        		   // Only the matching branch calls cancel; with an unknown type nothing
		        		   // is deleted and this call is skipped, but the refresh below still
		        		   // runs.
		        		   dialog.cancel();
		        		   
		        	   }
		        	   if (mType.equals("SCHEDULER")) {
		        		   DBSchedulerAdapter db = new DBSchedulerAdapter(database);
		        		   try {
							db.deleteNotesOne(GoomeoApp.getEventId(), mId);
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
		        		   dialog.cancel();
		        		   
		        	   }
		        	   if (mType.equals("SPK")) {
		        		   DBSpeakerVisiteAdapter db = new DBSpeakerVisiteAdapter(database);
		        		   try {
							db.deleteNotesOne(GoomeoApp.getEventId(), mId);
						} catch (SQLException e) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
		        		   dialog.cancel();
		        		   
		        	   }
		        	   if (mType.equals("PDT")) {
		        		   DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);
		        		   try {
							db.deleteNotesOne(GoomeoApp.getEventId(), mId);
						} catch (SQLException e) {
							// A failed delete is only logged, and the list is still requeried.
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						}
		        		   dialog.cancel();
		        		   
		        	   }
		        	   // Reloads the cursor so the deleted row disappears from the list.
		        	   mAdapter.getCursor().requery();
		        	   mAdapter.notifyDataSetChanged();
		           }
		       })
		       .setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		
	}
		
}

/*
 * Confirms and deletes one encounter from a list row. A click opens a dialog that back or an
 * outside touch cannot dismiss. Yes deletes the encounter by id through DBEncountersAdapter and
 * then refreshes the list's cursor and adapter, while no only closes the dialog.
 */
package com.alsadex.modules.visit.encounter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CursorAdapter;

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.visit.Encounter;
import com.alsadex.orthotec.R;

/**
 * Demande confirmation, puis supprime la rencontre et recharge la liste.
 */
public class DeleteListener implements View.OnClickListener {

	private Encounter mEnc;
	private Context mContext;
	private CursorAdapter mAdapter;

	public DeleteListener(Encounter enc, Context context, CursorAdapter adapter) {
		mEnc = enc;
		mContext = context;
		mAdapter = adapter;
	}

	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.mv_encounter_delete))
				.setCancelable(false)
				.setPositiveButton(mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DBEncountersAdapter db = new DBEncountersAdapter(DatabaseManager.getDB(mContext));
						// A failed delete is only logged; the list is refreshed either way.
						if (!db.delete(mEnc.getId())) {
							GoomeoApp.logException("Erreur lors de la suppression de la rencontre " + mEnc.getId());
						}
						dialog.cancel();
						// The cursor is requeried before notifyDataSetChanged so the adapter
						// redraws from fresh rows.
						mAdapter.getCursor().requery();
						mAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
}

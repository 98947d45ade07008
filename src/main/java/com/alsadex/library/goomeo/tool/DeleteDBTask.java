/*
 * Clears the current event's stored data behind a modal progress dialog. The dialog opens on the
 * UI thread. On the background thread, five adapters that share one database delete their rows for
 * GoomeoApp.getEventId(). When that work ends, a confirmation dialog replaces the progress dialog.
 * Each delete has its own try block, so an SQLException in one is logged and the later deletes
 * still run.
 */
package com.alsadex.library.goomeo.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

public class DeleteDBTask extends AsyncTask<Object, Object, Object> {

	private Activity 				mContext;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread. It exists
	 * before the background work starts, and that work never touches it.
	 */
	private ProgressDialog 			mProgress;

	public DeleteDBTask(Activity mContext) {
		super();
		
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {

		mProgress = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.pref_clear_data_process), true);
		mProgress.show();
		
	}

	@Override
	protected Object doInBackground(Object... params) {

		// Every adapter below is built on this single handle.
		final SQLiteDatabase db = DatabaseManager.getDB(mContext);
		
		/* Delete Exhibitor */
		final DBExhibitorAdapter exhAdapt = new DBExhibitorAdapter(db);
		try {
			exhAdapt.deleteAllExhib(GoomeoApp.getEventId());
		} catch (SQLException e) {
			GoomeoApp.logException(DBExhibitorAdapter.TAG,
					"Erreur suppression des exposants");
		}
		
		final DBSchedulerAdapter schAdapt = new DBSchedulerAdapter(db);
		try {
			schAdapt.deleteAllSched(GoomeoApp.getEventId());
		} catch (SQLException e) {
			GoomeoApp.logException(DBExhibitorAdapter.TAG,
					"Erreur suppression des exposants");
		} 
		
		/* Delete Speaker */
		final DBSpeakerVisiteAdapter spkAdapt = new DBSpeakerVisiteAdapter(db);
		try {
			spkAdapt.deleteAll(GoomeoApp.getEventId());
		} catch (SQLException e) {
			GoomeoApp.logException(DBExhibitorAdapter.TAG,
					"Erreur suppression des exposants");
		} 
		
		/* Delete Encounter */
		final DBEncountersAdapter encAdapt = new DBEncountersAdapter(db);
		try {
			encAdapt.deleteAll(GoomeoApp.getEventId());
		} catch (SQLException e) {
			GoomeoApp.logException(DBExhibitorAdapter.TAG,
					"Erreur suppression des exposants");
		} 
		
		/* Delete Products */
		final DBProductsVisiteAdapter pdtAdapt = new DBProductsVisiteAdapter(db);
		try {
			pdtAdapt.deleteAll(GoomeoApp.getEventId());
		} catch (SQLException e) {
			GoomeoApp.logException(DBExhibitorAdapter.TAG,
					"Erreur suppression des exposants");
		} 
				
		// There is no result. onPostExecute receives null and ignores it.
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		mProgress.dismiss();
		
		// The dialog cannot be cancelled, so the user must press the button. The button only
		// dismisses the dialog and leaves the activity open.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.pref_clear_data_success))
				.setCancelable(false).setPositiveButton(mContext.getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.dismiss();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();

	}

}

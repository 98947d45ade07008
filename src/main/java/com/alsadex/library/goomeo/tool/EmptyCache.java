/*
 * Empties the app's cache. It deletes the contents of the package folder on external storage, then
 * clears the cached module tables in the database, all behind a progress dialog. Afterwards it
 * shows one button that flags the application to close and finishes the calling activity. These
 * deletes take no event id and have no try blocks, so an exception skips every step after it.
 */
package com.alsadex.library.goomeo.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBCateExhibsAdapter;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.adapters.modulescache.DBSchedulCategoryAdapter;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.adapters.modulescache.DBSpeakersAdapter;
import com.alsadex.adapters.modulescache.maps.DBAExhibBoothsAdapter;
import com.alsadex.adapters.modulescache.maps.DBBoothAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import java.io.File;

public class EmptyCache extends AsyncTask<Object, Object, Object> {

	private Activity 				mContext;
	private ProgressDialog 			mProgress;
	/**
	 * Set to the package folder itself, which also holds the debug folder of crash reports.
	 * deleteRecursive only removes what it lists, so this folder itself stays in place.
	 */
	private File 					cacheDir;

	public EmptyCache(Activity mContext){

		this.mContext 	= mContext;
		this.cacheDir	= new File ( Environment.getExternalStorageDirectory()
                    	+ File.separator + GoomeoApp.getApplicationPackageName());
		
	}
	
	@Override
	protected void onPreExecute() {

		mProgress = ProgressDialog.show(mContext, "",
				mContext.getString(R.string.pref_clear_cache_process), true);
		mProgress.show();
		
	}
	
	@Override
	protected Object doInBackground(Object... arg0) {

		// Files are removed before the tables. cateEDB clears both its rows and its association
		// rows.
		deleteRecursive(this.cacheDir);
		
		final SQLiteDatabase 		db 				= DatabaseManager.getDB(mContext);
		final DBCateExhibsAdapter 	cateEDB 		= new DBCateExhibsAdapter(db);
		cateEDB.deleteAll();
		cateEDB.deleteAllAssos();
		
		final DBExhibitorCacheAdapter exhibDB 		= new DBExhibitorCacheAdapter(db);
		exhibDB.deleteAll();
		
		final DBMapsAdapter mapDB = new DBMapsAdapter(db);
		mapDB.deleteAll();
		
		final DBBoothAdapter boothDB = new DBBoothAdapter(db);
		boothDB.deleteAll();
		
		final DBAExhibBoothsAdapter aebDB = new DBAExhibBoothsAdapter(db);
		aebDB.deleteAll();
		
		final DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(db);
		schDB.deleteAll();
		
		final DBSchedulCategoryAdapter cateSDB = new DBSchedulCategoryAdapter(db);
		cateSDB.deleteAll();
		
		final DBSpeakersAdapter spkDB = new DBSpeakersAdapter(db);
		spkDB.deleteAll();
		
		final DBProductsAdapter pdtDB = new DBProductsAdapter(db);
		pdtDB.deleteAll();
		
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		
		mProgress.dismiss();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(mContext.getString(R.string.pref_clear_cache_success))
				.setCancelable(false).setPositiveButton(mContext.getString(R.string.close_app),
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
								// The flag is set before finish() so that code reading it can
								// close the rest of the app. This single button cancels the dialog
								// and ends the activity.
								GoomeoApp.setCloseApplication(true);
								mContext.finish();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();

	}
	
	/**
	 * Works depth first. A child whose listFiles() is non-null is a directory, and it is emptied
	 * before its own delete(). listFiles() returns null for a plain file or an unreadable path,
	 * which ends the recursion. The results of delete() are ignored, so a failed delete goes
	 * unnoticed.
	 */
	private void deleteRecursive(final File f) {
		
		final File[] files = f.listFiles();
		
		if(files == null){
			return;
		}
		
		for (final File file : files) 
		{
			final File[] previous = file.listFiles();
			if (previous != null) 
				deleteRecursive(file);
			file.delete();
		}
			
	}

}

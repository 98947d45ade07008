/*
 * Looks up an exhibitor by id within the current event in the local cache. When it is found, the
 * exhibitor's detail screen opens with the cached object and the title of menu module 9.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.client.result.ParsedResult;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.exhibitor.FicheExhibitor;

public class ExhibitorResultHandler extends GoomeoResultHandler
{

	protected ExhibitorResultHandler(Activity activity, ParsedResult result)
	{
		super(activity, result);
	}

	/**
	 * The adapter is closed before the null check, so the cache is released either way; an unknown
	 * id opens nothing.
	 */
	public void goExhibitor(int id)
	{
		SQLiteDatabase db = DatabaseManager.getDB(activity);
		DBExhibitorCacheAdapter exhDB = new DBExhibitorCacheAdapter(db);
		Exhibitor exhib = exhDB.getExhibitor(GoomeoApp.getEventId(), id);
		exhDB.close();
		if(exhib != null)
		{
			Intent intent = new Intent(activity, FicheExhibitor.class);
        	intent.putExtra("com.alsadex.models.Exhibitor", exhib);
        	intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(9));
        	activity.startActivity(intent);
		}

	}

}

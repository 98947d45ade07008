/*
 * Opens the detail screen of a scheduled session. It fetches the session by id within the current
 * event from the cache and passes the object with the title of menu module 2.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.client.result.ParsedResult;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.scheduler.FicheSchedulActivity;

public class SchedulerResultHandler extends GoomeoResultHandler
{

	protected SchedulerResultHandler(Activity activity, ParsedResult result)
	{
		super(activity, result);
	}
	
	public void getScheduler(int id)
	{
		// The adapter is closed before the null check, so it is released whatever the lookup
		// returns; an id missing from the cache opens nothing.
		SQLiteDatabase db = DatabaseManager.getDB(activity);
		DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(db);
		EventScheduler evt = schDB.getEventScheduler(GoomeoApp.getEventId(), id);
		schDB.close();
		if(evt != null)
		{
			Intent intent = new Intent(activity, FicheSchedulActivity.class);
        	intent.putExtra("com.alsadex.models.scheduler.EventSchedul", evt);
        	intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(2));
        	activity.startActivity(intent);
		}
	}

}

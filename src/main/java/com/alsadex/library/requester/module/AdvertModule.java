/*
 * Replaces the stored adverts of one module for the current event with those in a JSON array: the
 * old rows are deleted, then each element becomes an Advert that is inserted inside one
 * transaction.
 */
package com.alsadex.library.requester.module;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdvertAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.cache.JCacheWriter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.adverts.Advert;

import java.util.Iterator;

import org.codehaus.jackson.JsonNode;

public class AdvertModule extends ModuleAbstract {

	public AdvertModule(Context context) {
		super(context);
	}

	public void getAdverts(JCacheWriter cache, JsonNode rn) {
		Iterator<JsonNode> it = rn.getElements();
		SQLiteDatabase database = null;
		database = DatabaseManager.getDB(GoomeoApp.getContext());
		DBAdvertAdapter db = new DBAdvertAdapter(database);
		// The delete runs before the transaction begins. The module id comes only from the cache
		// writer's name, through Tools.getModuleId.
		db.deleteByModule(GoomeoApp.getEventId(),
				Tools.getModuleId(cache.getName()));
		db.beginTransaction();
		while (it.hasNext()) {
			JsonNode elem = it.next();
			Advert adv = new Advert(elem, Tools.getModuleId(cache.getName()));
			db.add(GoomeoApp.getEventId(), adv);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

}

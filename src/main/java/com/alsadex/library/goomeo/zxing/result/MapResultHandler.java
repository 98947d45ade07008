/*
 * Shows a location on an event map from a pipe-separated code. goMap parses the data into integers
 * and loads the map named by the first number for the current event. It wraps the next two numbers
 * in a single titled point and opens one of two map screens, depending on whether the map has an
 * image name.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.client.result.ParsedResult;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.modules.map.LocationActivity;
import com.alsadex.modules.newmap.TestActivity;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class MapResultHandler extends GoomeoResultHandler
{

	protected MapResultHandler(Activity activity, ParsedResult result)
	{
		super(activity, result);
	}
	
	public void goMap(String data)
	{
		// Splits on a literal '|': "3|40|55" gives map id 3 and point (40, 55); values past the
		// third are ignored, and fewer than three or a null conversion result return without
		// opening anything.
		String[] params = data.split("\\|");
		int[] paramsInt=Tools.convertStringArraytoIntArray(params);
		if (paramsInt == null || paramsInt.length < 3)
		{
			return;
		}
		SQLiteDatabase database = DatabaseManager.getDB(activity);
		DBMapsAdapter mapDB = new DBMapsAdapter(database);
		Map map = mapDB.getMap(GoomeoApp.getEventId(), paramsInt[0]);
        Geoloc geo = new Geoloc(paramsInt[1],paramsInt[2]);
        
        geo.setTitle(activity.getString(R.string.maps_locate_bulle));
        
        ArrayList<Geoloc> liste = new ArrayList<Geoloc>();
        liste.add(geo);
        
        // A map with a non-empty image name passes the whole map object to LocationActivity;
        // otherwise only its id goes to TestActivity, and both get the same one-point list.
        if(map.getImgName()!=null && map.getImgName().length() > 0)
		{
            Intent intent = new Intent(activity, LocationActivity.class);
            intent.putExtra("map", map);
            intent.putExtra("geolocs", liste);
            activity.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(activity, TestActivity.class);
            intent.putExtra("mapId", map.getId());
            intent.putExtra("geolocs", liste);
            activity.startActivity(intent);
		}
	}

}

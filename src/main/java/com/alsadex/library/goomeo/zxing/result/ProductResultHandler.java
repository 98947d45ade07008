/*
 * Loads a product by id for the current event from the local cache and opens its detail screen
 * when it is found.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.google.zxing.client.result.ParsedResult;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.product.Product;
import com.alsadex.modules.product.ProductFicheActivity;

public class ProductResultHandler extends GoomeoResultHandler
{

	protected ProductResultHandler(Activity activity, ParsedResult result)
	{
		super(activity, result);
	}

	public void goProduct(int id)
	{
		// The adapter is closed before the result is checked, and a missing product opens nothing;
		// unlike the exhibitor and scheduler handlers, no title extra is passed.
		SQLiteDatabase db = DatabaseManager.getDB(activity);
		DBProductsAdapter exhDB = new DBProductsAdapter(db);
		Product exhib = exhDB.getProduct(GoomeoApp.getEventId(), id);
		exhDB.close();
		if(exhib != null)
		{
			Intent intent = new Intent(activity, ProductFicheActivity.class);
        	intent.putExtra("product", exhib);
        	activity.startActivity(intent);
		}
	}

}

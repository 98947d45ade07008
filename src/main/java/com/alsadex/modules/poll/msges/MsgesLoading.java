/*
 * Splash-screen activity opened from a message notification. It reads the NotificationItem passed
 * under the "notif" extra, then runs LoadStandAlone. That task loads the event, menu and module
 * design into ModuleContainer and looks up the notification's target record in the local database
 * according to its type. onPostExecute then opens the matching detail screen, or falls back to
 * MenuEvent, and finishes this activity.
 */
package com.alsadex.modules.poll.msges;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;
import android.view.WindowManager;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.adapters.modulescache.DBSpeakersAdapter;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.poll.NotificationItem;
import com.alsadex.models.product.Product;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.product.ProductFicheActivity;
import com.alsadex.modules.scheduler.FicheSchedulActivity;
import com.alsadex.modules.speaker.SpeakerFicheActivity;
import com.alsadex.orthotec.R;

public class MsgesLoading extends Activity {
	
	private Context mContext;
	private NotificationItem notif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Title removal and the fullscreen flags come before setContentView, because
		// requestWindowFeature must be called before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		setContentView(R.layout.splash_begin);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Chargement de la notif
		notif = (NotificationItem)getIntent().getExtras().get("notif");
		new LoadStandAlone().execute();
	}
	
	

	public class LoadStandAlone extends AsyncTask<Object, Object, Object>{

		@Override
		protected Object doInBackground(Object... params) {
			// ModuleContainer is filled first so that onPostExecute can read module titles through
			// getMenu().
			ModuleContainer.setEvt(JCacheEngine.getEvent());
			ModuleContainer.setMenu(JCacheEngine.getMenuEvent());
			ModuleContainer.setModDesign(JCacheEngine.getModuleDesign());

			System.out.println(notif.getType()+"|"+notif.getTargerId());
			SQLiteDatabase database = DatabaseManager.getDB(mContext);
			Object result = null;
			// The type checks are independent ifs on exact strings; an unrecognised type leaves
			// result null, which later sends the user to MenuEvent.
			if(notif.getType().equals("scheduler")){
				DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(database);
				result = schDB.getEventScheduler(GoomeoApp.getEventId(), notif.getTargerId());
			}
			if(notif.getType().equals("exhibitor")){
				DBExhibitorCacheAdapter exhDB = new DBExhibitorCacheAdapter(database);
				result = exhDB.getExhibitor(GoomeoApp.getEventId(),notif.getTargerId());
			}
			if(notif.getType().equals("product")){
				DBProductsAdapter pdtDB = new DBProductsAdapter(database);
				result = pdtDB.getProduct(GoomeoApp.getEventId(), notif.getTargerId());
			}
			if(notif.getType().equals("speaker")){
				DBSpeakersAdapter spkDB = new DBSpeakersAdapter(database);
				// The speaker adapter takes the target id first and the event id second, the
				// reverse of the other lookups.
				result = spkDB.get(notif.getTargerId(), GoomeoApp.getEventId());
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// Both the runtime class and the type string must match. A null result or any mismatch
			// falls through to MenuEvent.
			if(result instanceof EventScheduler && notif.getType().equals("scheduler")){
				Intent intent = new Intent(mContext, FicheSchedulActivity.class);
    			intent.putExtra("com.alsadex.models.scheduler.EventSchedul", (Parcelable) result);
    			// Each detail screen's title comes from the menu by a fixed module index (2, 9 and
    			// 11); the product screen gets no title.
    			intent.putExtra("title", ModuleContainer.getMenu().getTitleModule(2));
    			startActivity(intent);
			}else if(result instanceof Exhibitor && notif.getType().equals("exhibitor")){
				Intent ficheExhib = new Intent(mContext, FicheExhibitor.class);
		    	ficheExhib.putExtra("com.alsadex.models.Exhibitor", (Exhibitor)result);
		    	ficheExhib.putExtra("title", ModuleContainer.getMenu().getTitleModule(9));
		    	startActivity(ficheExhib);
			}else if(result instanceof Speaker && notif.getType().equals("speaker")){
				Intent fiche = new Intent(mContext, SpeakerFicheActivity.class);
				// Only the speaker's id is passed, not the object itself.
				fiche.putExtra("id", ((Speaker) result).getId());
				fiche.putExtra("title", ModuleContainer.getMenu().getTitleModule(11));
				startActivity(fiche);
			}else if(result instanceof Product && notif.getType().equals("product")){
				 Intent ficheExhib = new Intent(mContext, ProductFicheActivity.class);
			     ficheExhib.putExtra("product", (Product)result);
			     startActivity(ficheExhib);
			}else{
				Intent menuEvent = new Intent(mContext, MenuEvent.class);
				startActivity(menuEvent);
			}
			// finish removes this splash from the back stack, so Back from the opened screen does
			// not return here.
			finish();
			onDestroy();
	
			
		}
		
	}
}

/*
 * An entry activity whose onCreate only sets up a fullscreen window, starts LoadEvent and finishes
 * itself, so it never stays in the back stack. The nested SplashTask loads an event list, either
 * by hat code or through JRequester and JCacheEngine, and opens ListEvents with it. A null list
 * leads to alertNetwork, whose retry relaunches this activity with its own intent.
 */
package com.alsadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;

import com.alsadex.json.JCacheEngine;
import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Event;
import com.alsadex.modules.stats.Installation;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class Main extends Activity {
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					WindowManager.LayoutParams.FLAG_FULLSCREEN);
    	// LoadEvent is started without extras, so it uses the event id already held in GoomeoApp.
    	Intent loadEvent = new Intent(Main.this, LoadEvent.class);
    	startActivity(loadEvent);
    	finish();
    }
	
	public void reload (){
	    // Restarts this activity with the intent that launched it.
	    Intent intent = getIntent();
	    finish();
	    startActivity(intent);
	}
	
	protected void onDestroy (){
		super.onDestroy();
		GoomeoApp.logVerbose("DESTROY", this.toString());
	}
	
	public void alertNetwork (){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        // The alert cannot be cancelled: Réessayer restarts through reload, and Quiter finishes.
        builder.setMessage(getString(R.string.InternetError))
    		   .setCancelable(false)
    		   .setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
    								public void onClick(DialogInterface dialog, int id) {
    									reload();
    								}
               					})
               .setNegativeButton("Quiter", new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						                    finish();
						               }
               					});
        AlertDialog alert = builder.create();
		alert.show();
		Looper.loop();
	}
	
	public class SplashTask extends AsyncTask<Object, Object, ArrayList<Event>> {
	    @Override
	    protected ArrayList<Event> doInBackground(Object... arg0) {
	    	// The terminal id is computed only when GoomeoApp has none yet.
	    	if (GoomeoApp.getTerminalID() == null) {
	            String id = Installation.id(Main.this, Main.this.getWindowManager(),GoomeoApp.getEventId());
	            GoomeoApp.setTerminalID(id);
	            GoomeoApp.logInformation("L'ID du téléphone a bien été récupérée (ID : "+GoomeoApp.getTerminalID()+" )");
	        }
	    	ArrayList<Event> listEvents = null;
	    	try {    		
	    		// Hat mode requests the events for the hat code through the library requester;
	    		// otherwise the list is refreshed by JRequester and then read from JCacheEngine. A
	    		// NullPointerException in either branch leaves the list null.
	    		if(GoomeoApp.isHat()) {
		            listEvents = new com.alsadex.library.requester.module.Event(Main.this).getHat(GoomeoApp.getHatCode(), null);
	    		} else {
	    			JRequester.getEvents(null);
	    			listEvents = JCacheEngine.getEvents(false);
	    		}	
	    	} catch (NullPointerException e) {}
	    	return listEvents;
	    }
	
	    @Override
	    protected void onPostExecute(ArrayList<Event> result) {
	    	// A null list is the only failure signal; any list, even an empty one, opens
	    	// ListEvents as the listEvents extra.
	    	if (result != null) {    		
	    		Intent listEvents = new Intent(Main.this, ListEvents.class);
	    		listEvents.putExtra("listEvents", result);
	    		startActivity(listEvents);
	    		finish();
	    	}
	    	else {
	    		alertNetwork();
	    	}
	    }
	}
	
}

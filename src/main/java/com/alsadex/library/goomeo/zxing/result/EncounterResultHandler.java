/*
 * Turns a scanned contact card into a stored encounter for the current event, then opens the
 * encounter list. The constructor casts the parsed result to an address-book result and records in
 * a flag array which optional parts are present. saveAndGoEncounters starts a background task that
 * shows a blocking progress dialog, builds the encounter on a worker thread and writes it to the
 * database. The task then opens the list screen and finishes the scanning activity.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.alsadex.adapters.DBEncountersAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.visit.Encounter;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.visit.encounter.EncounterListActivity;

import java.util.Date;

public class EncounterResultHandler extends GoomeoResultHandler
{
	/**
	 * Set once in the constructor and read later by the task on its worker thread.
	 */
	private AddressBookParsedResult addressResult;
	// name, address, phone number, email
	private final boolean[] fields;
	
	public EncounterResultHandler(Activity activity, ParsedResult result) 
	{
		super(activity, result);
	    // Any ParsedResult that is not an address-book result throws ClassCastException here.
	    addressResult = (AddressBookParsedResult) result;	   
	    String[] phones = addressResult.getAddresses();
        // The phones variable holds the addresses, and the flag is set only when the first address
        // is non-empty, so a card whose only address is "" stores a null address.
        boolean  hasP = (phones != null && phones.length > 0 && phones[0].length() > 0);

        String[] numbers = addressResult.getPhoneNumbers();
        boolean hasPN = (numbers != null && numbers.length > 0);

        String[] emails = addressResult.getEmails();
        boolean hasE = (emails != null && emails.length > 0);

        fields = new boolean[] {
                true,
                hasP,
                hasPN,
                hasE,
        };
	}
	
	public void saveAndGoEncounters()
	{

		new Task().execute();		
	}
	
	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the UI thread with doInBackground in
	 * between on a worker thread, so the dialog is shown before the database write and dismissed
	 * only after it.
	 */
	public class Task extends AsyncTask<Object, Object, Object>{
		
		private ProgressDialog mDialog;
		
		@Override
		protected void onPreExecute() {
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage("Loading. Please wait...");
			mDialog.setCancelable(false);
			mDialog.show();
		}
		
		
		@Override
		protected Object doInBackground(Object... arg0) {
			int compteur =0;
		    String name       = "";
		    String adresse = null;
		    String phone = null;
		    String email = null;
		    String notes;
			String notes_url;
		    
			
		    notes = addressResult.getNote();
		    notes_url = addressResult.getURL();

            // Each name is followed by a space, so {"Ann", "Lee"} gives "Ann Lee "; with null
            // names the name stays "".
            while(addressResult.getNames() != null && compteur<addressResult.getNames().length)
            {
            	name += addressResult.getNames()[compteur]+" ";
            	compteur++;
            }
            if(fields[1])
            {
            	adresse = "";
                compteur = 0;
                // Every address gets a trailing newline, so two lines A and B give "A\nB\n";
                // without addresses the value stays null.
                while(compteur<addressResult.getAddresses().length)
                {
                	adresse += addressResult.getAddresses()[compteur]+"\n";
                	compteur++;
                }
            }
            if(fields[2])
            {
            	// Only the first phone number is kept, and only the first email below.
            	phone = addressResult.getPhoneNumbers()[0];
            }
            if(fields[3])
            {
            	email = addressResult.getEmails()[0];
            }
            
            // Whole seconds by integer division of milliseconds, so 12,999 ms becomes "12".
            String date = String.valueOf(new Date().getTime()/1000);
            Encounter enc = new Encounter(name,phone,email,adresse,notes,notes_url,date);
		    SQLiteDatabase db = DatabaseManager.getDB(activity);
		    DBEncountersAdapter encDB = new DBEncountersAdapter(db);
		    // The encounter is stored under the current event id.
		    encDB.add(GoomeoApp.getEventId(), enc);
		    encDB.close();
			
			
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
            Intent liste = new Intent(activity,EncounterListActivity.class);
            liste.putExtra("title", ModuleContainer.getMenu().getTitleModule(7));
            activity.startActivity(liste);
            
			mDialog.dismiss();
            // Finishing removes the scanning activity, so going back from the list skips it.
            activity.finish();
			
		}
		
	}
	
	
}

/*
 * Stores contact encounters in the encounters table, each tagged with an event id, through the
 * database held by DBAdapter. The delete and count methods catch exceptions and report false or 0.
 * add has no try block. getEncounters hands back a raw Cursor that the caller reads and must
 * close.
 */
package com.alsadex.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.models.visit.Encounter;

public class DBEncountersAdapter extends DBAdapter {
    public static final String TABLE_NAME = "encounters";

	public static final String ROW_ID = "_id";
	public static final String NAME = "enc_name";
	public static final String PHONE = "enc_phone";
	public static final String MAIL = "enc_mail";
	public static final String ADDRESS = "enc_address";
	public static final String BADGE = "enc_badge";
	public static final String SITE = "enc_site";
	public static final String DATE = "enc_date";
	public static final String EVT_ID = "evt_id";
	
	public DBEncountersAdapter(SQLiteDatabase ctx) {
		super(ctx);
	}
	
	/**
	 * Removes only this event's rows; the no-argument overload below removes rows of every event.
	 */
	public boolean deleteAll(int evtId) {
		boolean result = false;
		
		try {
			if(db.delete(TABLE_NAME, EVT_ID + " = " + evtId, null)>0)
				result=true;
		} catch (Exception e) {}
		return result;
	}
	
	public boolean deleteAll() {
		boolean result = false;
		
		try {
			if(db.delete(TABLE_NAME, null, null)>0)
				result=true;
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Deletes by the _id primary key; true only when a row with that id existed.
	 */
	public boolean delete(int val) {
		boolean result = false;
		
		try {
			if(db.delete(TABLE_NAME, ROW_ID+" = "+ val, null)>0)
				result=true;
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Returns true when insert gives a row id other than -1.
	 */
	public boolean add(int evtId, Encounter enc) { 
		//Instantiation de l'objet contenant les datas a inserer
	    ContentValues req = new ContentValues();
	    
	    req.put(NAME, enc.getName()); 
	    req.put(PHONE, enc.getPhone());
	    req.put(MAIL, enc.getMail());
	    req.put(ADDRESS, enc.getAddress());
	    req.put(BADGE, enc.getBadge());
	    req.put(SITE, enc.getSite());
	    req.put(DATE, enc.getDate());
	    req.put(EVT_ID, evtId);
	    
	    //Insertion de la demande (insert() renvoie -1 en cas d'echec)
	    return db.insert(TABLE_NAME, null, req) != -1;
	}
	
	/**
	 * Counts this event's rows. The result is 0 both when there are none and when the query fails.
	 */
	public int getNbFavorites(int evtId) {
		int result = 0;
		
		try {
			Cursor req = db.rawQuery("Select Count(" + ROW_ID + ") FROM " + TABLE_NAME + " WHERE " + EVT_ID + " = " + evtId + ";", null);
			
			if (req != null && req.getCount() > 0) {
				req.moveToFirst();
				result = req.getInt(0);
				req.deactivate();
				req.close();
			}
		} catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * Returns null if the query throws. Column 9 turns enc_date, read as seconds since the Unix
	 * epoch, into YYYY-MM-DD text; for example, 86400 gives 1970-01-02. groupBy is placed after
	 * ORDER BY, so passing NAME sorts by name.
	 */
	public Cursor getEncounters(int evtId, String groupBy) {
		Cursor req = null;
		
		try {
			req = db.rawQuery("Select " + ROW_ID + ", " + NAME + ", " + PHONE + ", " + MAIL + ", " + ADDRESS  + ", " + BADGE + ", " + SITE + ", " + DATE + ", " + EVT_ID + ", Date("+DATE+", 'unixepoch') From encounters Where " + EVT_ID + " = " + evtId + " Order By " + groupBy + ";", null);
		} catch (Exception e) {}
		
		return req;	
	}
}

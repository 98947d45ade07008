/*
 * Caches map booths per event in t_booths and reads them back as VectorCase objects. getBooths
 * returns the booths of one map. getBoothsForExhib joins a_exhib_booths on bo_id to return the
 * booths of one exhibitor. These methods catch only IllegalStateException, so other exceptions
 * reach the caller. The readers return an empty list, never null.
 */
package com.alsadex.adapters.modulescache.maps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;

import java.util.ArrayList;

import org.codehaus.jackson.JsonNode;

public class DBBoothAdapter extends DBAdapter
{
	public static final String TABLE_NAME = "t_booths";
	
	public DBBoothAdapter(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Delete all entries of an event
	 * @param evId : the event Id
	 * @return : true if the deletion has been effected, false if not.
	 */
	public boolean deleteAll(int evId){
		boolean ret = false;
		try {
			int i = db.delete(TABLE_NAME, "evt_id = "+evId, null);
			if(i > 0)
				ret = true;
		} catch (IllegalStateException e) {
			// Nothing to do
		}
		return ret;
	}

	/**
	 * Clears every event's booths. Returns true only if at least one row was removed.
	 */
	public boolean deleteAll(){
		boolean ret = false;
		try {
			int i = db.delete(TABLE_NAME, null, null);
			if(i > 0)
				ret = true;
		} catch (IllegalStateException e) {
			// Nothing to do
		}
		return ret;
	}
	
	/**
	 * COUNT returns a single row, so the method is true exactly when the event has one or more
	 * cached booths.
	 */
	public boolean cacheExist(int idEvent){
		boolean ret = false;
		try {
			Cursor req = db.rawQuery("Select COUNT(_id) FROM "+TABLE_NAME+" WHERE evt_id = "+idEvent+";", null);
			
			if(req != null && req.getCount() > 0){
				req.moveToFirst();
				int i = req.getInt(0);
				req.deactivate();
				req.close();
				if(i > 0)
					ret = true;
			}
		} catch (IllegalStateException e) {
			// Nothing to do
		}
		return ret;
	}
	
	/**
	 * The id, name and points keys must be present, because get returns null for a missing key.
	 * Their values are read with getTextValue, so they are expected to be JSON strings. Only
	 * exhibs is optional.
	 */
	public boolean add(int evtId, int idMap, JsonNode boothNode)
	{
		boolean ret = false;
		
		try 
		{
			ContentValues req = new ContentValues();
			req.put("evt_id", evtId);
			req.put("map_id", idMap);
			req.put("bo_id", boothNode.get("id").getTextValue());
			req.put("bo_name", boothNode.get("name").getTextValue());
			req.put("bo_points", boothNode.get("points").getTextValue());
			
			// When exhibs is absent, bo_exhibs is left out of the insert entirely.
			if(boothNode.has("exhibs"))
			    req.put("bo_exhibs", boothNode.get("exhibs").getTextValue());
			
			long id = db.insert(TABLE_NAME, null, req);
			if (id != -1) 
			{
				ret = true;
			}
		} catch (IllegalStateException e) 
		{
			// Nothing to do
		}
		
		return ret;
	}
	
	/**
	 * map_id is the sixth selected column (index 5) and is applied after VectorCase reads the row.
	 * Keep the SELECT order in step with getBoothsForExhib, since both feed the same constructor.
	 */
	public ArrayList<VectorCase> getBooths(int evtId, int mapId)
	{
	    ArrayList<VectorCase> ret = new ArrayList<VectorCase>();
	    
	    try {
	        Cursor req = db.rawQuery("SELECT _id, bo_id, bo_name, bo_points, bo_exhibs, map_id " +
	                                    "FROM "+TABLE_NAME+" " +
	                                    "WHERE evt_id = "+evtId+" " +
	                                    "AND map_id = "+mapId+";", null);
	        // With no matching booths the loop is skipped and the empty list is returned.
	        if(req != null && req.getCount() > 0)
            {
                req.moveToFirst();
                while(!req.isAfterLast())
                {
                    VectorCase c = new VectorCase(req);
                    c.setMapId(req.getInt(5));
                    ret.add(c);
                    req.moveToNext();
                }
                
                req.deactivate();
                req.close();
            }
	    } catch (IllegalStateException e) 
	    {
	        // Nothing to do
	    }
	    
	    return ret;
	}
	
    /**
     * The exhibitor is matched only through aeb.exh_id and the bo_id join. The event filter
     * applies to the booth side, bo.evt_id.
     */
    public ArrayList<VectorCase> getBoothsForExhib(int idEvent, int idExhib)
    {
        ArrayList<VectorCase> ret = new ArrayList<VectorCase>();
        
        try {
            // The columns are selected in the same order as in getBooths, so VectorCase and the
            // index-5 map_id read see the same layout.
            Cursor req = db.rawQuery("SELECT bo._id, bo.bo_id, bo.bo_name, bo.bo_points, bo.bo_exhibs, bo.map_id " +
                                        "FROM "+TABLE_NAME+" bo, "+DBAExhibBoothsAdapter.TABLE_NAME+" aeb " +
                                        "WHERE bo.evt_id = "+idEvent+" " +
                                        "AND bo.bo_id = aeb.bo_id " +
                                        "AND aeb.exh_id = "+idExhib+";", null);
            if(req != null && req.getCount() > 0)
            {
                req.moveToFirst();
                while(!req.isAfterLast())
                {
                    VectorCase c = new VectorCase(req);
                    c.setMapId(req.getInt(5));
                    ret.add(c);
                    req.moveToNext();
                }
                
                req.deactivate();
                req.close();
            }
        } catch (IllegalStateException e) 
        {
            // Nothing to do
        }
        
        return ret;
	
    }
}

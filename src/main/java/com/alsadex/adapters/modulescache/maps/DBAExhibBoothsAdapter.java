package com.alsadex.adapters.modulescache.maps;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdapter;

/**
 * Link table between exhibitors and booths, one row per pair per event, used by
 * DBBoothAdapter.getBoothsForExhib.
 */
public class DBAExhibBoothsAdapter extends DBAdapter
{
	public static final String TABLE_NAME = "a_exhib_booths";
	
	public DBAExhibBoothsAdapter(SQLiteDatabase db) 
	{
		super(db);
	}
	
	/**
	 * Delete all entries of an event
	 * @param evtId : the event ID
	 * @return : true if the deletion has been effected, false if not.
	 */
	public boolean deleteAll(int evtId)
	{
		boolean ret = false;
		try 
		{
			// Only IllegalStateException is caught here; other SQLite errors reach the caller.
			int i = db.delete(TABLE_NAME, "evt_id = "+evtId, null);
			if(i > 0)
				ret = true;
		} catch (IllegalStateException e) 
		{
			// Nothing to do
		}
		return ret;
	}

	public boolean deleteAll()
	{
		boolean ret = false;
		try 
		{
			int i = db.delete(TABLE_NAME, null, null);
			if(i > 0)
				ret = true;
			
		} catch (IllegalStateException e) 
		{
			// Nothing to do
		}
		
		return ret;
	}
	
	/**
	 * True only when the event has at least one link row.
	 */
	public boolean cacheExist(int idEvent)
	{
		boolean ret = false;
		try 
		{
			Cursor req = db.rawQuery("Select COUNT(_id) FROM "+TABLE_NAME+" WHERE evt_id = "+idEvent+";", null);
			
			if(req != null && req.getCount() > 0)
			{
				req.moveToFirst();
				int i = req.getInt(0);
				req.deactivate();
				req.close();
				if(i > 0)
					ret = true;
			}
		} catch (IllegalStateException e) 
		{
			// Nothing to do
		}
		return ret;
	}
	
	/**
	 * Duplicate pairs are not checked; a second call adds another row.
	 */
	public boolean add(int evtId, int exhId, int boothId)
	{
		boolean ret = false;
		
		try 
		{
			ContentValues req = new ContentValues();
			req.put("evt_id", evtId);
			req.put("exh_id", exhId);
			req.put("bo_id", boothId);
			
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
}

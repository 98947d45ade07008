/*
 * Stores per-item annotations for an event in the schedulers table: a favourite flag, a written
 * note, an audio note, a rating and a checked flag, keyed by sch_id together with evt_id. Read
 * methods return raw cursors that the caller must close, and write methods return booleans. Every
 * method swallows exceptions, so a failure shows only as null, false, 0 or an empty string. Each
 * add method first looks up the (sch_id, evt_id) row through the private two-argument
 * getScheduler, closes that cursor, then either updates the row or inserts a new one. All add
 * methods except addFavoris also set sch_fav to 1, so annotating an item makes it a favourite.
 */
package com.alsadex.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.library.goomeo.app.GoomeoApp;

public class DBSchedulerAdapter  extends DBAdapter {

	public static final String TAG = GoomeoApp.getApplicationName() + "." + "DBSchedulerAdapter";
	public static final String DATABASE_TABLE = "schedulers";

	public static final String KEY_ROW_ID = "_id";
	/**
	 * The NUM_ constants match column positions in SELECT_ALL; SELECT_ALL puts sch_fav at 6 and
	 * sch_checked at 7.
	 */
	public static final int NUM_ROW_ID = 0;

	public static final String KEY_SCHED_ID = "sch_id";
	public static final int NUM_SCHED_ID = 1;

	public static final String KEY_SCHED_EVT_ID = "evt_id";
	public static final int NUM_SCHED_EVT_ID = 2;

	public static final String KEY_SCHED_NOTE_M = "sch_note_m";
	public static final int NUM_SCHED_NOTE_M = 3;

	public static final String KEY_SCHED_NOTE_A = "sch_note_a";
	public static final int NUM_SCHED_NOTE_A = 4;

	public static final String KEY_SCHED_RATING = "sch_rating";
	public static final int NUM_SCHED_RATING = 5;
	
	public static final String KEY_SCHED_CHECKED = "sch_checked";
	public static final int NUM_SCHED_CHECKED = 7;
	
	public static final String KEY_SCHED_FAV = "sch_fav";
	public static final int NUM_SCHED_FAV = 6;	
	
	/**
	 * Every query in this class projects these columns, so callers can read any returned cursor
	 * with the NUM_ indexes.
	 */
	public static final String[] SELECT_ALL = {KEY_ROW_ID, KEY_SCHED_ID, KEY_SCHED_EVT_ID, KEY_SCHED_NOTE_M, KEY_SCHED_NOTE_A, KEY_SCHED_RATING,KEY_SCHED_FAV,KEY_SCHED_CHECKED};

	public DBSchedulerAdapter(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Returns every row of the event, favourite or not. If the query throws, the method returns
	 * null instead of a cursor, so callers must null-check before reading and closing it.
	 */
	public Cursor getAllSchedulers(int evtId){
		Cursor c = null;
		try{
			c = this.db.query(DATABASE_TABLE,
					SELECT_ALL, KEY_SCHED_EVT_ID + "=" + evtId , null, null, null,
					null);
		}catch(Exception e){

		}
			
		return c;
	}
	
	/**
	 * Matches on sch_id alone, across all events, so the cursor can hold one row per event that
	 * stored this id.
	 */
	public Cursor getScheduler(int schId){
		Cursor c = null;
		try{
			c = this.db.query(DATABASE_TABLE,
					SELECT_ALL, KEY_SCHED_ID + "=" + schId , null, null, null,
					null);
		}catch(Exception e){

		}
		return c;
	}

	/**
	 * Binds both ids as arguments in the order of the placeholders. The add methods call it only
	 * to learn, from getCount, whether the row exists.
	 */
	private Cursor getScheduler(int schId, int evtId){
		Cursor c = null;
		try{
			c = this.db.query(DATABASE_TABLE,
					SELECT_ALL, KEY_SCHED_ID + "=? and " + KEY_SCHED_EVT_ID + "=?",
					new String[] { String.valueOf(schId), String.valueOf(evtId) }, null, null, null);
		}catch(Exception e){

		}
		return c;
	}

	/**
	 * With value 1 this checks whether the item is a favourite, and with 0 it finds rows whose
	 * flag was explicitly cleared. An item with no row matches neither.
	 */
	public Cursor getFavoriteScheduler(int schId, int value){
		Cursor c = null;
		try{
			c = this.db.query(DATABASE_TABLE,
					SELECT_ALL, KEY_SCHED_ID + "=" + schId + " and "+ KEY_SCHED_FAV + "=" + value , null, null, null,
					null);
		}catch(Exception e){

		}	
		return c;
	}
	
	/**
	 * Only rows whose sch_fav is exactly 1 are returned, so rows created and then unflagged are
	 * left out.
	 */
	public Cursor getFavoriteSchedulers(int evtId){
		Cursor c = null;
		try{
			c = this.db.query(DATABASE_TABLE,
					SELECT_ALL, KEY_SCHED_EVT_ID + "=" + evtId + " and "+KEY_SCHED_FAV+"=1", null, null, null,
					null);
		}catch(Exception e){

		}	
		return c;
	}
		
	/**
	 * Upsert: updates sch_fav when a row with this sch_id exists for this event, otherwise
	 * inserts.
	 */
	public boolean addFavoris(int schId, int evtId,int value){
		boolean success = false;
		try{
			// The cursor is used only for its row count and is closed before any write.
			Cursor c = this.getScheduler(schId, evtId);
			if(c!=null && c.getCount()>0){
				c.close();
				c = null;
				// Delegates so that the update uses the same event-and-id condition as a direct
				// updateFavoris call.
				success = this.updateFavoris(schId, evtId, value);
			} else {
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_SCHED_ID, schId);
				initialValues.put(KEY_SCHED_EVT_ID, evtId);
				initialValues.put(KEY_SCHED_FAV, value);
				// The new row carries only the id, event and flag; its note, rating and checked
				// columns are left to the table's defaults.
				success = this.db.insert(DATABASE_TABLE, null, initialValues)!=0;
			}
		}catch(Exception e){

		}
		return success;	
	}
	
	/**
	 * Returns true only when at least one row matched. It never inserts, so an unknown (schId,
	 * evtId) pair returns false.
	 */
	public boolean updateFavoris(int schId,int evtId, int value){
		boolean success = false;
		try{
			ContentValues args = new ContentValues();
			args.put(KEY_SCHED_FAV, value);
			success = this.db.update(DATABASE_TABLE, args, KEY_SCHED_EVT_ID + "=" + evtId +" AND "+ KEY_SCHED_ID + "=" + schId, null)>0;
		}catch(Exception e){

		}
		return success;	
	}
		
	/**
	 * Stores the rating in sch_rating and forces sch_fav to 1 in both branches. For example,
	 * addNote(12, 3, 4) with no existing row inserts sch_id 12, evt_id 3, sch_fav 1, sch_rating 4.
	 */
	public boolean addNote(int schId, int evtId, int note){
		boolean success = false;
		try{
			Cursor c = this.getScheduler(schId, evtId);
			if(c!=null && c.getCount()>0){
				c.close();
				c = null;
				
				ContentValues args = new ContentValues();
				args.put(KEY_SCHED_FAV, 1);
				args.put(KEY_SCHED_RATING, note);
				success = this.db.update(DATABASE_TABLE, args, KEY_SCHED_EVT_ID + "=" + evtId +" AND "+ KEY_SCHED_ID + "=" + schId, null)>0;
				
			} else {
				c.close();
				c = null;
				
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_SCHED_ID, schId);
				initialValues.put(KEY_SCHED_EVT_ID, evtId);
				initialValues.put(KEY_SCHED_FAV, 1);
				initialValues.put(KEY_SCHED_RATING, note);
				success = this.db.insert(DATABASE_TABLE, null, initialValues) != 0;
			}
		}catch(Exception e){
					}
		return success;	
	}

	/**
	 * Same upsert as addNote, but it writes the text note into sch_note_m.
	 */
	public boolean addCommentaire(int schId, int evtId, String com){
		boolean success = false;
		try{
			Cursor c = this.getScheduler(schId, evtId);
			if(c!=null && c.getCount()>0){
				
				c.close();
				c = null;
				ContentValues args = new ContentValues();
				args.put(KEY_SCHED_FAV, 1);
				args.put(KEY_SCHED_NOTE_M, com);
				success = this.db.update(DATABASE_TABLE, args, KEY_SCHED_EVT_ID + "=" + evtId +" AND "+ KEY_SCHED_ID + "=" + schId, null)>0;
			} else{
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_SCHED_ID, schId);
				initialValues.put(KEY_SCHED_EVT_ID, evtId);
				initialValues.put(KEY_SCHED_FAV, 1);
				initialValues.put(KEY_SCHED_NOTE_M, com);
				success = this.db.insert(DATABASE_TABLE, null, initialValues) !=0;
			}
		}catch(Exception e){
					}
		return success;	
	}	
	
    /**
     * Same upsert, storing the given string in sch_note_a.
     */
    public boolean addAudioCommentaire(int schId,int evtId, String com) {
		boolean success = false;
		try{
			Cursor c = this.getScheduler(schId, evtId);
			if(c!=null && c.getCount()>0){
				c.close();
				c = null;
				ContentValues args = new ContentValues();
				args.put(KEY_SCHED_FAV, 1);
				args.put(KEY_SCHED_NOTE_A, com);
				success = this.db.update(DATABASE_TABLE, args, KEY_SCHED_EVT_ID + "=" + evtId +" AND "+ KEY_SCHED_ID + "=" + schId, null)>0;
			} else{
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_SCHED_ID, schId);
				initialValues.put(KEY_SCHED_EVT_ID, evtId);
				initialValues.put(KEY_SCHED_FAV, 1);
				initialValues.put(KEY_SCHED_NOTE_A, com);
				success = this.db.insert(DATABASE_TABLE, null, initialValues) !=0;
			}
		}catch(Exception e){
					}
		return success;	
    }
	
    /**
     * Writes sch_checked and still sets sch_fav to 1, even when checked is 0.
     */
    public boolean addChecked(int schId,int evtId,int checked) {
		boolean success = false;
		try{
			Cursor c = this.getScheduler(schId, evtId);
			if(c!=null && c.getCount()>0){
				c.close();
				c = null;
				ContentValues args = new ContentValues();
				args.put(KEY_SCHED_FAV, 1);
				args.put(KEY_SCHED_CHECKED, checked);
				success = this.db.update(DATABASE_TABLE, args, KEY_SCHED_EVT_ID + "=" + evtId +" AND "+ KEY_SCHED_ID + "=" + schId, null)>0;
			} else{
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_SCHED_ID, schId);
				initialValues.put(KEY_SCHED_EVT_ID, evtId);
				initialValues.put(KEY_SCHED_FAV, 1);
				initialValues.put(KEY_SCHED_CHECKED, checked);
				success = this.db.insert(DATABASE_TABLE, null, initialValues) !=0;
			}
		}catch(Exception e){
					}
		return success;	
    }

    /**
     * Removes every row of the event, including favourites and notes, and returns false when no
     * row matched.
     */
    public boolean deleteAllSched(int evtId){
    	boolean success = false;
		try {
			success = this.db.delete(DATABASE_TABLE, KEY_SCHED_EVT_ID + "=" + evtId, null)>0;
		} catch (Exception e) {
		}
		return success;
    }
    
    /**
     * The event id comes first here, unlike in the add methods. It nulls both notes and the rating
     * but keeps sch_fav and sch_checked, so the item stays a favourite.
     */
    public boolean deleteNotesOne(int evtId,int schId){
    	boolean success = false;
		try {
			ContentValues values = new ContentValues();
			values.putNull(KEY_SCHED_NOTE_A);
			values.putNull(KEY_SCHED_NOTE_M);
			values.putNull(KEY_SCHED_RATING);
			success = this.db.update(DATABASE_TABLE, values, KEY_SCHED_EVT_ID + "=" + evtId+" AND "+ KEY_SCHED_ID + "=" + schId, null) > 0;
		} catch (Exception e) {
		}
		return success;
    }
    
    public int getNbFavorites(int evtId){
    	int nb = 0;
    	try{
	    	// Joins with t_schedulers on sch_id, so a favourite is counted only if its item also
	    	// appears there. A sch_id listed twice in t_schedulers counts twice.
	    	String sql = "Select Count(mv."+KEY_SCHED_ID+") FROM "+DATABASE_TABLE+" mv, t_"+DATABASE_TABLE+" s WHERE mv."+KEY_SCHED_ID+" = s."+KEY_SCHED_ID;
	        sql += " AND mv."+KEY_SCHED_EVT_ID+" = "+evtId+" AND mv."+KEY_SCHED_FAV+" = 1;";
	        Cursor c = this.db.rawQuery(sql, null);
			if(c!=null && c.getCount()>0){
				c.moveToFirst();        
				nb = c.getInt(0);
				c.deactivate();
				c.close();		
			}
    	} catch (Exception e) {
    		// Any SQL error reports zero favourites.
    		nb = 0;
    	}
    	return nb;
    }
    
    /**
     * Returns every sch_id of the event, whatever its sch_fav value, each followed by '|'. For
     * example, ids 5 and 9 give "5|9|", and an event with no rows gives "".
     */
    public String getIdStatsFavotires(int evtId){
        String ids = "";
        try{
            String sql = "Select " + KEY_SCHED_ID +
                  " FROM "+DATABASE_TABLE+" WHERE "+KEY_SCHED_EVT_ID+" =" + evtId+"; ";
            Cursor c = this.db.rawQuery(sql, null);
            if(c!=null && c.getCount()>0){
                c.moveToFirst();
                while(!c.isAfterLast()){
                    ids+=c.getInt(0) + "|";
                    c.moveToNext();
                }
                c.deactivate();
                c.close();
            }
 
        }catch(Exception e){   
            // If reading fails partway, the ids collected so far are discarded.
            ids = "";
        }
        return ids;
    }

}

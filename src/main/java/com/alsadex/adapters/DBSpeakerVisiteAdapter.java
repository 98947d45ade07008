/*
 * Keeps per-speaker annotations for an event in the speakers table, keyed by spk_id together with
 * evt_id: a favourite flag, a written note, an audio note, a rating and a checked flag. Each add
 * method looks up the (evt_id, spk_id) row through the private two-argument getSpeaker, closes
 * that cursor, then updates the row or inserts one. All add methods except addFavoris also set
 * spk_fav to 1. Query methods hand open cursors, or null after an exception, to the caller. Write
 * methods return false and counts return 0 when anything throws.
 */
package com.alsadex.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBSpeakerVisiteAdapter extends DBAdapter {

	public static final String TABLE_NAME = "speakers";
	public static final String KEY_EXHIB_ID = "spk_id";
	public static final String KEY_EXHIB_EVT_ID = "evt_id";
	public static final String KEY_EXHIB_FAV = "spk_fav";
	public static final String KEY_EXHIB_NOTE_M = "spk_note_m";
	public static final String KEY_EXHIB_NOTE_A = "spk_note_a";
	public static final String KEY_EXHIB_RATING = "spk_rating";
	public static final String KEY_EXHIB_CHECKED = "spk_checked";	
	public static final String KEY_ROW_ID = "_id";

	/**
	 * The column order mirrors the scheduler table's, so position 6 holds spk_fav and position 7
	 * holds spk_checked.
	 */
	public static final String[] SELECT_ALL = { KEY_ROW_ID, KEY_EXHIB_ID,
			KEY_EXHIB_EVT_ID, KEY_EXHIB_NOTE_M, KEY_EXHIB_NOTE_A,
			KEY_EXHIB_RATING, KEY_EXHIB_FAV, KEY_EXHIB_CHECKED };
	
	public DBSpeakerVisiteAdapter(SQLiteDatabase db) {
		super(db);
	}

    /**
     * Deletes every speaker row of the event, and returns true only if at least one row was
     * removed.
     */
    public boolean deleteAll(int evtId){
    	boolean success = false;
		try {
			success = this.db.delete(TABLE_NAME, KEY_EXHIB_EVT_ID + "=" + evtId, null)>0;
		} catch (Exception e) {
			
		}
		return success;
    }
    
	/**
	 * Matches spk_id in any event, so one speaker can yield a row per event.
	 */
	public Cursor getSpeaker(int exhId) {
		Cursor c = null;
		try {
			c = this.db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_ID + "="
					+ exhId, null, null, null, null);
		} catch (Exception e) {

		}
		return c;
	}

	/**
	 * The event id is bound first because its placeholder comes first in the selection.
	 */
	private Cursor getSpeaker(int exhId, int evtId) {
		Cursor c = null;
		try {
			c = this.db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_EVT_ID + "=? AND " + KEY_EXHIB_ID
					+ "=?", new String[] { String.valueOf(evtId), String.valueOf(exhId) }, null, null, null);
		} catch (Exception e) {

		}
		return c;
	}

	/**
	 * Upsert keyed on spk_id within the event: the event's row is updated if it exists,
	 * otherwise a row is inserted.
	 */
	public boolean addFavoris(int exhId, int evtId, int value) {

		boolean success = false;
		try {
			Cursor c = this.getSpeaker(exhId, evtId);
			if (c != null && c.getCount() > 0) {
				c.close();
				c = null;
				// An existing row only has its flag rewritten, so notes and rating survive an
				// unflag with value 0.
				success = this.updateFavoris(exhId, evtId, value);
			} else {
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_EXHIB_ID, exhId);
				initialValues.put(KEY_EXHIB_EVT_ID, evtId);
				initialValues.put(KEY_EXHIB_FAV, value);
				success = this.db.insert(TABLE_NAME, null, initialValues) != 0;
			}
		} catch (Exception e) {

		}
		return success;
	}

	/**
	 * Updates an existing row only and never inserts. It returns false when no row matches the
	 * pair.
	 */
	public boolean updateFavoris(int exhId, int evtId, int value) {
		boolean success = false;
		try {
			ContentValues args = new ContentValues();
			args.put(KEY_EXHIB_FAV, value);
			success = this.db.update(TABLE_NAME, args, KEY_EXHIB_EVT_ID + "="
					+ evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0;
		} catch (Exception e) {

		}
		return success;
	}

	/**
	 * Both branches set spk_fav to 1 alongside the rating. For example, addNote(7, 2, 5) on an
	 * empty table inserts spk_id 7, evt_id 2, spk_fav 1, spk_rating 5.
	 */
	public boolean addNote(int exhId, int evtId, int note) {
		boolean success = false;
		try {
			Cursor c = this.getSpeaker(exhId, evtId);
			if (c != null && c.getCount() > 0) {
				c.close();
				c = null;

				ContentValues args = new ContentValues();
				args.put(KEY_EXHIB_FAV, 1);
				args.put(KEY_EXHIB_RATING, note);
				success = this.db.update(TABLE_NAME, args, KEY_EXHIB_EVT_ID
						+ "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId,
						null) > 0;
			} else {
				c.close();
				c = null;

				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_EXHIB_ID, exhId);
				initialValues.put(KEY_EXHIB_EVT_ID, evtId);
				initialValues.put(KEY_EXHIB_FAV, 1);
				initialValues.put(KEY_EXHIB_RATING, note);

				success = this.db.insert(TABLE_NAME, null, initialValues) != 0;
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Same upsert as addNote, with the text going to spk_note_m.
	 */
	public boolean addCommentaire(int exhId, int evtId, String com) {
		boolean success = false;
		try {
			Cursor c = this.getSpeaker(exhId, evtId);
			if (c != null && c.getCount() > 0) {

				c.close();
				c = null;
				ContentValues args = new ContentValues();
				args.put(KEY_EXHIB_FAV, 1);
				args.put(KEY_EXHIB_NOTE_M, com);
				success = this.db.update(TABLE_NAME, args, KEY_EXHIB_EVT_ID
						+ "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId,
						null) > 0;
			} else {
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_EXHIB_ID, exhId);
				initialValues.put(KEY_EXHIB_EVT_ID, evtId);
				initialValues.put(KEY_EXHIB_FAV, 1);
				initialValues.put(KEY_EXHIB_NOTE_M, com);
				success = this.db.insert(TABLE_NAME, null, initialValues) != 0;
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Same upsert, with the given string stored in spk_note_a.
	 */
	public boolean addAudioCommentaire(int exhId, int evtId, String com) {
		boolean success = false;
		try {
			Cursor c = this.getSpeaker(exhId, evtId);
			if (c != null && c.getCount() > 0) {
				c.close();
				c = null;
				ContentValues args = new ContentValues();
				args.put(KEY_EXHIB_FAV, 1);
				args.put(KEY_EXHIB_NOTE_A, com);
				success = this.db.update(TABLE_NAME, args, KEY_EXHIB_EVT_ID
						+ "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId,
						null) > 0;
			} else {
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_EXHIB_ID, exhId);
				initialValues.put(KEY_EXHIB_EVT_ID, evtId);
				initialValues.put(KEY_EXHIB_FAV, 1);
				initialValues.put(KEY_EXHIB_NOTE_A, com);
				success = this.db.insert(TABLE_NAME, null, initialValues) != 0;
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Writes spk_checked and forces spk_fav to 1 even when checked is 0.
	 */
	public boolean addChecked(int exhId, int evtId, int checked) {
		boolean success = false;
		try {
			Cursor c = this.getSpeaker(exhId, evtId);
			if (c != null && c.getCount() > 0) {
				c.close();
				c = null;
				ContentValues args = new ContentValues();
				args.put(KEY_EXHIB_FAV, 1);
				args.put(KEY_EXHIB_CHECKED, checked);
				success = this.db.update(TABLE_NAME, args, KEY_EXHIB_EVT_ID
						+ "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId,
						null) > 0;
			} else {
				c.close();
				c = null;
				ContentValues initialValues = new ContentValues();
				initialValues.put(KEY_EXHIB_ID, exhId);
				initialValues.put(KEY_EXHIB_EVT_ID, evtId);
				initialValues.put(KEY_EXHIB_FAV, 1);
				initialValues.put(KEY_EXHIB_CHECKED, checked);
				success = this.db.insert(TABLE_NAME, null, initialValues) != 0;
			}
		} catch (Exception e) {
		}
		return success;
	}
	
    /**
     * The event id comes first, unlike in the add methods. Only the two notes and the rating
     * become null, so the favourite and checked flags stay.
     */
    public boolean deleteNotesOne(int evtId,int exhId){
    	boolean success = false;
		try {
			ContentValues values = new ContentValues();
			values.putNull(KEY_EXHIB_NOTE_A);
			values.putNull(KEY_EXHIB_NOTE_M);
			values.putNull(KEY_EXHIB_RATING);
			success = this.db.update(TABLE_NAME, values, KEY_EXHIB_EVT_ID + "=" + evtId+" AND "+ KEY_EXHIB_ID + "=" + exhId, null) > 0;
		} catch (Exception e) {
		}
		return success;
    }    
    
    public int getNbFavorites(int evtId){
    	int nb = 0;
    	try{
	    	// Counts favourite rows whose spk_id also appears in t_speakers. Duplicate ids in that
	    	// table inflate the count.
	    	String sql = "Select Count(mv."+KEY_EXHIB_ID+") FROM "+TABLE_NAME+" mv, t_"+TABLE_NAME+" s WHERE mv."+KEY_EXHIB_ID+" = s."+KEY_EXHIB_ID;
	        sql += " AND mv."+KEY_EXHIB_EVT_ID+" = "+evtId+" AND " + KEY_EXHIB_FAV + " = 1;";
	        Cursor c = this.db.rawQuery(sql, null);
			if(c!=null && c.getCount()>0){
				c.moveToFirst();        
				nb = c.getInt(0);
				c.deactivate();
				c.close();		
			}
    	} catch (Exception e) {
    		nb = 0;
    	}
    	return nb;
    }
    
	/**
	 * Returns all speaker rows of the event, favourite or not.
	 */
	public Cursor getAllSpeakers(int evtId) {
		Cursor c = null;
		try {
			c = this.db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_EVT_ID + "=" + evtId, null, null, null, null);
		} catch (Exception e) {

		}

		return c;
	}
	
	/**
	 * Restricts the event's rows to those whose spk_fav is exactly 1.
	 */
	public Cursor getAllFavoriteSpeakers(int evtId) {
		Cursor c = null;
		try {
			c = this.db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_EVT_ID + "=" + evtId + " and "+KEY_EXHIB_FAV+"=1", null, null, null, null);
		} catch (Exception e) {

		}

		return c;
	}

	/**
	 * Value 1 finds the speaker's favourite rows and 0 finds rows explicitly unflagged, in any
	 * event.
	 */
	public Cursor getFavoriteSpeaker(int id, int value) {
		Cursor c = null;
		try {
			c = this.db.query(TABLE_NAME, SELECT_ALL,
					KEY_EXHIB_ID + "=" + id + " and " + KEY_EXHIB_FAV + "="
							+ value, null, null, null, null);
		} catch (Exception e) {

		}
		return c;
	}
	
	/**
	 * Lists every spk_id of the event regardless of the favourite flag, each ending in '|'. For
	 * example, ids 3 and 8 give "3|8|", and an error or no rows gives "".
	 */
	public String getIdStatsFavotires(int evtId){
        String ids = "";
        try{
            String sql = "Select " + KEY_EXHIB_ID +
                  " FROM "+TABLE_NAME+" WHERE "+KEY_EXHIB_EVT_ID+" =" + evtId+"; ";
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
            ids = "";
        }
        return ids;
    }	
}

/*
 * Stores per-event exhibitor annotations (favourite flag, rating, text note, audio note, checked
 * flag) in the exhibitors table and reads them back. Each annotation writer is an upsert: it first
 * looks for a row matching both exhibitor id and event id through the private two-argument
 * getExhibitor, then either updates that row or inserts a new one. Every writer except addFavoris
 * and updateFavoris also forces the favourite flag to 1, so any annotated exhibitor counts as a
 * favourite. The read methods return open cursors that the caller must close. The count and
 * id-list helpers close their own cursors.
 */
package com.alsadex.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.library.goomeo.app.GoomeoApp;

public class DBExhibitorAdapter extends DBAdapter
{
    public static final String TAG = GoomeoApp.getApplicationName() + "." + "DBExhibitorAdapter";

    public static final String DATABASE_TABLE = "exhibitors";

    public static final String KEY_ROW_ID = "_id";
    public static final int NUM_ROW_ID = 0;
    public static final String KEY_EXHIB_ID = "exh_id";
    public static final int NUM_EXHIB_ID = 1;
    public static final String KEY_EXHIB_EVT_ID = "evt_id";
    public static final int NUM_EXHIB_EVT_ID = 2;
    public static final String KEY_EXHIB_NOTE_M = "exh_note_m";
    public static final int NUM_EXHIB_NOTE_M = 3;
    public static final String KEY_EXHIB_NOTE_A = "exh_note_a";
    public static final int NUM_EXHIB_NOTE_A = 4;
    public static final String KEY_EXHIB_RATING = "exh_rating";
    public static final int NUM_EXHIB_RATING = 5;
    public static final String KEY_EXHIB_CHECKED = "exh_checked";
    public static final int NUM_EXHIB_CHECKED = 7;
    public static final String KEY_EXHIB_FAV = "exh_fav";
    public static final int NUM_EXHIB_FAV = 6;
    

    /**
     * This projection is shared by every query in this class. The NUM_ constants give each
     * column's position in this order.
     */
    public static final String SELECT_ALL[] = new String[] {
        KEY_ROW_ID, KEY_EXHIB_ID, KEY_EXHIB_EVT_ID, KEY_EXHIB_NOTE_M, KEY_EXHIB_NOTE_A, KEY_EXHIB_RATING, KEY_EXHIB_FAV, KEY_EXHIB_CHECKED
    };
    
    /**
     * Every query below runs on the db handed to DBAdapter here, so it must be open for as long as
     * this adapter is used.
     */
    public DBExhibitorAdapter(SQLiteDatabase db) {
        super(db);
    }
    
    /**
     * Returns every row stored for one event, with columns in SELECT_ALL order.
     */
    public Cursor getAllExhibitors(int evtId) {
        
        Cursor result = db.query(DATABASE_TABLE, SELECT_ALL, KEY_EXHIB_EVT_ID + "=" + evtId, null, null, null, null);
        return result;
    }
    
    public Cursor getAllFavoriteExhibitors(int evtId) {

        // A row counts as a favourite only when exh_fav is exactly 1. Rows holding other values
        // are excluded.
        Cursor result = db.query(DATABASE_TABLE, SELECT_ALL, KEY_EXHIB_EVT_ID + "=" + evtId + " and " + KEY_EXHIB_FAV + "=1", null, null, null, null);
        return result;
    }
    

    /**
     * Filters on exhibitor id alone, so an exhibitor stored under several events yields one row
     * per event.
     */
    public Cursor getExhibitor(int exhId) {
        
        Cursor result = db.query(DATABASE_TABLE, SELECT_ALL, KEY_EXHIB_ID + "=" + exhId, null, null, null, null);
        return result;
    }

    /**
     * Uses bound arguments. The upsert methods call this only for the existence check and close
     * the cursor straight away.
     */
    private Cursor getExhibitor(int exhId, int evtId) {
        return db.query(DATABASE_TABLE, SELECT_ALL, KEY_EXHIB_EVT_ID + "=? AND " + KEY_EXHIB_ID + "=?",
                new String[] { String.valueOf(evtId), String.valueOf(exhId) }, null, null, null);
    }

    /**
     * Matches exhibitor id and flag value across all events. For example, isFavori 0 finds that
     * exhibitor's rows marked not favourite.
     */
    public Cursor getFavoriteExhibitor(int exhId, int isFavori) {
        Cursor result = db.query(DATABASE_TABLE, SELECT_ALL, KEY_EXHIB_ID + "=" + exhId + " and " + KEY_EXHIB_FAV + "=" + isFavori, null, null, null, null);
        return result;
    }
    

    /**
     * This is an upsert. If a row already has this exhibitor id under this event, only the favourite flag is
     * updated. Otherwise a new row is inserted with just the ids and the flag, so the note, rating
     * and checked columns start empty.
     */
    public boolean addFavoris(int exhId, int evtId, int isFavori) {

        // The catch block is empty, so any exception thrown by the query, update or insert leaves
        // the result false.
        boolean resInsert = false;
        try {
            Cursor curExh = getExhibitor(exhId, evtId);
            // The existence check matches on both exhibitor id and event id, the same filter
            // the update that follows uses.
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();

                // The result is whatever updateFavoris reports, which is true when at least one
                // row matched.
                resInsert = updateFavoris(exhId,evtId,isFavori);
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, isFavori);

                // Only the ids and the flag are written. The note, rating and checked columns stay
                // NULL until another writer fills them.
                if (db.insert(DATABASE_TABLE, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;

    }

    /**
     * Writes only exh_fav and never creates a row. For a pair with no row it returns false, which
     * is why addFavoris checks for the row first.
     */
    public boolean updateFavoris(int exhId, int evtId, int isFavori) {

        boolean resUpdate = false;
        try {
            ContentValues favoris = new ContentValues();
            favoris.put(KEY_EXHIB_FAV, isFavori);

            int nbUpd = db.update(DATABASE_TABLE, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null);
            if (nbUpd > 0) resUpdate = true;
        } catch (Exception e) {
        }
        return resUpdate;
    }


    /**
     * This follows the same upsert shape as addFavoris. For example, addNote(12, 3, 4) with no row
     * for exhibitor 12 in event 3 inserts exh_id 12, evt_id 3, exh_fav 1 and exh_rating 4.
     */
    public boolean addNote(int exhId, int evtId, int note) {

        boolean resInsert = false;
        try {
            Cursor curExh = getExhibitor(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                // Rating an exhibitor also marks it as a favourite, so it then appears in
                // getAllFavoriteExhibitors and getNbFavorites.
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_RATING, note);

                if (db.update(DATABASE_TABLE, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_RATING, note);

                if (db.insert(DATABASE_TABLE, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }

    /**
     * Stores the text in exh_note_m and forces the favourite flag to 1, in both the update branch
     * and the insert branch.
     */
    public boolean addCommentaire(int exhId, int evtId, String com) {

        boolean resInsert = false;
        try {
            Cursor curExh = getExhibitor(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_NOTE_M, com);

                if (db.update(DATABASE_TABLE, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_NOTE_M, com);

                if (db.insert(DATABASE_TABLE, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }

    /**
     * Stores the given string in exh_note_a and forces the favourite flag to 1.
     */
    public boolean addAudioCommentaire(int exhId, int evtId, String audioComm) {

        boolean resInsert = false;
        try {
            Cursor curExh = getExhibitor(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_NOTE_A, audioComm);

                if (db.update(DATABASE_TABLE, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_NOTE_A, audioComm);

                if (db.insert(DATABASE_TABLE, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }

    /**
     * Stores checked in exh_checked. The favourite flag is set to 1 whatever value checked holds,
     * so even addChecked(id, evt, 0) marks the exhibitor as a favourite.
     */
    public boolean addChecked(int exhId, int evtId, int checked) {

        boolean resInsert = false;
        try {
            Cursor curExh = getExhibitor(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_CHECKED, checked);

                if (db.update(DATABASE_TABLE, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_CHECKED, checked);

                if (db.insert(DATABASE_TABLE, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }


    /**
     * Removes every row for the event. A false result also covers the case where nothing matched,
     * so false does not always mean an error occurred.
     */
    public boolean deleteAllExhib(int evtId)
    {
        boolean result = false;
        try
        {
            int deleteRows = db.delete(DATABASE_TABLE, KEY_EXHIB_EVT_ID + "=" + evtId, null);
            if (deleteRows > 0) result = true;
            else result = false;
        }
        catch (Exception ex)
        {
            result = false;
        }
        return result;
    }

    /**
     * The event id comes first here, unlike in the add methods. The audio note, text note and
     * rating become NULL, while exh_fav and exh_checked are kept. The row itself stays, so it is
     * still counted as a favourite.
     */
    public boolean deleteNotesOne(int evtId, int exhId) {
        boolean result = false;
        try {
            ContentValues args = new ContentValues();
            args.putNull(KEY_EXHIB_NOTE_A);
            args.putNull(KEY_EXHIB_NOTE_M);
            args.putNull(KEY_EXHIB_RATING);

            int deleteRows = db.update(DATABASE_TABLE, args, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null);
            if (deleteRows > 0) result = true;
            else result = false;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }
    
    public int getNbFavorites(int evtId) {

        int nbFavorites = 0;

        try {
            // The inner join with t_exhibitors means a favourite whose id has no row there is not
            // counted, and an id matching several rows there is counted once per match.
            Cursor curExhib = db.rawQuery("Select Count(mv." + DBExhibitorAdapter.KEY_EXHIB_ID + ") FROM " + DBExhibitorAdapter.DATABASE_TABLE + " mv, t_exhibitors e WHERE mv." + DBExhibitorAdapter.KEY_EXHIB_ID + " = e.exh_id AND mv." + DBExhibitorAdapter.KEY_EXHIB_EVT_ID + " = " + evtId+" AND "+DBExhibitorAdapter.KEY_EXHIB_FAV +" = 1;", null);
            // A COUNT query without grouping returns exactly one row. The method returns 0 when an
            // exception occurs.
            if (curExhib != null && curExhib.getCount() > 0) {
                curExhib.moveToFirst();

                nbFavorites = curExhib.getInt(0);

                curExhib.deactivate();
                curExhib.close();
            }
        } catch (Exception e) {
            nbFavorites = 0;
        }

        return nbFavorites;

    }
    
    /**
     * Despite the name, this selects every row for the event, whatever its favourite flag. For
     * example, rows with ids 5 and 9 give "5|9|", with a trailing separator. It returns an empty
     * string when there are no rows or an error occurs.
     */
    public String getIdStatsFavotires(int evtId) {

        String result = "";
        try {
            Cursor curExhib = db.rawQuery("Select "+DBExhibitorAdapter.KEY_EXHIB_ID + " FROM " + DBExhibitorAdapter.DATABASE_TABLE + " WHERE "+DBExhibitorAdapter.KEY_EXHIB_EVT_ID+" ="+evtId+"; ", null);
            if (curExhib != null && curExhib.getCount() > 0) {
                curExhib.moveToFirst();
                while (!curExhib.isAfterLast()) {
                    // Reads column 0, the exh_id selected above, and appends it followed by a
                    // pipe.
                    result=result + curExhib.getInt(0)+"|";
                  curExhib.moveToNext();
                }
                curExhib.deactivate();
                curExhib.close();
            }
        } catch (Exception e) {}
        return result;

    }
    
}

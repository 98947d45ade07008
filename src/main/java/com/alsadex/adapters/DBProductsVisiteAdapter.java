/*
 * Keeps the same per-event annotations as the exhibitor adapter, but for rows of the products
 * table. The upsert writers use the private two-argument getProduct to decide between an update
 * and an insert. Every writer except addFavoris and updateFavoris sets the favourite flag to 1
 * alongside its own column. The cursor-returning reads leave closing to the caller, while the
 * count and id-list helpers close their own cursors.
 */
package com.alsadex.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBProductsVisiteAdapter extends DBAdapter
{
    public static final String TABLE_NAME = "products";

    public static final String KEY_ROW_ID = "_id";
    /**
     * The KEY_EXHIB_ constants name product columns (pdt_ prefix), apart from the shared _id and
     * evt_id.
     */
    public static final String KEY_EXHIB_ID = "pdt_id";
    public static final String KEY_EXHIB_EVT_ID = "evt_id";
    public static final String KEY_EXHIB_NOTE_M = "pdt_note_m";
    public static final String KEY_EXHIB_NOTE_A = "pdt_note_a";
    public static final String KEY_EXHIB_RATING = "pdt_rating";
    public static final String KEY_EXHIB_CHECKED = "pdt_checked";
    public static final String KEY_EXHIB_FAV = "pdt_fav";
    

    /**
     * Queries return columns in this order, so by position the favourite flag is column 6 and
     * checked is column 7.
     */
    public static final String SELECT_ALL[] = new String[] {
        KEY_ROW_ID, KEY_EXHIB_ID, KEY_EXHIB_EVT_ID, KEY_EXHIB_NOTE_M, KEY_EXHIB_NOTE_A, KEY_EXHIB_RATING, KEY_EXHIB_FAV, KEY_EXHIB_CHECKED
    };
    
    public DBProductsVisiteAdapter(SQLiteDatabase db) {
        super(db);
    }
    
    /**
     * Deletes every product row for the event. It returns false both when nothing matched and when
     * an exception was caught.
     */
    public boolean deleteAll(int evtId) {
        boolean result = false;

        try {
            int nbDeleted = db.delete(TABLE_NAME, KEY_EXHIB_EVT_ID + "=" + evtId, null);
            if (nbDeleted > 0) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * Filters on product id alone, across all events. It returns null if the query throws, so
     * callers must check for null before using the cursor.
     */
    public Cursor getProduct(int exhId) {
        
        Cursor result = null;
        try{
            result = db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_ID + "=" + exhId, null, null, null, null);
        }catch(Exception e){
        }
        return result;
    }
    
    /**
     * Bound-argument lookup on event id and product id, used only for the upsert existence checks.
     */
    private Cursor getProduct(int exhId, int evtId) {
        return db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_EVT_ID + "=? AND " + KEY_EXHIB_ID + "=?",
                new String[] { String.valueOf(evtId), String.valueOf(exhId) }, null, null, null);
    }

    /**
     * This is an upsert: the existence check matches on both the event id and the product id, the
     * same filter the update uses.
     */
    public boolean addFavoris(int exhId, int evtId, int isFavori) {

        // Returns the update result when the row exists, otherwise the insert result. It stays
        // false if anything throws.
        boolean resInsert = false;
        try {
            Cursor curExh = getProduct(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();

                resInsert = updateFavoris(exhId,evtId,isFavori);
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, isFavori);

                if (db.insert(TABLE_NAME, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;

    }

    /**
     * Updates only pdt_fav on the matching row. It returns false for a missing row because no
     * insert happens here.
     */
    public boolean updateFavoris(int exhId, int evtId, int isFavori) {

        boolean resUpdate = false;
        try {
            ContentValues favoris = new ContentValues();
            favoris.put(KEY_EXHIB_FAV, isFavori);

            int nbUpd = db.update(TABLE_NAME, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null);
            if (nbUpd > 0) resUpdate = true;
        } catch (Exception e) {
        }
        return resUpdate;
    }


    /**
     * Sets the rating and forces pdt_fav to 1. For example, addNote(7, 2, 5) on an empty table
     * inserts pdt_id 7, evt_id 2, pdt_fav 1 and pdt_rating 5.
     */
    public boolean addNote(int exhId, int evtId, int note) {

        boolean resInsert = false;
        try {
            Cursor curExh = getProduct(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_RATING, note);

                if (db.update(TABLE_NAME, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_RATING, note);

                if (db.insert(TABLE_NAME, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }

    /**
     * Saves the text note in pdt_note_m and marks the product as a favourite.
     */
    public boolean addCommentaire(int exhId, int evtId, String com) {

        boolean resInsert = false;
        try {
            Cursor curExh = getProduct(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_NOTE_M, com);

                if (db.update(TABLE_NAME, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_NOTE_M, com);

                if (db.insert(TABLE_NAME, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }

    /**
     * Saves the audio note string in pdt_note_a and marks the product as a favourite.
     */
    public boolean addAudioCommentaire(int exhId, int evtId, String audioComm) {

        boolean resInsert = false;
        try {
            Cursor curExh = getProduct(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_NOTE_A, audioComm);

                if (db.update(TABLE_NAME, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_NOTE_A, audioComm);

                if (db.insert(TABLE_NAME, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }

    /**
     * Stores checked and also sets pdt_fav to 1, even when checked is 0.
     */
    public boolean addChecked(int exhId, int evtId, int checked) {

        boolean resInsert = false;
        try {
            Cursor curExh = getProduct(exhId, evtId);
            if (curExh != null && curExh.getCount() > 0) {
                curExh.close();
                ContentValues favoris = new ContentValues();
                favoris.put(KEY_EXHIB_FAV, 1);
                favoris.put(KEY_EXHIB_CHECKED, checked);

                if (db.update(TABLE_NAME, favoris, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null) > 0) resInsert = true;
            } else {
                curExh.close();
                ContentValues req = new ContentValues();
                req.put(KEY_EXHIB_ID, exhId);
                req.put(KEY_EXHIB_EVT_ID, evtId);
                req.put(KEY_EXHIB_FAV, 1);
                req.put(KEY_EXHIB_CHECKED, checked);

                if (db.insert(TABLE_NAME, null, req) != 0) resInsert = true;
            }
        } catch (Exception e) {
        }
        return resInsert;
    }



    /**
     * The arguments are event then product. It clears both notes and the rating to NULL, keeping
     * the flags and the row, so the product still counts as a favourite.
     */
    public boolean deleteNotesOne(int evtId, int exhId) {
        boolean result = false;
        try {
            ContentValues args = new ContentValues();
            args.putNull(KEY_EXHIB_NOTE_A);
            args.putNull(KEY_EXHIB_NOTE_M);
            args.putNull(KEY_EXHIB_RATING);

            int deleteRows = db.update(TABLE_NAME, args, KEY_EXHIB_EVT_ID + "=" + evtId + " AND " + KEY_EXHIB_ID + "=" + exhId, null);
            if (deleteRows > 0) result = true;
            else result = false;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }
    
    public int getNbFavorites(int evtId) {

        int nbExhibitors = 0;

        try {
            // The join with t_products on pdt_id drops favourites that have no match there. This
            // gives 0 on an exception.
            Cursor curExhib = db.rawQuery("Select Count(mv." + DBProductsVisiteAdapter.KEY_EXHIB_ID + ") FROM " + DBProductsVisiteAdapter.TABLE_NAME + " mv, t_products p WHERE mv." + DBProductsVisiteAdapter.KEY_EXHIB_ID + " = p.pdt_id AND mv." + DBProductsVisiteAdapter.KEY_EXHIB_EVT_ID + " = " + evtId+" AND "+DBProductsVisiteAdapter.KEY_EXHIB_FAV +" = 1;", null);
            if (curExhib != null && curExhib.getCount() > 0) {
                curExhib.moveToFirst();

                nbExhibitors = curExhib.getInt(0);

                curExhib.deactivate();
                curExhib.close();
            }
        } catch (Exception e) {
            nbExhibitors = 0;
        }

        return nbExhibitors;

    }

    /**
     * Despite the name, this reads the products table, returning every row of the event.
     */
    public Cursor getAllSpeakers(int evtId) {
        
        Cursor result = db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_EVT_ID + "=" + evtId, null, null, null, null);
        return result;
    }


    public Cursor getAllFavoriteSpeakers(int evtId) {

        // A row is included only when pdt_fav equals 1.
        Cursor result = db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_EVT_ID + "=" + evtId + " and " + KEY_EXHIB_FAV + "=1", null, null, null, null);
        return result;
    }

    public Cursor getFavoriteSpeaker(int exhId, int isFavori) {
        // Filters by product id and flag value, with no event filter.
        Cursor result = db.query(TABLE_NAME, SELECT_ALL, KEY_EXHIB_ID + "=" + exhId + " and " + KEY_EXHIB_FAV + "=" + isFavori, null, null, null, null);
        return result;
    }
    
    /**
     * Lists every product id of the event, whatever its favourite flag, as "id|" pairs. For
     * example, ids 3 and 8 give "3|8|". It returns an empty string when there are no rows or on an
     * error.
     */
    public String getIdStatsFavotires(int evtId) {

        String result = "";
        try {
            Cursor curExhib = db.rawQuery("Select "+DBProductsVisiteAdapter.KEY_EXHIB_ID + " FROM " + DBProductsVisiteAdapter.TABLE_NAME + " WHERE "+DBProductsVisiteAdapter.KEY_EXHIB_EVT_ID+" ="+evtId+"; ", null);
            if (curExhib != null && curExhib.getCount() > 0) {
                curExhib.moveToFirst();
                while (!curExhib.isAfterLast()) {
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

/*
 * Persists Advert objects in the t_adverts table of the database held by DBAdapter, with each row
 * scoped by an event id and a module id. The write methods return a boolean and swallow
 * exceptions, so false covers both "no row affected" and an error. The read method rebuilds Advert
 * objects for one event and module pair.
 */
package com.alsadex.adapters;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.adverts.Advert;

import java.util.ArrayList;

public class DBAdvertAdapter extends DBAdapter {
    public static final String TABLE_NAME = "t_adverts";

    public static final String ROW_ID = "_id";
    public static final String ADV_ID = "adv_id";
    public static final String ADV_LOC = "adv_loc";
    public static final String ADV_TP = "adv_tp";
    public static final String ADV_TG = "adv_tg";
    public static final String ADV_IMG = "adv_img";
    public static final String ADV_DELAY = "adv_delay";
    /**
     * EVT_ID and MOD_ID are the two columns every query here filters on.
     */
    public static final String EVT_ID = "evt_id";
    public static final String MOD_ID = "mod_id";

    public DBAdvertAdapter(SQLiteDatabase ctx) {
        super(ctx);
    }

    /**
     * Returns true only if at least one row matched the event and module pair; no match or an
     * exception both give false.
     */
    public boolean deleteByModule(int evtId, int modId) {
        boolean result = false;

        try {
            if (db.delete(TABLE_NAME, EVT_ID+" = "+evtId+" AND "+MOD_ID+" = "+modId, null) > 0) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The event id comes from the argument, but the module id is read from the advert itself. _id
     * is left for SQLite to assign.
     */
    public boolean add(int evtId, Advert adv) {
        boolean result = false;

        try {
            ContentValues req = new ContentValues();
            req.put(ADV_ID, adv.getId());
            req.put(ADV_LOC, adv.getLoc());
            req.put(ADV_TP, adv.getTp());
            req.put(ADV_TG, adv.getTg());
            req.put(ADV_IMG, adv.getImg());
            req.put(ADV_DELAY, adv.getDelay());
            req.put(EVT_ID, evtId);
            req.put(MOD_ID, adv.getModule());
            // insert() renvoie -1 en cas d'echec
            if (db.insert(TABLE_NAME, null, req) != -1) {
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    /**
     * The result is never null: no rows or a failure gives an empty list.
     */
    public ArrayList<Advert> getAdvByMod(int evtId, int modId) {
        ArrayList<Advert> result = new ArrayList<Advert>();

        try {
            Cursor req = db.rawQuery("Select " + ADV_ID + ", " + ADV_LOC + ", " + ADV_TP + ", " + ADV_TG + ", " + ADV_IMG + ", " + ADV_DELAY + " FROM " + TABLE_NAME + " Where " + EVT_ID + " = " + evtId + " AND " + MOD_ID + " = " + modId + ";", null);
            if (req != null && req.getCount() > 0) {
                req.moveToFirst();
                while (!req.isAfterLast()) {
                    // The indexes 0 to 5 follow the column order of the SELECT above. The module
                    // id is taken from the argument, not from the row.
                    int id = req.getInt(0);
                    String loc = req.getString(1);
                    String tp = req.getString(2);
                    String tg = req.getString(3);
                    String img = req.getString(4);
                    int delay = req.getInt(5);
                    Advert adv = new Advert(id, loc, tp, tg, img, delay, modId);
                    result.add(adv);
                    req.moveToNext();
                }
                req.deactivate();
                req.close();
            }
        } catch (Exception e) {
            // Adverts read before the failure stay in the returned list.
            GoomeoApp.logException("Erreur thread Pub");
        }

        return result;
    }
}

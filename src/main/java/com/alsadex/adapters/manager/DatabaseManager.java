/*
 * Creates and hands out one SQLite database shared by the whole process. On first creation,
 * onCreate runs one CREATE TABLE per entry of TABLES. Each entry starts with the ID prefix, so
 * every table gets an autoincrement _id and an evt_id column. getDB lazily builds a single helper
 * on the application context and reopens the writable connection whenever it was closed. closeDb
 * closes it through the helper and clears the cached handle, so the next getDB reopens it. Both
 * static methods are synchronized on the class, so callers on different threads get the same
 * helper and handle.
 */
package com.alsadex.adapters.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alsadex.library.goomeo.app.GoomeoApp;

/**
 * Base de données unique de l'application : cache des modules (t_*, a_*) et données de la visite.
 */
public class DatabaseManager extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "goomeo.db";
	/**
	 * Passed to SQLiteOpenHelper; on an existing file the helper compares it with the stored
	 * version instead of calling onCreate again.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Spliced right after each table's opening parenthesis; its trailing comma and space let the
	 * table's own columns follow, e.g. "t_version (" + ID + "ver_module INTEGER, ver_num TEXT)"
	 * becomes "t_version (_id INTEGER PRIMARY KEY AUTOINCREMENT, evt_id INTEGER, ver_module
	 * INTEGER, ver_num TEXT)".
	 */
	private static final String ID = "_id INTEGER PRIMARY KEY AUTOINCREMENT, evt_id INTEGER, ";

	/**
	 * Each entry is a table name followed by its parenthesised column list, without the CREATE
	 * TABLE keywords or the semicolon, which onCreate adds.
	 */
	private static final String[] TABLES = {
		"t_exhibitors (" + ID + "exh_id INTEGER, exh_icon TEXT, exh_name TEXT, exh_vip INTEGER, cate_id TEXT, exh_xtra1 TEXT, exh_xtra2 TEXT, exh_xtra3 TEXT, exh_json TEXT)",
		"t_exhibitors_categories (" + ID + "cate_id INTEGER, cate_name TEXT, cate_pere INTEGER, cate_nb_elem INTEGER)",
		"a_exh_cate_subcate (" + ID + "cate_id INTEGER, cate_fils_id INTEGER)",
		"t_products (" + ID + "pdt_id INTEGER, pdt_icon TEXT, pdt_name TEXT, pdt_vip INTEGER, cate_id TEXT, pdt_xtra1 TEXT, pdt_xtra2 TEXT, pdt_xtra3 TEXT, pdt_json TEXT)",
		"t_products_categories (" + ID + "cate_id INTEGER, cate_name TEXT, cate_pere INTEGER)",
		"t_schedulers (" + ID + "sch_id INTEGER, sch_name TEXT, sch_date INTEGER, sch_place TEXT, sch_json TEXT, cate_id INTEGER, sch_pass TEXT, sch_feed INTEGER)",
		"t_schedulers_categories (" + ID + "cate_id INTEGER, cate_name TEXT, cate_pere INTEGER)",
		"t_speakers (" + ID + "spk_id INTEGER, spk_icon TEXT, spk_name TEXT, spk_vip INTEGER, spk_json TEXT, spk_details TEXT)",
		"t_maps (" + ID + "map_id INTEGER, map_json TEXT, map_pfjson TEXT, map_tilesjson TEXT, map_wallsjson TEXT, map_boothjson TEXT)",
		"t_booths (" + ID + "map_id INTEGER, bo_id INTEGER, bo_name TEXT, bo_points TEXT, bo_exhibs TEXT)",
		"a_exhib_booths (" + ID + "exh_id INTEGER, bo_id INTEGER)",
		"t_adverts (" + ID + "adv_id INTEGER, adv_loc TEXT, adv_tp TEXT, adv_tg TEXT, adv_img TEXT, adv_delay INTEGER, mod_id INTEGER)",
		"t_version (" + ID + "ver_module INTEGER, ver_num TEXT)",
		"exhibitors (" + ID + "exh_id INTEGER, exh_note_m TEXT, exh_note_a TEXT, exh_rating INTEGER, exh_checked INTEGER, exh_fav INTEGER)",
		"schedulers (" + ID + "sch_id INTEGER, sch_note_m TEXT, sch_note_a TEXT, sch_rating INTEGER, sch_checked INTEGER, sch_fav INTEGER)",
		"speakers (" + ID + "spk_id INTEGER, spk_note_m TEXT, spk_note_a TEXT, spk_rating INTEGER, spk_checked INTEGER, spk_fav INTEGER)",
		"products (" + ID + "pdt_id INTEGER, pdt_note_m TEXT, pdt_note_a TEXT, pdt_rating INTEGER, pdt_checked INTEGER, pdt_fav INTEGER)",
		"encounters (" + ID + "enc_name TEXT, enc_phone TEXT, enc_mail TEXT, enc_address TEXT, enc_badge TEXT, enc_site TEXT, enc_date INTEGER)"
	};

	/**
	 * Single helper and open handle shared by all callers; only read or replaced inside the
	 * synchronized static methods.
	 */
	private static DatabaseManager sHelper;
	private static SQLiteDatabase sDb;

	/**
	 * Private so that instances come only from getDB.
	 */
	private DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			// Statements run in array order, e.g. the t_version entry becomes "CREATE TABLE
			// t_version (...);".
			db.execSQL("CREATE TABLE " + table + ";");
		}
		GoomeoApp.logInformation("Base de données créée");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Base ouverte partagée, rouverte si elle a été fermée
	 */
	public static synchronized SQLiteDatabase getDB(Context context) {
		// Reopens when no handle exists yet or the cached one was closed, e.g. after closeDb;
		// otherwise the same open handle is returned to every caller.
		if (sDb == null || !sDb.isOpen()) {
			if (sHelper == null) {
				// The application context keeps the static helper from holding on to the caller's
				// activity.
				sHelper = new DatabaseManager(context.getApplicationContext());
			}
			sDb = sHelper.getWritableDatabase();
		}
		return sDb;
	}

	/**
	 * Ferme la base partagée
	 */
	public static synchronized void closeDb() {
		// sDb is cleared even when no helper exists, so the next getDB always takes the reopening
		// path.
		if (sHelper != null) {
			sHelper.close();
		}
		sDb = null;
	}
}

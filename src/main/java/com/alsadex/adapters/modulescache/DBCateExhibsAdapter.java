/*
 * Stores exhibitor categories per event in one table, and category-to-subcategory links in an
 * association table, through the database handle passed to the superclass as db. Each delete or
 * insert returns true only when a row was removed or added, and every method catches its
 * exceptions so they never reach the caller. getCategories reads the stored rows back as a
 * two-level tree: top-level categories keyed by id, each holding its children. It also adds a
 * pseudo-category 0 that counts the event's exhibitors.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.exhibitor.CategoryExhibitor;

import java.util.ArrayList;

public class DBCateExhibsAdapter extends DBAdapter{
	
	
	public static final String TABLE_ASSOS_NAME = "a_exh_cate_subcate";
	public static final String TABLE_NAME = "t_exhibitors_categories";

	public static final String ROW_ID = "_id";

	public static final String CATE_ID = "cate_id";
	public static final String EVT_ID = "evt_id";
	public static final String CATE_NAME = "cate_name";
	public static final String CATE_PERE = "cate_pere";
	public static final String CATE_NB = "cate_nb_elem";

	/**
	 * exist only needs to know whether a row matches, so it fetches this one column.
	 */
	public static final String[] SELECT_EXIST = {
				CATE_ID
		    };


	
	public DBCateExhibsAdapter(SQLiteDatabase db) {
		super(db);
		
	 }

	/**
	 * Returns false both when no row of the event matched and when the delete threw, so the two
	 * cases look the same to a caller.
	 */
	public boolean deleteAll(int evt_id) {
		boolean res = false;
		try {
			int count = db.delete(TABLE_NAME, EVT_ID+" = "+evt_id, null);
			if (count > 0) {
		       res = true;
			}
		} catch (Exception e) {
			GoomeoApp.logException("Erreur DB");
		}
		return res;
	}
	
	/**
	 * Clears categories of every event; unlike the event-scoped delete, a failure here is
	 * swallowed without being logged.
	 */
	public boolean deleteAll() {
		boolean res = false;
		try {
			int count = db.delete(TABLE_NAME, null, null);
			if (count > 0) {
		       res = true;
			}
		} catch (Exception e) {}
		return res;
	}
	
	public boolean deleteAllAssos(int evt_id) {
		boolean res = false;
		try {
			int count = db.delete(TABLE_ASSOS_NAME, EVT_ID+" = "+evt_id, null);
			if (count > 0) {
		       res = true;
			}
		} catch (Exception e) {
			GoomeoApp.logException("Erreur DB");
		}
		return res;
	}
	
	public boolean deleteAllAssos() {
		boolean res = false;
		try {
			int count = db.delete(TABLE_ASSOS_NAME, null, null);
			if (count > 0) {
		       res = true;
			}
		} catch (Exception e) {
			GoomeoApp.logException("Erreur DB");
		}
		return res;
	}

	/**
	 * True when at least one category row has this id within this event; any query exception
	 * leaves the result false.
	 */
	public boolean exist(int id, int evt_id) {
		boolean res = false;
		Cursor resultQuery = null;
		try {
			resultQuery = db.query(TABLE_NAME, SELECT_EXIST, CATE_ID+"="+id+
						" and "+EVT_ID+"="+evt_id, null, null, null, null);
			// The cursor is closed in every case, whether rows were found or not.
			if (resultQuery != null && resultQuery.getCount() > 0) { // so the category exists in table
				resultQuery.deactivate();
				resultQuery.close();
				res = true;
			}
		} catch (Exception e) {
		} finally {
			if (resultQuery != null) {
				resultQuery.close();
			}
		}
		
		return res;
	}
	
	/**
	 * Records cate_fils_id as a child of cate_id for the event; db.insert returns -1 on failure,
	 * which becomes false.
	 */
	public boolean addAssos(int evt_id, int cate_id, int cate_fils_id) {
		boolean res = false;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(CATE_ID, cate_id);
			contentValues.put(EVT_ID, evt_id);
			contentValues.put("cate_fils_id", cate_fils_id);
            long test = db.insert(TABLE_ASSOS_NAME, null, contentValues);
			if (test != -1) {
			   res = true;
		 	}
		} catch (Exception e) {}
		return res;
	}

	/**
	 * The parent id comes from getCateMere, and getCategories treats 0 there as a top-level
	 * category.
	 */
	public boolean add(int evt_id, CategoryExhibitor c) {
		boolean res = false;
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put(CATE_ID, c.getId());
			contentValues.put(EVT_ID, evt_id);
			contentValues.put(CATE_NAME, c.getName());
			contentValues.put(CATE_PERE, c.getCateMere());
			contentValues.put(CATE_NB, c.getNbElements());
            long test = db.insert(TABLE_NAME, null, contentValues);
			if (test != -1) {
			   res = true;
		 	}
		} catch (Exception e) {}
		return res;
	}
	
	public ArrayList<CategoryExhibitor> getCategories(int evt_id) {
		ArrayList<CategoryExhibitor> exhibCates = new ArrayList<CategoryExhibitor>();
		Cursor cursor;
        SparseArray<CategoryExhibitor> tabC;  
        try {
			// the UNION adds a pseudo-category with id 0 counting all exhibitors of the event
			String select = "SELECT c."+CATE_ID+", c."+CATE_NAME+", c."+CATE_NB+", c."+CATE_PERE+
					" FROM "+TABLE_NAME+" c WHERE c."+EVT_ID+" = "+evt_id+
					" GROUP BY c."+CATE_ID+
					" UNION SELECT 0 AS \"c."+CATE_ID+" \", \"all\" AS \"c."+CATE_NAME+
					"\", COUNT(DISTINCT e.exh_id) AS \"c."+CATE_NB+"\", 0 AS \"c."+CATE_PERE+
					"\" FROM t_exhibitors"+
					" e WHERE e.evt_id = "+evt_id+";";			
			cursor = db.rawQuery(select, null);
			tabC = new SparseArray<CategoryExhibitor>();
			ArrayList<CategoryExhibitor> pending = new ArrayList<CategoryExhibitor>();
            // The second part of the UNION has COUNT with no GROUP BY, so it always yields one row
            // and the count here is at least 1 when the query succeeds.
            if (cursor != null && cursor.getCount() > 0) {
            	cursor.moveToFirst();
            	while (!cursor.isAfterLast()) {
					int id = cursor.getInt(0);
					String nom = cursor.getString(1);
					if(id==0){
						// the pseudo-category name is a string resource key
						nom = GoomeoApp.getContext().getString(GoomeoApp.getContext().getResources().getIdentifier(nom, "string", GoomeoApp.getContext().getPackageName()));
					}
					int nbElements = cursor.getInt(2);
					int cateMere = cursor.getInt(3);
					// The pseudo-category also has parent 0, so it always lands among the
					// top-level entries.
					if (cateMere == 0) {
						CategoryExhibitor cate = new CategoryExhibitor(id, nom);
						cate.setNbElements(nbElements);
						tabC.put(cate.getId(), cate);
					} else {
						CategoryExhibitor cf = new CategoryExhibitor(id, nom);
						cf.setCateMere(cateMere);
						cf.setNbElements(nbElements);
						// A child whose parent row has not been read yet finds no entry here and
						// is kept aside, then attached once all rows have been read.
						CategoryExhibitor cm = tabC.get(cateMere);
						if (cm != null) {
							cm.addSubCategorie(cf);
							// Puts the same object back under its own key, so the map is
							// unchanged.
							tabC.put(cm.getId(), cm);
						} else {
							pending.add(cf);
						}
					}                
                    cursor.moveToNext();
                }
                // Only top-level categories are in tabC, so a pending child whose parent is
                // missing or is itself a child is dropped, along with any grandchildren.
                for (CategoryExhibitor cf : pending) {
                	CategoryExhibitor cm = tabC.get(cf.getCateMere());
                	if (cm != null) {
                		cm.addSubCategorie(cf);
                	}
                }
                // SparseArray keeps keys in ascending order, so the list is sorted by id. Example:
                // rows (5,A,3,0), (7,B,1,5) and (0,all,10,0) give [all, A], with B under A.
                for (int i=0; i<tabC.size(); i++){
                	CategoryExhibitor currentCat = tabC.valueAt(i);
                	exhibCates.add(currentCat);
                }
                tabC.clear();
                cursor.deactivate();
                cursor.close();
            }            
		} catch (Exception e) {}
		// The list is only filled after all rows are read, so an exception before then returns it
		// empty.
		return exhibCates;
	}	
}

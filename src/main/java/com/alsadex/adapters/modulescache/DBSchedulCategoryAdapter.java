/*
 * Stores scheduler categories for each event and builds, for every local day that has schedules, a
 * `DateItem` holding its schedule count and its category tree. `getCategoriesDates` runs in two
 * passes: one query lists the days, then one query per day counts schedules for each category.
 * Schedules link to a category by direct `cate_id` equality. A parent category also counts
 * schedules of its direct children.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.scheduler.CategoryScheduler;
import com.alsadex.models.scheduler.DateItem;
import com.alsadex.modules.ModuleContainer;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Class use to acess and manage the categoty of the
 * schedulers
 */
public class DBSchedulCategoryAdapter extends DBAdapter{

	public static final String TABLE_NAME = "t_schedulers_categories";
	
	
	// Colonnes
	public static final String ROW_ID = "_id";
	public static final String EVT_ID = "evt_id";
	public static final String CATE_ID = "cate_id";
	public static final String CATE_NAME = "cate_name";
	/**
	 * A value above 0 is treated as a link to a parent category.
	 */
	public static final String CATE_PERE = "cate_pere";
	
	/*
	 * Constuctor
	 */
	public DBSchedulCategoryAdapter(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Returns true only when rows of this event were removed; an exception gives false.
	 */
	public boolean deleteAll(int idEns){
		try{
			if(db.delete(TABLE_NAME, EVT_ID + " = " + idEns, null) > 0){
				return true;
			}else{
				return false;
			}
		} catch(Exception e){
			return false;
		}
	}
	
	public boolean deleteAll(){
		// Unlike the overload above, any exception from delete reaches the caller.
		return db.delete(TABLE_NAME, null, null) > 0;
	}

	/**
	 * Add category
	 * @return
	 */
	public boolean add(int idEns,CategoryScheduler item){
		try{
			// `idEns` is written as the event id column, which `getCategoriesDates` later filters
			// on.
			ContentValues request = new ContentValues();
			request.put(CATE_ID, item.getId());
			request.put(CATE_NAME, item.getName());
			request.put(CATE_PERE, item.getIdPere());
			request.put(EVT_ID, idEns);
			
			// insert returns -1 when the row could not be written
			if(db.insert(TABLE_NAME, null, request) == -1){
				return false;
			}else{
				return true;
			}

		}catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Get the list category of each day
	 * @return list
	 */
	public ArrayList<DateItem> getCategoriesDates(int idEns){
		// This list is returned even after an exception, so it may hold only the days built so
		// far.
		ArrayList<DateItem> retour = new ArrayList<DateItem>();
		try{
			Cursor req = null;
			// Days are grouped by the device's local date, and the per-day query below matches
			// schedules by the same local date.
			req = db.rawQuery("Select Date(s.sch_date, 'unixepoch', 'localtime'), COUNT(DISTINCT s.sch_id), s.sch_date From t_schedulers s Where s.evt_id = "+ idEns +" " +
																																					 "GROUP BY Date(s.sch_date, 'unixepoch', 'localtime');", null);

			if (req != null && req.getCount() > 0) {
				req.moveToFirst();
				while (!req.isAfterLast()) {
				
					// This sets the JVM-wide default time zone to the event's zone, and it runs
					// again for every day row.
					TimeZone.setDefault(TimeZone.getTimeZone(ModuleContainer.getEvt().getTimeZone()));
					// Column 2 is the raw `sch_date` of one schedule in the group, read as text
					// and parsed as epoch seconds.
					long date = Long.parseLong(req.getString(2));
					int nbElems = req.getInt(1);
					
					DateItem date_item = new DateItem(date, nbElems);
					retour.add(date_item);

					req.moveToNext();
				}

				req.deactivate();
				req.close();
				
			} // if
			
			// Second pass: one category query for each day found above.
			for (int i=0;i < retour.size();i++){
				
				DateItem item = retour.get(i);
				// On cherche les categories non null
				req = null;
				// `ORDER BY cate_pere ASC` returns roots (0) before children. This matters because
				// the loop below can attach a child only to a parent already placed in the map.
				req = db.rawQuery("Select c.cate_id, c.cate_name, c.cate_pere, Date(s.sch_date, 'unixepoch'), Count(DISTINCT s.sch_id), s.sch_date From t_schedulers_categories c, t_schedulers s " +
						"Where (c.cate_id = s.cate_id " +
						"OR EXISTS (Select ss.sch_id FROM t_schedulers ss, t_schedulers_categories sc " +
								   "WHERE sc.cate_id = ss.cate_id " +
								   "AND sc.cate_pere > 0 " +
								   "AND sc.cate_pere = c.cate_id " +
								   "AND sc.cate_id != c.cate_id " +
								   "AND sc.evt_id = "+ idEns +" " +
								   "AND ss.evt_id = "+ idEns +" " +
								   "AND s.sch_id = ss.sch_id)) " +
						"AND Date(s.sch_date, 'unixepoch', 'localtime') = Date("+ item.getDateEpoch()+", 'unixepoch', 'localtime') " +
						"AND c.evt_id = "+ idEns +" " +
						"AND s.evt_id = "+ idEns +" " +
						"Group By c.cate_id, Date(s.sch_date, 'unixepoch', 'localtime') Order By c.cate_pere ASC;", null);
				
				if (req != null && req.getCount() > 0) {
					SparseArray<CategoryScheduler> cates = new SparseArray<CategoryScheduler>();
					
					req.moveToFirst();
					while (!req.isAfterLast()) {
						
						int id = req.getInt(0);
						String name = req.getString(1);
						int idPere = req.getInt(2);
						
						long date = Long.parseLong(req.getString(5));
						int nbElems = req.getInt(4);
						
						CategoryScheduler cate = new CategoryScheduler(id, name, date, nbElems);
						cate.setIdPere(idPere);
						
						// A child is attached to its parent when the parent is already in the map.
						// A child whose parent is missing for that day is kept at the top level.
						if(cate.getIdPere() > 0 && cates.get(cate.getIdPere()) != null){
							CategoryScheduler pere = cates.get(cate.getIdPere());
							pere.addSubCate(cate);
							cates.put(pere.getId(), pere);
						}else{
							cates.put(cate.getId(), cate);
						}
	
						req.moveToNext();
					} // while
					
					ArrayList<CategoryScheduler> aCates = new ArrayList<CategoryScheduler>();
					// Top-level categories come out in ascending `cate_id` order.
					for(int c=0; c < cates.size(); c++){
						aCates.add(cates.valueAt(c));
					}

					cates.clear();
					item.setCategories(aCates);
					// Removing and re-adding the same object at index i keeps the day order
					// unchanged.
					retour.remove(i);
					retour.add(i, item);
					
					req.deactivate();
					req.close();
				}
			}
			
			return retour;
		}catch(Exception e){
			// Any exception is logged, and the partial list is returned below.
			GoomeoApp.logException("Database fermée");
		}
		return retour;
	}

}

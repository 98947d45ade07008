/*
 * Stores product categories for each event in one SQLite table, using the `db` handle that
 * `DBAdapter` holds, and rebuilds them as a tree for display. The write methods and `exist` return
 * booleans and turn any exception into false. `getCategories` runs a single query that counts
 * distinct products per category, then adds one extra row with id 0 that counts all products of
 * the event. A product's `cate_id` column is matched as a comma-wrapped list, so a product holding
 * ",3,7," is counted under categories 3 and 7. The rows are then grouped into root categories with
 * their children attached.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.product.CategoryProduct;

import java.util.ArrayList;

/**
 * Class used to access and interact with the Database for the category table
 * Manage all the category
 */
public class DBProductsCategoriesAdapter extends DBAdapter{
	
	public static final String TABLE_NAME = "t_products_categories";
	
	// Colonnes
	public static final String ROW_ID = "_id";
	/**
	 * Every query and delete filters on this column, so rows of different events never mix.
	 */
	public static final String EVT_ID = "evt_id";
	public static final String CATE_ID = "cate_id";
	public static final String CATE_NAME = "cate_name";
	/**
	 * Holds the parent category id; `getCategories` treats 0 as a root category.
	 */
	public static final String CATE_PERE = "cate_pere";
	
	// EXIST
	public static final String[] SELECT_EXIST = {CATE_ID};
		
	/*
	 * Constuctor
	 */
	public DBProductsCategoriesAdapter(SQLiteDatabase ctx) {
		super(ctx);
	}
	
	/**
	 * Returns true only when at least one row of this event was removed, so false can mean either
	 * that no rows matched or that an exception was thrown.
	 */
	public boolean deleteAll(int evt_id){
		try{
			if(db.delete(TABLE_NAME, EVT_ID + " = " + evt_id, null) > 0){
				return true;
			}else{
				return false;
			}
		} catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Clears the table for every event, with the same meaning of true and false as the overload
	 * above.
	 */
	public boolean deleteAll(){
		try{
			if(db.delete(TABLE_NAME, null, null) > 0){
				return true;
			}else{
				return false;
			}
		} catch(Exception e){
			return false;
		}
	}
	
	/**
	 * Test if an object is present in the database
	 * @param cate_id
	 */
	public boolean exist(int cate_id, int evt_id){

		try{
			// Only `cate_id` is selected because the result depends only on whether a row exists
			// for both ids.
			Cursor reponse = db.query(TABLE_NAME, SELECT_EXIST, CATE_ID+"="+cate_id+" and "+EVT_ID+"="+evt_id, null, null, null, null);

			// The cursor is closed whether or not a row is found.
			if (reponse != null && reponse.getCount() > 0){
	        	reponse.deactivate();
	        	reponse.close();
	            return true;
	        }else{
	        	if (reponse != null) {
	        		reponse.close();
	        	}
	        	return false;
	        }
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean add(int evt_id, CategoryProduct item){

		try{
			// `getCateMere` is stored as the parent id that `getCategories` later reads back as
			// `cate_pere`.
			ContentValues request = new ContentValues();
			request.put(CATE_ID, item.getId());
			request.put(EVT_ID, evt_id);
			request.put(CATE_NAME, item.getName());
			request.put(CATE_PERE, item.getCateMere());
			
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
	 * Get the categories of an event 
	 * @param evt_id
	 * @return list
	 */
	public ArrayList<CategoryProduct> getCategories(int evt_id){
		
		try{
			Cursor reponse = null;
			// A category also counts products found only in its direct children: the EXISTS branch
			// finds rows b whose `cate_pere` is c and whose id appears in the product's list. For
			// example, a product with ",5," where 5 has parent 2 is counted under both 5 and 2.
			// `COUNT(DISTINCT)` keeps a product matching both ways from counting twice.
			reponse = db.rawQuery("SELECT c.cate_id, c.cate_name, COUNT(DISTINCT e.pdt_id), c.cate_pere " +
									"FROM t_products_categories c, t_products e " +
									"WHERE (e.cate_id " +
									"LIKE \"%,\"||c.cate_id||\",%\" " +
									"OR EXISTS (SELECT e2.pdt_id FROM t_products e2, t_products_categories b " +
											   "WHERE e2.cate_id " +
											   "LIKE \"%,\"||b.cate_id||\",%\" " +
											   "AND b.cate_pere > 0 " +
											   "AND b.cate_pere = c.cate_id " +
											   "AND b.cate_id != c.cate_id " +
											   "AND e.pdt_id = e2.pdt_id " +
											   "AND e2.evt_id = " + evt_id + " " +
											   "AND b.evt_id = " + evt_id + " )) " +
									"AND e.evt_id = " + evt_id + " " +
									"AND c.evt_id = " + evt_id + " " +
									"GROUP BY c.cate_id " +
									"UNION " +
									"SELECT 0 AS \"c.cate_id \", \"all\" AS \"c.cate_name\", COUNT(DISTINCT e.pdt_id), 0 AS \"c.cate_pere\" FROM t_products e " +
									"WHERE e.evt_id = " + evt_id + ";"
									, null);
			
			ArrayList<CategoryProduct> cates = new ArrayList<CategoryProduct>();
			SparseArray<CategoryProduct> cateParents = new SparseArray<CategoryProduct>();
			ArrayList<CategoryProduct> pending = new ArrayList<CategoryProduct>();
			
			if (reponse != null && reponse.getCount() > 0) {
				reponse.moveToFirst();
				while(!reponse.isAfterLast()){

					int id = reponse.getInt(0);
					String cateName = reponse.getString(1);
					
					// Only the synthetic row has id 0; its name "all" is used as a string resource
					// name and replaced by the localized text.
					if (id==0) {
						cateName = GoomeoApp.getContext().getString(
								GoomeoApp.getContext().getResources().getIdentifier(cateName, "string", GoomeoApp.getContext().getPackageName()));
					} // if
					
					int nbExhib = reponse.getInt(2);
					int catePere = reponse.getInt(3);
					
					// A category with cate_pere 0 is a root. A child whose parent row has not come
					// yet is kept aside, then attached once all rows have been read.
					if(catePere == 0){
						CategoryProduct cate = new CategoryProduct(id, cateName);
						cate.setNbElements(nbExhib);
						cateParents.put(cate.getId(), cate);
					}else{
						CategoryProduct subCate = new CategoryProduct(id, cateName);
						subCate.setCateMere(catePere);
						subCate.setNbElements(nbExhib);
						
						// A parent is found only if it is a root that has already been read.
						CategoryProduct cate = cateParents.get(catePere);
						if(cate != null){
							cate.addSubCategorie(subCate);
							cateParents.put(cate.getId(), cate);
						} else {
							pending.add(subCate);
						} // if
					} // if/else
					
					reponse.moveToNext();
				} // while
				// Pending children are attached only to roots; a child whose parent is not a root
				// is left out of the result.
				for (CategoryProduct subCate : pending) {
					CategoryProduct cate = cateParents.get(subCate.getCateMere());
					if (cate != null) {
						cate.addSubCategorie(subCate);
					}
				}
				
				// `SparseArray` walks its keys in ascending order, so the list is sorted by id,
				// and the "all" row (id 0) comes first.
				for (int i = 0; i < cateParents.size(); i++){
					CategoryProduct parentCate = cateParents.valueAt(i);
					cates.add(parentCate);
				} // for
				
				cateParents.clear();
				reponse.deactivate();
				reponse.close();
				return cates;	
			} // if
		}catch(Exception e){
			// Any exception yields an empty list rather than null.
			return new ArrayList<CategoryProduct>();
		} // try/catch
		return new ArrayList<CategoryProduct>();
	}
	
}

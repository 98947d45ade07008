/*
 * Caches exhibitor records per event in the SQLite table t_exhibitors and reads them back, mostly
 * joined with a companion exhibitors table that supplies notes, rating and the favorite flag. Rows
 * come in through add and go out through the two deleteAll methods. Readers either build Exhibitor
 * objects, from columns or from the stored JSON parsed with Jackson, or return an open Cursor that
 * the caller reads and must close. Category filters treat cate_id as comma-delimited text matched
 * with LIKE. Nearly every method catches its own exceptions and answers false, null or an empty
 * list instead of throwing.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.exhibitor.Exhibitor;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * The column constants are public so other code can refer to the same columns. CATE_ID holds an
 * exhibitor's category ids as one string, and the filters look for ",<id>," inside it. For
 * example, ",3,12," matches category 12 through "%,12,%", while ",112," does not.
 */
public class DBExhibitorCacheAdapter extends DBAdapter {

	public static final String TABLE_NAME = "t_exhibitors";

	public static final String ROW_ID = "_id";
	public static final String EXH_ID = "exh_id";
	public static final String EXH_ICON = "exh_icon";
	public static final String EXH_NAME = "exh_name";
	public static final String EVT_ID = "evt_id";
	public static final String EXH_JSON = "exh_json";
	public static final String CATE_ID = "cate_id";
	public static final String EXH_XTRA1 = "exh_xtra1";
	public static final String EXH_XTRA2 = "exh_xtra2";
	public static final String EXH_XTRA3 = "exh_xtra3";
	public static final String EXH_VIP = "exh_vip";
	
	/**
	 * Projection for exist: only whether any row comes back matters, so one column is enough.
	 */
	public static final String[] SELECT_EXIST = new String[] { EXH_ID };
	/**
	 * Used by getListeSpeakerForEvtSchedul, which reads columns by name, so their order here can
	 * change freely. EXH_JSON and CATE_ID are left out.
	 */
	public static final String[] SELECT_LIST = new String[] { ROW_ID , EXH_ID , EXH_ICON , EXH_NAME , EVT_ID, EXH_VIP, EXH_XTRA1, EXH_XTRA2, EXH_XTRA3 };

	public DBExhibitorCacheAdapter(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Returns true only when at least one row of the event was removed. An event with no rows and
	 * a delete that threw both return false, so callers cannot tell the two apart.
	 */
	public boolean deleteAll(int evtId){
		try {
			final int nb = db.delete(TABLE_NAME, EVT_ID+" = "+evtId, null);
			if (nb > 0){
				return true;
			}
		} catch (final Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Same contract as the per-event version, applied to every row of the table.
	 */
	public boolean deleteAll(){
		try {
			final int nb = db.delete(TABLE_NAME, null, null);
			if (nb > 0)
				return true;
		} catch (final Exception e) {
			return false;
		}
		return false;
	}
	
	/**
	 * Answers whether the event has any cached exhibitor by counting its exh_id values. This is
	 * the only method that reopens the database through DatabaseManager when db is null. Only
	 * IllegalStateException is caught here, so other exceptions reach the caller.
	 */
	public boolean cacheExist(int evtId) {
		boolean toRet = false;
		int nb = 0;
		
		if (db == null) {
			db = DatabaseManager.getDB(GoomeoApp.getContext());
		}
		
		try {
			// COUNT returns exactly one row even for an unknown event, so the getCount check
			// passes and nb carries the answer, e.g. 0 gives false.
			final Cursor req = db.rawQuery("Select COUNT("+EXH_ID+") FROM "+TABLE_NAME+" WHERE "+EVT_ID+" = " + evtId + ";",null);
			
			if (req != null){
				if (req.getCount() > 0){
					req.moveToFirst();
					nb = req.getInt(0);
					
					req.deactivate();
					req.close();
					
					if (nb > 0)
						toRet = true;
				}
			}
			
		} catch (final IllegalStateException ex) {
			GoomeoApp.logException("Database Error");
		}
		
		return toRet;
	}
	
	/**
	 * A row must match both the exhibitor id and the event id. The same exhibitor cached under
	 * another event does not count.
	 */
	public boolean exist(int exhId, int evtId){
		boolean toRet = false;
		try {
			final Cursor result = this.db.query(TABLE_NAME, SELECT_EXIST,EXH_ID+"="+exhId+" and "+EVT_ID+"="+evtId, null, null, null, null);
			// Any row at all counts as existing. The cursor is closed on both paths.
			if (result == null || result.getCount() <= 0) {
				toRet = false;
				if (result != null) {
					result.close();
				}
			} else {
				result.deactivate();
				result.close();
				toRet = true;
			}
		} catch (final Exception e) {
			return false;
		}
		return toRet;
	}
	
	/**
	 * Stores the model's fields as columns and keeps the raw JSON alongside, for getExhibitor and
	 * getAndMajExhibitor to rebuild the full model later. The method does not call exist first.
	 */
	public boolean add(int evtId,Exhibitor o, String json) {
		boolean toRet = false;
		try {
			final ContentValues content = new ContentValues();
			
			content.put(EXH_ID, o.getId());
			content.put(EVT_ID, evtId);
			content.put(EXH_ICON, o.getIcon());
			content.put(EXH_NAME, o.getName());
			content.put(EXH_VIP, o.getVip());
			// The string stored here must use the comma-wrapped form for the category LIKE filters
			// below to find it.
			content.put(CATE_ID, o.getCategories());
			content.put(EXH_XTRA1, o.getXtra1());
			content.put(EXH_XTRA2, o.getXtra2());
			content.put(EXH_XTRA3, o.getXtra3());
			content.put(EXH_JSON, json);
			

			// insert reports failure as -1 rather than throwing, hence the explicit check.
			final long rowId = db.insert(TABLE_NAME, null, content);
			if (rowId != -1)
				toRet = true;
		} catch (final Exception e) {
			return false;
		}
		return toRet;
	}
		
	/**
	 * Builds list models from columns only, without parsing JSON. With cateId > 0, an exhibitor
	 * matches when its cate_id contains cateId or any category whose cate_pere equals cateId.
	 * Returns an empty list both for no rows and on any error.
	 */
	public ArrayList<Exhibitor> getExhibitors(int evtId, int cateId) {
		try {
			String nestedRequest = "";
			String cateSearch = "";
			
			if (cateId > 0){
				// t_exhibitors_categories is joined with no condition, so each exhibitor row
				// repeats once per category row. The GROUP BY on exh_id at the end collapses those
				// repeats.
				nestedRequest = ",t_exhibitors_categories c";
				cateSearch = "AND (e."+CATE_ID+" LIKE \"%,\"||"+cateId+"||\",%\" " +
						"OR EXISTS " +
						"( Select se."+EXH_ID+" FROM "+TABLE_NAME+" se, t_exhibitors_categories sc " +
						"  WHERE se."+CATE_ID+" LIKE \"%,\"||sc.cate_id||\",%\" " +
						"  AND sc.cate_pere = "+cateId+" " +
								"  AND sc.cate_pere > 0 " +
								"  AND e."+EXH_ID+" = se."+EXH_ID+" " +
										")) ";
			}
			
			
			// The LEFT JOIN keeps exhibitors that have no companion row; their note and favorite
			// columns then come back as NULL.
			final Cursor req = db.rawQuery("Select e."+EXH_NAME+", mv.exh_note_m, mv.exh_note_a, mv.exh_rating, mv.exh_fav, e."+EXH_ICON+", e."+EXH_VIP+", e."+EXH_XTRA1+", e."+EXH_XTRA2+", e."+EXH_XTRA3+", e."+EXH_ID+" From "+TABLE_NAME+" e "+nestedRequest+" " +
					"LEFT JOIN exhibitors mv ON e.exh_id = mv.exh_id " +
					"Where e."+EVT_ID+" = "+evtId+" "+cateSearch+" " +
							"GROUP BY e."+EXH_ID+";",null);
			final ArrayList<Exhibitor> list = new ArrayList<Exhibitor>();
			if (req != null){
				if (req.getCount() > 0){
					req.moveToFirst();
					while (!req.isAfterLast()) {
						// The indexes 0 to 10 follow the order of the SELECT list above.
						// Reordering that list means renumbering these reads.
						final String name = req.getString(0);
						final String mNote = req.getString(1);
						final String aNote = req.getString(2);
						final int nb = req.getInt(3);
						final int fav = req.getInt(4);
						final String icon= req.getString(5);
						final int vip = req.getInt(6);
						final String xtra1= req.getString(7);
						final String xtra2= req.getString(8);
						final String xtra3= req.getString(9);
						
						final int id = req.getInt(10);
						final Exhibitor o = new Exhibitor(id, name, vip, icon, xtra1, xtra2, xtra3);
						o.setFavorite(fav);
						o.setNote5(nb);
						o.setNoteA(aNote);
						o.setNoteM(mNote);
						
						list.add(o);
						req.moveToNext();
					}
					req.deactivate();
					req.close();
					// A non-empty result returns here. Zero rows fall through to the empty list at
					// the end.
					return list;
				}
			}
		} catch (final Exception e) {
			return new ArrayList<Exhibitor>();
		}
		return new ArrayList<Exhibitor>();
	}

	/**
	 * Retourne l'exposant $id de l'événement, construit depuis son JSON en cache.
	 * @param evtId - Identifiant de l'événement
	 * @param id - Identifiant de l'exposant
	 * @return Exhibitor - Le model de l'exposant, ou null
	 */
	public Exhibitor getExhibitor(int evtId, int id) {
		Exhibitor o = null;
		try {
			// Fetches the cached JSON together with the companion note columns. Only the first
			// matching row is used.
			final Cursor req = db.rawQuery("SELECT "+EXH_JSON+", mv.exh_note_m, mv.exh_note_a, mv.exh_rating, mv.exh_fav FROM "+TABLE_NAME+" e  " +
					"LEFT JOIN exhibitors mv ON e.exh_id = mv.exh_id " +
					" WHERE e."+EVT_ID+" = "+evtId+" AND e."+EXH_ID+" = "+id+";",null);
			
			if (req != null){
				if (req.getCount() > 0){
					req.moveToFirst();
					String json = req.getString(0);
					final String mNote = req.getString(1);
					final String aNote = req.getString(2);
					final int nb = req.getInt(3);
					final int fav = req.getInt(4);

					// The JSON text is parsed into a tree and the model is built from the whole
					// node. The note and favorite values from the join are then laid over it.
					final JsonFactory f = new JsonFactory();
					final ObjectMapper mapper = new ObjectMapper();
					JsonParser jp;
					try {
						jp = f.createJsonParser(json);
						final JsonNode node = mapper.readTree(jp);
						jp.close();
						o = new Exhibitor(node);
						o.setFavorite(fav);
						o.setNote5(nb);
						o.setNoteA(aNote);
						o.setNoteM(mNote);
					} catch (final JsonParseException e) {
						GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")", e);
					} catch (final IOException e) {
						GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")", e);
					}
					
					req.deactivate();
					req.close();
				}
			}
			
		} catch (final Exception e) {
			o = null;
		}
		return o;
	}

	/**
	 * The caller owns the returned cursor and gets null on error. Because the WHERE requires
	 * mv.exh_fav = 1, exhibitors without a companion row drop out despite the LEFT JOIN. Rows sort
	 * unchecked first, then by case-insensitive name. The _id alias gives the cursor the column
	 * that Android's CursorAdapter requires.
	 */
	public Cursor getFavoriteExhibitors(int evtId) {
		Cursor req = null;
		try {
			req = db.rawQuery("Select e._id AS '_id', " +
							"exh_json, " +
							"mv.exh_note_m, " +
							"mv.exh_note_a, " +
							"mv.exh_rating, " +
							"mv.exh_fav, " +
							"mv.exh_checked " +
							"From "+TABLE_NAME+" e LEFT JOIN exhibitors mv ON e.exh_id = mv.exh_id " +
							"Where e."+EVT_ID+" = "+evtId+" " +
									"AND mv.exh_fav = 1 " +
									"GROUP BY e."+EXH_ID+" " +
									"ORDER BY mv.exh_checked ASC, UPPER(e."+EXH_NAME+") ASC; ", null);
		} catch (Exception e) {
		}
		return req;
	}
	/**
	 * Récupération de la liste des exposants associés à la catégorie $cateId
	 * @param evtId - Identifiant de l'événement (evt_id)
	 * @param cateId - Identifiant de la categorie
	 * @param order - Liste des champs pour la clause ORDER BY
	 * @param search - Critère de recherche
	 * @return Cursor
	 */
	public Cursor getExhibitors(int evtId, int cateId, String order, String search) {
		Cursor req;
		
		try {
			String from = "";
			String cateSearch = "";
			String searchCriteria = "";
			String orderCriteria = "";
			String[] selectionArgs = null;
			
			String nestGroup = "";
			
			// With a category, c is limited to that event and category. An exhibitor matches
			// through its own cate_id or through any cate_fils_id linked to the category in
			// a_exh_cate_subcate.
			if (cateId > 0){
				from = ", t_exhibitors_categories c";
				nestGroup = "LEFT JOIN a_exh_cate_subcate acc ON c.cate_id = acc.cate_id ";
				
				cateSearch = "AND c.evt_id = "+evtId+" " +
						"AND c."+CATE_ID+" = "+cateId+" " +
						"AND (e."+CATE_ID+" LIKE \"%,\"||"+cateId+"||\",%\" OR e."+CATE_ID+" LIKE \"%,\"||acc.cate_fils_id||\",%\") ";
			}
			
			// The search text is bound as a parameter and wrapped in % for a substring match, so
			// "ac" finds "Acme". A null search adds no filter.
			if (search != null){
				searchCriteria = "AND e."+EXH_NAME+" LIKE ?";
				selectionArgs = new String[]{"%"+search+"%"};
			}
			
			// order is inserted into the SQL as given, so it must be a valid ORDER BY list of
			// result columns.
			if (order != null){
				orderCriteria = "ORDER BY "+order+" ";
			}
			
			// VIP exhibitors get a "_" prefix on their name
			String exhName = "CASE WHEN e."+EXH_VIP+" = 1 THEN \"_\"||e."+EXH_NAME+" ELSE e."+EXH_NAME+" END ";
			
			// The alias keeps the column named exh_name, so callers reading that column get the
			// prefixed text, e.g. "_Acme" for a VIP named Acme.
			exhName += " AS '"+EXH_NAME+"'";
		
			req = null;
			
			// An IllegalStateException from the query leaves req null. Any other exception is
			// handled by the outer catch.
			try{
				req = db.rawQuery("Select e._id AS '_id', "+exhName+", mv.exh_note_m, mv.exh_note_a, mv.exh_rating, mv.exh_fav, " +
						"e."+EXH_ICON+", e."+EXH_VIP+", e."+EXH_XTRA1+", e."+EXH_XTRA2+", e."+EXH_XTRA3+", e."+EXH_ID+" " +
						"From "+TABLE_NAME+" e "+from+" LEFT JOIN exhibitors mv ON e.exh_id = mv.exh_id " +
						nestGroup +
						"Where e."+EVT_ID+" = "+evtId+" "+cateSearch+" "+searchCriteria+" " +
						"GROUP BY e."+EXH_ID+" " + orderCriteria + ";", selectionArgs);
				
			} catch (IllegalStateException ex){
				
			}
			
		} catch (final Exception e) {
			req = null;
		}
			
		
		return req;
	}
	
	/**
	 * Récupération de la liste des exposants associés à la catégorie $cateId
	 * @param evtId - Identifiant de l'événement (evt_id)
	 * @param cateId - Identifiant de la categorie
	 * @param xtra - numéro du champ XTRA (exh_xtraN)
	 * @return Cursor
	 */
	public Cursor getXtraExhibitors(int evtId, int cateId, int xtra) {
		Cursor req = null;
		try {
			String nestedRequest = "";
			String leftAssos = "";
			String cateSearch = "";
			
			if (cateId > 0){
				nestedRequest = ", t_exhibitors_categories c";
				leftAssos = "LEFT JOIN a_exh_cate_subcate acc ON c.cate_id = acc.cate_id ";
				
				cateSearch = "AND c.evt_id = "+evtId+" " +
						"AND c.cate_id = "+cateId+" " +
						"AND (e.cate_id LIKE \"%,\"||"+cateId+"||\",%\" OR e.cate_id LIKE \"%,\"||acc.cate_fils_id||\",%\") ";
			}
			
			
			String exhName = "CASE WHEN e."+EXH_VIP+" = 1 THEN \"_\"||e."+EXH_NAME+" ELSE e."+EXH_NAME+" END ";
			
			// Keeps only exhibitors whose exh_xtraN column is not NULL, where N is xtra. For
			// example, xtra 2 gives exh_xtra2. A number without such a column makes the query
			// throw, and the method then returns null. Rows sort VIP first, then by that extra
			// field, then by name.
			req = db.rawQuery("Select e._id AS '_id', " +
							exhName+", " +
							"mv.exh_note_m, " +
							"mv.exh_note_a, " +
							"mv.exh_rating, " +
							"mv.exh_fav, " +
							"e."+EXH_ICON+", " +
							"e."+EXH_VIP+", " +
							"e."+EXH_XTRA1+", " +
							"e."+EXH_XTRA2+", " +
							"e."+EXH_XTRA3+", " +
							"e."+EXH_ID+" " +
							"From "+TABLE_NAME+" e "+nestedRequest+" " +
							"LEFT JOIN exhibitors mv ON e.exh_id = mv.exh_id " +
							leftAssos +
							"Where e."+EVT_ID+" = "+evtId+" "+cateSearch+" " +
									"AND e."+"exh_xtra"+xtra+" " +
									"IS NOT NULL " +
									"GROUP BY e."+EXH_ID+" " +
									"ORDER BY e."+EXH_VIP+" DESC, e."+"exh_xtra"+xtra+" "+" ASC, e."+EXH_NAME+" ASC;",null);
		} catch (final Exception e) {
		}
		
		return req;
	}
	/**
	 * Met à jour l'exposant oRef avec le JSON en cache de l'exposant $id de l'événement.
	 * @param evtId - Identifiant de l'événement
	 * @param id - Identifiant de l'exposant
	 * @param oRef - Le model de l'exposant à mettre à jour
	 * @return Exhibitor - Le model de l'exposant, ou null en cas d'erreur
	 */
	public Exhibitor getAndMajExhibitor(int evtId, int id, Exhibitor oRef) {
		// Updates the caller's model in place and returns the same reference. A missing row or a
		// JSON error leaves the model unchanged. A null oRef fails inside majExhibitor once a row
		// is found, and that exception turns the result into null.
		Exhibitor o = oRef;
		try {
			final Cursor req = db.rawQuery("SELECT e."+EXH_JSON+" FROM "+TABLE_NAME+" e  " +
						" WHERE e."+EVT_ID+" = "+evtId+" AND e."+EXH_ID+" = "+id+";",null);
			if (req != null){
				if (req.getCount() > 0){
					req.moveToFirst();
					final String json = req.getString(0);
					final JsonFactory f = new JsonFactory();
					final ObjectMapper mapper = new ObjectMapper();
					JsonParser jp;
					try {
						jp = f.createJsonParser(json);
						final JsonNode node = mapper.readTree(jp);
						jp.close();
						o.majExhibitor(node);
					} catch (final JsonParseException e) {
						GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")", e);
					} catch (final IOException e) {
						GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")", e);
					}
					req.deactivate();
					req.close();
				}
			}
		} catch (final Exception e) {
			o = null;
		}
		return o;
	}
	
	

	
	/**
	 * The comma join is an inner join, so only exhibitors that have a companion row appear. At
	 * least one of the note_m, note_a or rating columns must also be set. Caller closes the
	 * cursor.
	 */
	public Cursor getNotesExhibitors(int evtId) {
		Cursor req = null;
		try {
			req = db.rawQuery("Select e._id AS '_id', " +
						"exh_name, " +
						"mv.exh_note_m, " +
						"mv.exh_note_a, " +
						"mv.exh_rating, " +
						"mv.exh_id " +
						"From "+TABLE_NAME+" e, exhibitors mv " +
						"Where e."+EVT_ID+" = "+evtId+" AND e.exh_id = mv.exh_id " +
								"AND ( mv.exh_note_m IS NOT NULL " +
								"OR mv.exh_note_a IS NOT NULL " +
								"OR mv.exh_rating IS NOT NULL) " +
								"GROUP BY e.exh_id " +
								"ORDER BY UPPER(exh_name) ASC;", null);
		} catch (final Exception e) {
		}
		
		return req;

	}
	
	/**
	 * Searches the stored JSON text of exhibitors, schedulers, speakers and products, so a match
	 * can come from any field in the JSON and not just the name. The four branches use the same
	 * column aliases so the UNION lines up. The type column tags each row as EXH, SCH, SPK or PDT.
	 * Speakers have no companion table and get empty strings for the note columns.
	 */
	public Cursor getGlobalSearch(int evtId, String search){
		Cursor req = null;
		try {
			
			// One pattern for each of the four placeholders, in branch order. A null search
			// becomes the literal pattern "%null%".
			final String [] array = new String[]{"%"+search+"%", "%"+search+"%", "%"+search+"%", "%"+search+"%"};
			
			req = db.rawQuery(
						"SELECT e._id AS '_id', " +
								"e.exh_id AS 'id', " +
								"UPPER(e."+EXH_NAME+") AS 'name', " +
								"e."+EXH_JSON+" AS 'json', " +
								"'EXH' AS 'type', " +
								"ev.exh_note_m AS 'noteM', " +
								"ev.exh_note_a AS 'noteA', " +
								"ev.exh_rating AS 'note', " +
								"ev.exh_fav AS 'fav' FROM "+TABLE_NAME+" e LEFT JOIN exhibitors ev ON e.exh_id = ev.exh_id " +
								"WHERE e."+EVT_ID+" = "+evtId+" AND e.exh_json LIKE ? " +
								"UNION " +
								"SELECT sc._id AS '_id', " +
								"sc.sch_id AS 'id', " +
								"UPPER(sc.sch_name) AS 'name', " +
								"sc.sch_json AS 'json', " +
								"'SCH' AS 'type', " +
								"scv.sch_note_m AS 'noteM', " +
								"scv.sch_note_a AS 'noteA', " +
								"scv.sch_rating AS 'note', " +
								"scv.sch_fav AS 'fav' FROM  t_schedulers sc LEFT JOIN schedulers scv ON sc.sch_id = scv.sch_id " +
								"WHERE sc.evt_id = "+evtId+" AND sc.sch_json LIKE ? " +
								"UNION " +
								"SELECT sp._id AS '_id', " +
								"sp.spk_id AS 'id', " +
								"UPPER(sp.spk_name) AS 'name', " +
								"sp.spk_json AS 'json', " +
								"'SPK' AS 'type', " +
								"'' AS 'noteM', " +
								"'' AS 'noteA', " +
								"'' AS 'note', " +
								"'' AS 'fav' FROM  t_speakers sp " +
								"WHERE sp.evt_id = "+evtId+" AND sp.spk_json LIKE ? " +
								"UNION " +
								"SELECT p._id AS '_id', " +
								"p.pdt_id AS 'id', " +
								"UPPER(p.pdt_name) AS 'name', " +
								"p.pdt_json AS 'json', " +
								"'PDT' AS 'type', " +
								"pv.pdt_note_m AS 'noteM', " +
								"pv.pdt_note_a AS 'noteA', " +
								"pv.pdt_rating AS 'note', " +
								"pv.pdt_fav AS 'fav' " +
								"FROM  t_products p LEFT JOIN products pv ON p.pdt_id = pv.pdt_id " +
								"WHERE p.evt_id = " +evtId+" AND p.pdt_json LIKE ? " +
								"ORDER BY type ASC, name ASC" 
								, array);

		} catch (final Exception e) {
			return req;
		}
		
		return req;
	}
	
	/**
	 * Returns the cached exhibitors of the event whose ids are in exhId, built from columns. There
	 * is no ORDER BY, so the result order need not follow exhId. A null array throws inside the
	 * try and yields an empty list.
	 */
	public ArrayList<Exhibitor> getListeSpeakerForEvtSchedul(int evenId, int[] exhId) {
		try {
			String selection = "(";
			Cursor cur;
			// Joins the ids with commas, e.g. {4, 9, 15} gives "(4,9,15)" for the IN clause.
			for (int i = 0; i < exhId.length; i++) {
				selection += exhId[i];
				if (i < exhId.length - 1)
					selection += ",";
			}
			selection += ")";
			cur = this.db.query(TABLE_NAME, SELECT_LIST, EVT_ID + "=" + evenId
					+ " and " + EXH_ID + " IN " + selection, null, null, null,
					null);
			ArrayList<Exhibitor> spk = new ArrayList<Exhibitor>();
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					while (!cur.isAfterLast()) {
						final int id = cur.getInt(cur.getColumnIndex(EXH_ID));
						final int vip = cur.getInt(cur.getColumnIndex(EXH_VIP));
						final String name = cur.getString(cur.getColumnIndex(EXH_NAME));
						final String img = cur.getString(cur.getColumnIndex(EXH_ICON));

						final String xt1 = cur.getString(cur
								.getColumnIndex(EXH_XTRA1));
						final String xt2 = cur.getString(cur
								.getColumnIndex(EXH_XTRA2));
						final String xt3 = cur.getString(cur
								.getColumnIndex(EXH_XTRA3));
						Exhibitor speaker = new Exhibitor(id, name, vip ,img, xt1, xt2, xt3);
						spk.add(speaker);
						cur.moveToNext();
					}
					cur.deactivate();
					cur.close();
					return spk;
				}
			}
		} catch (final Exception e) {
			return new ArrayList<Exhibitor>();
		}
		return new ArrayList<Exhibitor>();
	}

	/**
	 * Links exhibitors to the booth through a_exhib_booths. There is no GROUP BY, so the cursor
	 * has one row per link row, sorted by name. Caller closes the cursor.
	 */
	public Cursor getExhibitorsInBooth(int evtId, int boothId) {
		Cursor req = null;	
		try {
			req = db.rawQuery(
							"Select e._id AS '_id', " +
							"e."+EXH_NAME+" , " +
							"mv.exh_note_m, " +
							"mv.exh_note_a, " +
							"mv.exh_rating, " +
							"mv.exh_fav, " +
							"e."+EXH_ICON+", " +
							"e."+EXH_VIP+", " +
							"e."+EXH_XTRA1+", " +
							"e."+EXH_XTRA2+", " +
							"e."+EXH_XTRA3+", " +
							"e."+EXH_ID+" " +
							"From "+TABLE_NAME+" e, a_exhib_booths aeb LEFT JOIN exhibitors mv ON e.exh_id = mv.exh_id " +
							"Where e.exh_id = aeb.exh_id " +
							"AND e."+EVT_ID+" = "+evtId+" " +
									"AND aeb.bo_id = "+boothId+" " +
											"ORDER BY e.exh_name ASC;",null);
		} catch (final Exception e) {
		}
		
		return req;
	}
	
	
	/**
	 * Returns one row per booth and exhibitor pair, so a booth with three exhibitors repeats its
	 * booth columns three times. The LEFT JOINs keep booths that have no exhibitor, with the exh_
	 * columns set to NULL.
	 */
	public Cursor getExhibitorsBooths(int evtId) {
		Cursor req = null;	
		try {
			req = db.rawQuery(
							"Select bo._id AS '_id', "+ 
							"bo.bo_id, " +
							"bo.bo_name, " +
							"bo.bo_points, " +
							"bo.bo_exhibs, " +
							"e.exh_name , " +
							"e.exh_id, " +
							"bo.map_id " +
							"From t_booths bo LEFT JOIN a_exhib_booths aeb ON bo.bo_id = aeb.bo_id " +
							"LEFT JOIN t_exhibitors e ON aeb.exh_id = e.exh_id " +
							"WHERE bo."+EVT_ID+" = "+evtId+" " +
											"ORDER BY bo.bo_name ASC, e.exh_name ASC;",null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return req;
	}
	
	/**
	 * Matches the text against exhibitor or booth name. A booth without exhibitors appears only
	 * when its own name matches, because the NULL exhibitor name never matches. A null constrain
	 * is searched as "%null%".
	 */
	public Cursor getExhibitorsBoothSearch(int evtId, CharSequence constrain) {
		Cursor req = null;	
		try {
			final String[] args = new String[]{"%"+constrain+"%", "%"+constrain+"%"};
			req = db.rawQuery(
							"Select bo._id AS '_id', "+ 
							"bo.bo_id, " +
							"bo.bo_name, " +
							"bo.bo_points, " +
							"bo.bo_exhibs, " +
							"e.exh_name , " +
							"e.exh_id, " +
							"bo.map_id " +
							
							"From t_booths bo LEFT JOIN a_exhib_booths aeb ON bo.bo_id = aeb.bo_id " +
							"LEFT JOIN t_exhibitors e ON aeb.exh_id = e.exh_id " +
							"WHERE bo."+EVT_ID+" = "+evtId+" " +
									"AND (e.exh_name LIKE ? OR bo.bo_name LIKE ?) " +
											"ORDER BY bo.bo_name ASC, e.exh_name ASC;",args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return req;
	}
	
}

/*
 * Caches map records per event in the SQLite table t_maps, one row per map with its map id, event
 * id and JSON text, plus four optional JSON columns filled only by the longer add overload. Writes
 * go through add, removals through the deleteAll variants and deleteAllTileMaps. Reads either
 * parse the stored JSON back into Map objects with Jackson or hand the caller a raw cursor over
 * all columns. Most methods swallow exceptions and report failure as false, null or an empty
 * collection instead of throwing.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Map;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class DBMapsAdapter extends DBAdapter {

	public static final String TABLE_NAME = "t_maps";
	public static final String ROW_ID = "_id";
	public static final String MAP_ID = "map_id";
	public static final String EVT_ID = "evt_id";
	public static final String MAP_JSON = "map_json";

	public DBMapsAdapter(SQLiteDatabase ctx) {
		super(ctx);
	}

	/**
	 * Returns true only when at least one row was removed, so an event with no cached maps yields
	 * false even though nothing failed.
	 */
	public boolean deleteAll(int evtId) {
		boolean retour = false;
		try {
			int deleted = db.delete(TABLE_NAME, EVT_ID+" = "+evtId, null);

			if (deleted > 0) {
				retour = true;
			}
		} catch (Exception e) {
		}
		return retour;
	}

	public boolean deleteAll() {
		boolean retour = false;
		try {
			int deleted = db.delete(TABLE_NAME, null, null);

			if (deleted > 0)
				retour = true;
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * COUNT always returns one row, so the getCount check only screens out a null cursor; the
	 * cache counts as present when the event has at least one map row.
	 */
	public boolean cacheExist(int eventId) {
		boolean retour = false;
		try {
			Cursor req = db.rawQuery("Select COUNT(map_id) FROM " + TABLE_NAME
					+ " WHERE " + EVT_ID + " = " + eventId + ";", null);

			if (req != null && req.getCount() > 0) {
				req.moveToFirst();

				int result = req.getInt(0);
				req.deactivate();
				req.close();
				if (result > 0) {
					retour = true;
				}
			}
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * Leaves the four extra JSON columns null, so rows stored here are never matched by
	 * deleteAllTileMaps.
	 */
	public boolean add(int idEvent, Map map, String json) {
		boolean retour = false;
		try {
			ContentValues content = new ContentValues();
			content.put(MAP_ID, map.getId());
			content.put(EVT_ID, idEvent);
			content.put(MAP_JSON, json);

			if (db.insert(TABLE_NAME, null, content) != 0) {
				retour = true;
			}
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * A row stored with a non-null pfjson or tilesjson is one that deleteAllTileMaps will later
	 * remove.
	 */
	public boolean add(int idEvent, Map map, String json, String pfjson, String tilesjson, String walljson, String boothjson) {
		boolean retour = false;
		try {
			ContentValues content = new ContentValues();
			content.put(MAP_ID, map.getId());
			content.put(EVT_ID, idEvent);
			content.put(MAP_JSON, json);
			content.put("map_pfjson", pfjson);
			content.put("map_tilesjson", tilesjson);
			content.put("map_wallsjson", walljson);
			content.put("map_boothjson", boothjson);

			if (db.insert(TABLE_NAME, null, content) != 0) {
				retour = true;
			}
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * Rebuilds a Map from column 1 (the JSON) of each row; a row whose JSON cannot be parsed is
	 * logged and skipped, so the list can be shorter than the row count, and any other exception
	 * yields an empty list.
	 */
	public ArrayList<Map> getAllMapsById(int idEvent) {
		ArrayList<Map> retour;
		try {
			Cursor req = db.rawQuery("SELECT "+MAP_ID+", "+MAP_JSON+" FROM " + TABLE_NAME +" WHERE "+EVT_ID+" = "+idEvent+";", null);

			retour = new ArrayList<Map>();

			if (req != null && req.getCount() > 0) {
				req.moveToFirst();
				while (req.isAfterLast() == false) {

					String json = req.getString(1);
					JsonFactory jf = new JsonFactory();
					ObjectMapper mapper = new ObjectMapper();
					try {
						JsonParser jp = jf.createJsonParser(json);
						JsonNode ma = mapper.readTree(jp);
						jp.close();
						Map map = new Map(ma);
						retour.add(map);
					} catch (JsonParseException e) {
						GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")", e);
					} catch (IOException e) {
						GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")", e);
					}
					req.moveToNext();
				}
				req.deactivate();
				req.close();
			}
		} catch (Exception e) {
			retour = new ArrayList<Map>();
		}
		return retour;
	}

	/**
	 * Same parsing as getAllMapsById but keyed by map.getId(); if two rows carry the same map id,
	 * SparseArray.put keeps the later one.
	 */
	public SparseArray<Map> getAllMapsByIdSparse(int idEvent) {
		SparseArray<Map> retour;
		try {
			Cursor req = db.rawQuery("SELECT "+MAP_ID+", "+MAP_JSON+" FROM " + TABLE_NAME +" WHERE "+EVT_ID+" = "+idEvent+";", null);

			retour = new SparseArray<Map>();

			if (req != null && req.getCount() > 0) {
				req.moveToFirst();
				while (req.isAfterLast() == false) {

					String json = req.getString(1);
					JsonFactory jf = new JsonFactory();
					ObjectMapper mapper = new ObjectMapper();
					try {
						JsonParser jp = jf.createJsonParser(json);
						JsonNode ma = mapper.readTree(jp);
						jp.close();
						Map map = new Map(ma);
						retour.put(map.getId(), map);
					} catch (JsonParseException e) {
						GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")");
					} catch (IOException e) {
						GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")");
					}
					req.moveToNext();
				}
				req.deactivate();
				req.close();
			}
		} catch (Exception e) {
			retour = new SparseArray<Map>();
		}
		return retour;
	}

	/**
	 * Returns the cursor already moved to its first row, or null when nothing matches; columns are
	 * _id, map_id, map_json, pfjson, tilesjson, wallsjson, boothjson, evt_id, so index 2 is the
	 * map JSON.
	 */
	public Cursor findCompleteMap(int eventId, int mapId) {
		Cursor retour = null;
		try {
			retour = db.rawQuery("SELECT _id, " + MAP_ID + ", " + MAP_JSON + ", map_pfjson, map_tilesjson, map_wallsjson, map_boothjson, " + EVT_ID + " FROM " + TABLE_NAME
					+ " WHERE " + EVT_ID + " = " + eventId
					+ " AND " + MAP_ID + " = " + mapId +";", null);
			if (retour != null && retour.getCount() > 0) {
				retour.moveToFirst();
			} else {
				retour = null;
			}
		} catch (Exception e) {
			retour = null;
		}
		return retour;
	}

	/**
	 * Same columns as findCompleteMap, but the cursor is not moved and may be empty rather than
	 * null.
	 */
	public Cursor findListMapExceptOne(int eventId, int curMapId) {
		Cursor retour = null;
		try {
			retour = db.rawQuery("SELECT _id, " + MAP_ID + ", " + MAP_JSON + ", map_pfjson, map_tilesjson, map_wallsjson, map_boothjson, " + EVT_ID + " FROM " + TABLE_NAME
					+ " WHERE " + EVT_ID + " = " + eventId
					+ " AND " + MAP_ID + " != " + curMapId +";", null);
		} catch (Exception e) {
		}
		return retour;
	}
	
	/**
	 * @return true si c'est réussi, sinon false
	 */
	public boolean deleteAllTileMaps(int eventId) {
		boolean retour = false;
		try {
			// Only rows that hold a pfjson or tilesjson value are deleted; rows holding just the
			// main JSON for the event stay.
			int deleted = db.delete(TABLE_NAME, EVT_ID+" = "+eventId + " AND (map_pfjson IS NOT NULL OR map_tilesjson IS NOT NULL)" , null);

			if (deleted > 0) {
				retour = true;
			}
		} catch (IllegalStateException e) {
		}
		return retour;
	}

	/**
	 * Joins the ids into a comma list, e.g. {3, 7, 9} becomes "3,7,9", for the IN clause; the
	 * event filter comes from GoomeoApp.getEventId().
	 */
	public Cursor findMapsIn(Integer[] list) {
		Cursor retour = null;
		String in = "";
		
		for (int i = 0; i < list.length; i++) {
			in += list[i];
			if (i < list.length - 1) {
				in += ",";
			}
		}
		try {
			retour = db.rawQuery("SELECT _id, "+MAP_ID+", "+MAP_JSON+", map_pfjson, map_tilesjson, map_wallsjson, map_boothjson, " + EVT_ID + " FROM " + TABLE_NAME + " WHERE " + EVT_ID + " = " + GoomeoApp.getEventId() + " AND "+MAP_ID+" IN ("+in+");", null);
		} catch (Exception e) {
		}
		return retour;
	}

	public Map getMap(int eventId, int mapId) {
		Map retour = null;
		try {
			// Filters by GoomeoApp.getEventId() and the given map id; column 2 of the result is
			// map_json.
			Cursor req = db.rawQuery("SELECT _id, "+MAP_ID+", "+MAP_JSON+", map_pfjson, map_tilesjson, map_wallsjson, map_boothjson, " + EVT_ID + " FROM " + TABLE_NAME + " WHERE " + EVT_ID + " = " + GoomeoApp.getEventId() + " AND "+MAP_ID+" = "+mapId+";", null);
			
			if (req != null && req.getCount() > 0) {
				req.moveToFirst();
				ObjectMapper mapper = new ObjectMapper();
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(req.getString(2));
				JsonNode rn = mapper.readTree(jp);
				retour = new Map(rn);
			}
			req.deactivate();
			req.close();
			return retour;
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so any failure yields null, as does a missing row.
		return null;
	}
	
}

/*
 * Caches the scheduler entries of each event in the SQLite table t_schedulers and reads them back,
 * joined with the per-scheduler user data in the schedulers table (notes, rating, favorite flag).
 * add stores a few searchable columns plus the whole JSON in sch_json. The list readers rebuild
 * EventScheduler objects from that JSON and overlay the joined values, while the cursor methods
 * hand raw rows to the caller. Every query or write method catches exceptions and returns false, a
 * list or null instead of throwing. Dates are stored as Unix seconds so that SQLite's Date(...,
 * 'unixepoch') can compare them by calendar day.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.scheduler.EventScheduler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Uses the db handle kept by DBAdapter, so the database passed to the constructor must stay open
 * while this adapter is used.
 */
public class DBSchedulerCacheAdapter extends DBAdapter {

	public static final String TABLE_NAME 	= "t_schedulers";
	public static final String ROW_ID		= "_id";
	public static final String SCH_ID		= "sch_id";
	public static final String EVT_ID		= "evt_id";
	public static final String SCH_NAME		= "sch_name";
	public static final String SCH_DATE		= "sch_date";
	public static final String SCH_PLACE	= "sch_place";
	/**
	 * Holds the full JSON of one scheduler, which every reader parses again to build an
	 * EventScheduler.
	 */
	public static final String SCH_JSON		= "sch_json";
	
	/**
	 * Matched against t_schedulers_categories on both cate_id and cate_pere, so filtering by a
	 * category also takes in its direct child categories.
	 */
	public static final String CATE_ID		= "cate_id";

	// Password
	public static final String SCH_PASS		= "sch_pass";	
	
	// Feedback
	public static final String SCH_FEED		= "sch_feed";

	public DBSchedulerCacheAdapter(SQLiteDatabase db) {
		super(db);
	}
	
	/**
	 * Returns true only when at least one row was removed, so an event with nothing cached gives
	 * false, the same as a failure.
	 */
	public boolean deleteAll(int evtID) {
		try { 
			if( db.delete(TABLE_NAME, EVT_ID + " = " + evtID, null) > 0 ) return true;
			else return false;
		} catch( Exception e ) { return false; }
	}
	
	/**
	 * Clears the cache for every event; an already empty table gives false.
	 */
	public boolean deleteAll() {
		try { 
			if( db.delete(TABLE_NAME, null, null) > 0 ) return true;
			else return false;
		} catch( Exception e ) { return false; }
	}

	/**
	 * COUNT always returns exactly one row, so the getCount check passes and the answer rests on
	 * the counted value; an exception gives false.
	 */
	public boolean cacheExist(int evtID) {
		try {
			Cursor cursor = db.rawQuery( "SELECT COUNT(" + SCH_ID + ") FROM " + TABLE_NAME + " WHERE " + EVT_ID + " = " + evtID + ";", null);
			if( cursor != null && cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				int cache = cursor.getInt(0);
				cursor.deactivate();
				cursor.close(); 
				if( cache > 0 ) return true;
				else return false;
			} else return false;
		} catch( Exception e ) { return false; }	
	}
	
	/**
	 * Inserts one row per call; a null date or scheduler throws inside the try and gives false.
	 */
	public boolean add(int evtID, EventScheduler scheduler, String json) {
		try {
			ContentValues values = new ContentValues();
			values.put(SCH_ID, scheduler.getId());
			values.put(EVT_ID, evtID);
			values.put(SCH_NAME, scheduler.getName());
			// Milliseconds are cut down to whole seconds to match the 'unixepoch' modifier used by
			// the readers; for example 90,500 ms is stored as 90.
			values.put(SCH_DATE, scheduler.getDate().getTime()/1000);
			values.put(SCH_PLACE, scheduler.getPlace());
			values.put(SCH_JSON, json);
			values.put(CATE_ID, scheduler.getCategory());
			values.put(SCH_PASS, scheduler.getPassword());
			values.put(SCH_FEED, scheduler.hasFeedback());						
			// SQLiteDatabase.insert returns -1 when the row could not be written.
			if( db.insert(TABLE_NAME, null, values) != -1l ) return true;
			else return false;
		} catch( Exception e ) { return false; }
	}
	
	/**
	 * Returns the password-protected schedulers (sch_pass not null) whose stored date falls on or
	 * after today, both days taken in UTC, in ascending date order, keeping only those whose end
	 * is still after the current instant.
	 */
	public ArrayList<EventScheduler> getInteractiveEvents(int evtID) {
		ArrayList<EventScheduler> retour = new ArrayList<EventScheduler>();
		// The default zone is saved before anything can throw, so the finally block can put it
		// back on every path.
		TimeZone defaultZone = TimeZone.getDefault();
		try {
			if( db != null ) {
				Cursor cursor = db.rawQuery( "SELECT DISTINCT s." + SCH_ID + ", " +
										   	 "s." + SCH_JSON + ", " +
											 "mv.sch_note_m, " +
										   	 "mv.sch_note_a, " +
											 "mv.sch_rating, " +
										   	 "mv.sch_fav " +
										   	 "FROM " + TABLE_NAME + " s " +
										   	 "LEFT JOIN schedulers mv ON s." + SCH_ID + " = mv.sch_id " +
										   	 "WHERE s." + EVT_ID + " = " + evtID + " AND Date(s." + SCH_DATE + ", 'unixepoch') >= Date('now') AND s." + SCH_PASS + " IS NOT NULL " +
										   	 "ORDER BY s." + SCH_DATE + " ASC;", null);
				// The default time zone is process-wide, so while rows are parsed every thread
				// sees GMT+1, and only the finally block restores it.
				if( cursor != null && cursor.getCount() > 0 ) {
					
					// On force le fuseau horaire par défaut.
					TimeZone.setDefault(TimeZone.getTimeZone("GMT+1:00"));
					
					cursor.moveToFirst();
					
					while( !cursor.isAfterLast() ) {
						
						// Column 0 (sch_id) is not read. Columns 2 to 5 come from the LEFT JOIN,
						// so when there is no schedulers row the note strings come back null.
						String json = cursor.getString(1);	
						String noteM = cursor.getString(2);
						String noteA = cursor.getString(3);
						int note5 = cursor.getInt(4);
						int favorite = cursor.getInt(5);
						
						JsonFactory jsonFactory = new JsonFactory();
						ObjectMapper mapper = new ObjectMapper();
						 
					    // Parsing is guarded per row: a row with bad JSON is logged and skipped,
					    // and the loop goes on to the next row.
					    try {
					    	JsonParser jp;
						    jp = jsonFactory.createJsonParser(json);
						    JsonNode rootNode;
						    rootNode = mapper.readTree(jp);
						    jp.close();

						    EventScheduler scheduler = new EventScheduler(rootNode);
							scheduler.setNoteM(noteM);
							scheduler.setNoteA(noteA);
							scheduler.setNote5(note5);
							scheduler.setFavorite(favorite);
						    
						    // The comparison is strict, so a scheduler ending exactly at the
						    // current instant is left out.
						    if( scheduler.getEnd().after(new Date()) ) retour.add(scheduler);
						    
						} 
					    catch (JsonParseException e) { GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + json + ")", e); } 
					    catch (IOException e) { GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + json + ")", e); }
					    
						cursor.moveToNext();
					}				
					cursor.deactivate();
					cursor.close();
				} 				
			}	
			// On an unexpected exception the catch returns whatever was collected so far, not an
			// empty list.
			return retour;	
		} catch( Exception e ) { return retour; } finally { TimeZone.setDefault(defaultZone); }
	}
	
	/**
	 * Returns the event's schedulers on one calendar day, optionally narrowed to a category; a
	 * cate_id of 0 or below applies no category filter.
	 */
	public ArrayList<EventScheduler> getEvents(int evtID, long date, int cate_id) {
		try {
			String cate = "";
			// Only one level of children is covered: with cate_id 4, rows in category 4 or in any
			// category whose cate_pere is 4 match, but grandchildren do not.
			if( cate_id > 0 ) cate = "AND s." + CATE_ID + " IN (SELECT " + CATE_ID + " FROM t_schedulers_categories WHERE " + CATE_ID + " = " + cate_id + " OR cate_pere = " + cate_id + ") ";
			
			// date is in Unix seconds, and both sides use 'localtime', so rows match when they
			// fall on the same day in the device's zone.
			Cursor cursor = db.rawQuery( "SELECT DISTINCT s." + SCH_ID + ", " +
					  				 	 "s." + SCH_JSON + ", " +
					  					 "mv.sch_note_m, " +
									   	 "mv.sch_note_a, " +
										 "mv.sch_rating, " +
									   	 "mv.sch_fav " +
									   	 "FROM " + TABLE_NAME + " s " +
									   	 "LEFT JOIN schedulers mv ON s." + SCH_ID + " = mv.sch_id " +
									   	 "WHERE s." + EVT_ID + " = " + evtID + " " +
									   	 cate +
									   	 "AND Date(s." + SCH_DATE + ", 'unixepoch', 'localtime') = Date(" + date + ", 'unixepoch', 'localtime');", null);
			ArrayList<EventScheduler> retour = new ArrayList<EventScheduler>();
			if( cursor != null && cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				while( !cursor.isAfterLast() ) {
					String json = cursor.getString(1);	
					String noteM = cursor.getString(2);
					String noteA = cursor.getString(3);
					int note5 = cursor.getInt(4);
					int favorite = cursor.getInt(5);
					JsonFactory jsonFactory = new JsonFactory();
					ObjectMapper mapper = new ObjectMapper();
					try {
						JsonParser jp;
					    jp = jsonFactory.createJsonParser(json);
					    JsonNode rootNode;
					    rootNode = mapper.readTree(jp);
					    jp.close();
						EventScheduler scheduler = new EventScheduler(rootNode);
						scheduler.setNoteM(noteM);
						scheduler.setNoteA(noteA);
						scheduler.setNote5(note5);
						scheduler.setFavorite(favorite);
						retour.add(scheduler);	    
					    
					} 
				    catch (JsonParseException e) { GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + json + ")"); } 
				    catch (IOException e) { GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + json + ")"); }
				    
					cursor.moveToNext();
				}				
				cursor.deactivate();
				cursor.close();
			} 
			// An empty list means either no matching rows or that every row failed to parse.
			return retour;	
		} catch( Exception e ) { return new ArrayList<EventScheduler>(); }
	}
	
	/**
	 * Returns the event's schedulers whose ids come from schIds. The iterator is used up, and the
	 * ids are written straight into the SQL.
	 */
	public ArrayList<EventScheduler> getListEventsForSpeakers(int evtID,  Iterator<Integer> schIds) {
		
		
		try {
			// Builds a SQL list from the ids, for example 3, 7, 9 becomes "(3,7,9)"; an empty
			// iterator gives "()", which SQLite accepts and which matches no row.
			String schOfTheDay = "(";
			
			while (schIds.hasNext()) {
				schOfTheDay += schIds.next();
				if(schIds.hasNext()) {
					schOfTheDay += ",";
				}
						
			}
			
			schOfTheDay += ")";
					
					
					ArrayList<EventScheduler> retour = new ArrayList<EventScheduler>();
					String inValues = schOfTheDay;
					Cursor cursor = db.rawQuery( "Select DISTINCT s." + SCH_ID + ", " +
	                        "s." + SCH_JSON + ", " +
	                        "mv.sch_note_m, " +
	                        "mv.sch_note_a, " +
	                        "mv.sch_rating, " +
	                        "mv.sch_fav " +
	                        "FROM " + TABLE_NAME + " s " +
	                        "LEFT JOIN schedulers mv ON s." + SCH_ID + " = mv.sch_id " +
	                        "WHERE s." + EVT_ID + " = " + evtID + " " +
	                        "AND s." + SCH_ID + " IN " + inValues + ";", null);

					if( cursor != null && cursor.getCount() > 0 ) {
						cursor.moveToFirst();
						while( !cursor.isAfterLast() ) {
							String json = cursor.getString(1);	
							String noteM = cursor.getString(2);
							String noteA = cursor.getString(3);
							int note5 = cursor.getInt(4);
							int favorite = cursor.getInt(5);
							JsonFactory jsonFactory = new JsonFactory();
							ObjectMapper mapper = new ObjectMapper();
							try {
								JsonParser jp;
								jp = jsonFactory.createJsonParser(json);
								JsonNode rootNode;
								rootNode = mapper.readTree(jp);
								jp.close();
								EventScheduler scheduler = new EventScheduler(rootNode);
								scheduler.setNoteM(noteM);
								scheduler.setNoteA(noteA);
								scheduler.setNote5(note5);
								scheduler.setFavorite(favorite);
								retour.add(scheduler);	    

							} 
							catch (JsonParseException e) { GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + json + ")"); } 
							catch (IOException e) { GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + json + ")"); }

							cursor.moveToNext();
						}				
						cursor.deactivate();
						cursor.close();
					} 
					return retour;	
					} catch( Exception e ) { return new ArrayList<EventScheduler>(); }

	}
	
	/**
	 * Returns an open cursor that the caller must close, or null on failure. The _id alias is the
	 * column name that Android's CursorAdapter requires. mv.sch_fav = 1 in the WHERE clause drops
	 * rows without user data, and GROUP BY removes duplicate sch_id rows. Unchecked entries sort
	 * before checked ones, then by name regardless of case.
	 */
	public Cursor getFavoriteEvents(int evtID) {
		try {			
			Cursor cursor = db.rawQuery( "Select s." + ROW_ID + " AS '_id', s." + SCH_ID + ", " +
					   					 "s." + SCH_JSON + ", " +
										 "mv.sch_note_m, " +
									   	 "mv.sch_note_a, " +
										 "mv.sch_rating, " +
										 "mv.sch_fav, " +
									   	 "mv.sch_checked " +
									   	 "FROM " + TABLE_NAME + " s " +
									   	 "LEFT JOIN schedulers mv ON s." + SCH_ID + " = mv.sch_id " +
									   	 "WHERE s." + EVT_ID + " = " + evtID + " " +
									   	 "AND mv.sch_fav = 1 " +
									   	 "GROUP BY s." + SCH_ID + " ORDER BY mv.sch_checked ASC, UPPER(s." + SCH_NAME + ") ASC; ", null);
			return cursor;	
		}
		catch( Exception e ) { return null; }
	}
	
	/**
	 * Builds the first matching row into a scheduler; returns null when there is no row, when its
	 * JSON fails to parse, or when the query throws.
	 */
	public EventScheduler getEventScheduler(int evtID, int schId) {
		try {
			Cursor cursor = db.rawQuery( "Select DISTINCT s." + SCH_ID + ", " +
					 				 	 "s." + SCH_JSON + ", " +
					 					 "mv.sch_note_m, " +
									   	 "mv.sch_note_a, " +
										 "mv.sch_rating, " +
									   	 "mv.sch_fav " +
									   	 "FROM " + TABLE_NAME + " s " +
									   	 "LEFT JOIN schedulers mv ON s." + SCH_ID + " = mv.sch_id " +
									   	 "WHERE s." + EVT_ID + " = " + evtID + " " +
									   	 "AND s." + SCH_ID + " = " + schId + ";", null);
			
			EventScheduler retour = null;
			if( cursor != null && cursor.getCount() > 0 ) {
				cursor.moveToFirst();
				
				String json = cursor.getString(1);	
				String noteM = cursor.getString(2);
				String noteA = cursor.getString(3);
				int note5 = cursor.getInt(4);
				int favorite = cursor.getInt(5);
				JsonFactory jsonFactory = new JsonFactory();
				ObjectMapper mapper = new ObjectMapper();
				try {
					JsonParser jp;
				    jp = jsonFactory.createJsonParser(json);
				    JsonNode rootNode;
				    rootNode = mapper.readTree(jp);
				    jp.close();
					retour = new EventScheduler(rootNode);
					retour.setNoteM(noteM);
					retour.setNoteA(noteA);
					retour.setNote5(note5);
					retour.setFavorite(favorite);	    
				} 
			    catch (JsonParseException e) { GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + json + ")"); } 
			    catch (IOException e) { GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + json + ")"); }
			    
				cursor.deactivate();
				cursor.close();
			} 
			return retour;	
		} catch( Exception e ) { return null; }
	}
	
	/**
	 * Returns a cursor over one day's schedulers, optionally narrowed by category, by having a
	 * place (display_map) and by a name substring. The caller owns and must close it; null on
	 * failure.
	 */
	public Cursor getEventsCursor(int evtID, long date, int cate_id, String sort, boolean display_map, String filter) {
		try {
			String cate = "";
			if( cate_id > 0 ) cate = "AND s." + CATE_ID + " IN (SELECT " + CATE_ID + " FROM t_schedulers_categories WHERE " + CATE_ID + " = " + cate_id + " OR cate_pere = " + cate_id + ") ";
			
			String map = "";
			if( display_map ) map = "AND s." + SCH_PLACE + " IS NOT NULL";
			
			String [] sa = null;
			String prog = "";
			// The filter is bound as a parameter with wildcards on both sides, so "talk" becomes
			// "%talk%" and quotes in it need no escaping. sa stays null when there is no filter,
			// which matches a query with no placeholder.
			if( filter != null ) {
				sa = new String[1];
				sa[0] = "%" + filter + "%";
				prog = "AND s." + SCH_NAME + " LIKE ?";
			}
			
			// sort is put into the SQL verbatim, so it must be a valid ordering expression over
			// the selected columns, such as "s.sch_date ASC".
			String orderby = "ORDER BY " + sort;
			
			Cursor cursor = db.rawQuery( "Select s." + ROW_ID + " AS \"_id\", s." + SCH_ID + ", " +
										 "s." + SCH_JSON + ", " +
										 "mv.sch_note_m, " +
									   	 "mv.sch_note_a, " +
										 "mv.sch_rating, " +
									   	 "mv.sch_fav, " +
									   	 "s." + SCH_DATE + ", " +
									   	 "s." + SCH_NAME + ", " +
									   	 "s." + SCH_PLACE + " " +
									   	 "FROM " + TABLE_NAME + " s " +
									   	 "LEFT JOIN schedulers mv ON s." + SCH_ID + " = mv.sch_id " +
									   	 "WHERE s." + EVT_ID + " = " + evtID + " " + 
									   	 cate + " " +
									   	 map + " " +
									   	 prog + " " +
									   	 "AND Date(s." + SCH_DATE + ", 'unixepoch', 'localtime') = Date(" + date + ", 'unixepoch', 'localtime') " + orderby + ";", sa);
			return cursor;
		} catch( Exception e ) { return null; }
	}
	
	/**
	 * The implicit inner join keeps only schedulers that have a schedulers row with at least one
	 * of note_m, note_a or rating set. Rows are collapsed per sch_id and ordered by name
	 * regardless of case. The caller closes the cursor; null on failure.
	 */
	public Cursor getNotesSchedulers(int evtID) {
		try {
			Cursor cursor = db.rawQuery( "Select e." + ROW_ID + " AS '_id', " +
					 "sch_name, " +
					 "mv.sch_note_m, " +
					 "mv.sch_note_a, " +
					 "mv.sch_rating, " +
					 "mv.sch_id " +
					 "From " + TABLE_NAME + " e, " +
					 "schedulers mv " +
					 "Where e." + EVT_ID + " = " + evtID + " " +
					 "AND e." + SCH_ID + " = mv.sch_id " +
					 "AND ( mv.sch_note_m IS NOT NULL OR mv.sch_note_a IS NOT NULL OR mv.sch_rating IS NOT NULL) " +
					 "GROUP BY e." + SCH_ID + " " +
					 "ORDER BY UPPER(sch_name) ASC;" ,
					 null);
			return cursor;
		} catch( Exception e ) { return null; }
	}
}

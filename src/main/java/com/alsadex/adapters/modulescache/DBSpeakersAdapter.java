/*
 * Caches speakers per event in the SQLite table t_speakers. Each row holds a few list columns and
 * also the speaker's full JSON. add and the two deleteAll methods write to the cache. The readers
 * either build Speaker objects or hand back raw cursors that the caller must close. get parses the
 * stored JSON, while the list readers use only the list columns. Several readers LEFT JOIN a table
 * named speakers on spk_id to pull in notes, rating, favourite and checked flags. Every method
 * catches Exception, so a failure comes back as false, null or an empty list instead of an
 * exception.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.speaker.Speaker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class DBSpeakersAdapter extends DBAdapter 
{
    public static final String TABLE_NAME = "t_speakers";
    
    public static final String ROW_ID = "_id";
    public static final String SPK_ID = "spk_id";
    public static final String SPK_ICON = "spk_icon";
    public static final String SPK_NAME = "spk_name";
    public static final String SPK_JSON = "spk_json";
    public static final String EVT_ID = "evt_id";
    public static final String SPK_VIP = "spk_vip";
    public static final String SPK_DETAILS = "spk_details";
    
    /**
     * This column set includes the stored JSON but leaves out SPK_DETAILS.
     */
    public static final String[] SELECT_ALL = new String[] { 
       ROW_ID, SPK_ID, SPK_ICON, SPK_NAME, SPK_JSON, EVT_ID, SPK_VIP
    };
    
    /**
     * The list readers use this set. It carries SPK_DETAILS but not SPK_JSON, so building a list
     * never loads the full JSON of each speaker.
     */
    public static final String[] SELECT_LIST = new String[] { 
            ROW_ID, SPK_ID, SPK_ICON, SPK_NAME, EVT_ID, SPK_VIP, SPK_DETAILS
         };
    
    public static final String[] SELECT_SCHEDUL_FICHE = new String[] { 
        ROW_ID, SPK_ID, SPK_NAME, EVT_ID
     };
    
    /**
     * exist only looks at the row count, so it selects this minimal pair.
     */
    public static final String[] SELECT_ALONE = new String[] { 
            ROW_ID, SPK_JSON
     };
    
    public DBSpeakersAdapter(SQLiteDatabase db) 
    {
        super(db);
    }
    
    /**
     * Returns true only when at least one row was removed. An event with nothing cached returns
     * false, the same as a failed delete.
     */
    public boolean deleteAll(int evtId)
    {
        boolean ret = false;
        try 
        {
            int value = db.delete(TABLE_NAME, EVT_ID+" = "+evtId, null);
            if(value > 0)
                ret = true;
        } catch (Exception e) 
        {
            // Nothing to do
        }
        return ret;
    }
    
    /**
     * Clears the table for every event. An already empty table gives false.
     */
    public boolean deleteAll()
    {
        boolean ret = false;
        try 
        {
            int value = db.delete(TABLE_NAME, null, null);
            if(value > 0)
                ret = true;
        } catch (Exception e) 
        {
            // Nothing to do
        }
        return ret;
    }
    
    /**
     * The returned cursor stays open for the caller to read and close. It is null if the query
     * throws.
     */
    public Cursor getListe(int evtId)
    {
        Cursor ret = null;
        try 
        {
            ret = db.query(TABLE_NAME, SELECT_LIST, EVT_ID+"="+evtId, null, null, null, null);
        } 
        catch (Exception e) 
        {
            // Nothing to do
        }
        return ret;
    }
    
    /**
     * COUNT always yields exactly one row, so the value read at index 0 decides the result. For
     * example, 3 cached speakers gives i = 3 and returns true, and 0 speakers returns false.
     */
    public boolean cacheExist(int evtId)
    {
        boolean ret = false;
        try 
        {
            Cursor req = db.rawQuery("Select COUNT("+SPK_ID+") FROM "+TABLE_NAME+" WHERE "+EVT_ID+" = "+evtId+";", null);

            if(req != null && req.getCount() > 0)
            {
                req.moveToFirst();
                int i = req.getInt(0);
                req.deactivate();
                req.close();
                if(i > 0)
                    ret = true;
            }
        } catch (Exception e) 
        {
            // Nothing to do
        }
        return ret;
    }
    
    /**
     * True as soon as one row matches; the cursor is closed either way.
     */
    public boolean exist(int idSpeaker, int evtId)
    {
        boolean ret = false;
        try 
        {
            Cursor req = db.query(TABLE_NAME, SELECT_ALONE, SPK_ID+"="+idSpeaker+" and "+EVT_ID+"="+evtId, null, null, null, null);

            if(req != null && req.getCount() > 0)
            {
                req.deactivate();
                req.close();
                ret = true;
            }
            else if(req != null)
            {
                req.close();
            }

        } catch (Exception e) 
        {
            // Nothing to do
        }
        return ret;
    }
    
    /**
     * The LEFT JOIN keeps the cached speaker even when speakers has no matching spk_id row.
     * Returns null when no row matches or when the JSON cannot be parsed.
     */
    public Speaker get(int speakerId, int evtId)
    {
        Speaker ret = null;
        
        try 
        {
            Cursor req = db.rawQuery("Select s."+SPK_JSON+", mv.spk_note_a, mv.spk_note_m, mv.spk_rating, mv.spk_fav " +
                                     "From "+TABLE_NAME+" s LEFT JOIN speakers mv ON s.spk_id = mv.spk_id "+
                                     "Where s."+EVT_ID+" = "+evtId+" AND s."+SPK_ID+" = "+speakerId+"; ", null);
            if(req != null && req.getCount() > 0)
            {
                req.moveToFirst();
                // The JSON is fetched by name, but the joined fields are fetched by position in
                // the SELECT: 1 is note_a, 2 is note_m, 3 is rating and 4 is fav. Changing the
                // column order in the query shifts these reads.
                String json = req.getString(req.getColumnIndex(SPK_JSON));
                JsonFactory f = new JsonFactory();
                
                ObjectMapper mapper = new ObjectMapper();
                
                try 
                {
                    JsonParser jp = f.createJsonParser(json);
                    JsonNode rootNode = mapper.readTree(jp);
                    jp.close();
                    
                    ret = new Speaker(rootNode);
                    ret.setNote5(req.getInt(3));
                    ret.setNoteA(req.getString(1));
                    ret.setNoteM(req.getString(2));
                    ret.setFavorite(req.getInt(4));
                    
                } catch (JsonParseException e) {
                    // A parse or read error leaves ret null. Because these inner catches handle
                    // it, execution still reaches the cursor close below.
                    GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")");
                } catch (IOException e) {
                    GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")");
                }
                
                req.deactivate();
                req.close();
                
            }
        } catch (Exception e) 
        {
            ret = null;
        }
        
        return ret;
    }
    
    /**
     * Builds lightweight Speakers from the list columns only. Returns an empty list when the event
     * has no rows, and null if the query or a read throws.
     */
    public ArrayList<Speaker> getListeSpeaker(int evtId)
    {
        ArrayList<Speaker> ret = null; 
        try 
        {
            Cursor req = db.query(TABLE_NAME, SELECT_LIST, EVT_ID+"="+evtId, null, null, null, null);
            ret = new ArrayList<Speaker>();
            
            if(req != null && req.getCount() > 0)
            {
                req.moveToFirst();
                while(!req.isAfterLast())
                {
                    int id = req.getInt(req.getColumnIndex(SPK_ID));
                    int vip = req.getInt(req.getColumnIndex(SPK_VIP));
                    String name = req.getString(req.getColumnIndex(SPK_NAME));
                    String icon = req.getString(req.getColumnIndex(SPK_ICON));
                    String details =req.getString(req.getColumnIndex(SPK_DETAILS));
                    
                    Speaker spk = new Speaker(id, name, vip, icon, details);
                    ret.add(spk);
                    
                    req.moveToNext();
                }
                req.deactivate();
                req.close();
            }
        } 
        catch (Exception e) 
        {
            ret = null;
        }
        return ret;
    }
    
    public ArrayList<Speaker> getListeSpeakerForEvtSchedul(int evtId, Iterator<Integer> speakerIds)
    {
        ArrayList<Speaker> ret = null; 
        try 
        {
            // Joins the ids into an SQL IN list. For example, an iterator over 4, 7, 9 gives
            // "(4,7,9)", and an empty iterator gives "()". The iterator is used up here.
            String whereIn = "(";
            while(speakerIds.hasNext()){
                whereIn+=speakerIds.next();
                if(speakerIds.hasNext())
                    whereIn+=",";
            }
            whereIn+=")";
            Cursor req = db.query(TABLE_NAME, SELECT_LIST, EVT_ID+"="+evtId+" and "+SPK_ID+" IN "+whereIn, null, null, null, null);
            ret = new ArrayList<Speaker>();
            
            if(req != null && req.getCount() > 0)
            {
                req.moveToFirst();
                while(!req.isAfterLast())
                {
                    int id = req.getInt(req.getColumnIndex(SPK_ID));
                    int vip = req.getInt(req.getColumnIndex(SPK_VIP));
                    String name = req.getString(req.getColumnIndex(SPK_NAME));
                    String icon = req.getString(req.getColumnIndex(SPK_ICON));
                    String details =req.getString(req.getColumnIndex(SPK_DETAILS));
                    
                    Speaker spk = new Speaker(id, name, vip, icon, details);
                    ret.add(spk);
                    
                    req.moveToNext();
                }
                req.deactivate();
                req.close();
            }
        } 
        catch (Exception e) 
        {
            // Unlike getListeSpeaker, an error here returns an empty list, not null.
            ret = new ArrayList<Speaker>();
        }
        return ret;
    }
    
    /**
     * Stores the list columns next to the raw JSON so that list readers never need to parse it.
     * Returns true only when insert gives a row id other than -1.
     */
    public boolean add(int evtId, Speaker speaker, String json)
    {
        boolean ret = false;
        try 
        {
            ContentValues req = new ContentValues();
            req.put(SPK_ID, speaker.getId());
            req.put(EVT_ID, evtId);
            req.put(SPK_ICON, speaker.getIcon());
            req.put(SPK_NAME, speaker.getName());
            req.put(SPK_VIP, speaker.isVip());
            req.put(SPK_JSON, json);
            // This column is filled from getFunctionCompagny, and the list readers read it back as
            // the details text.
            req.put(SPK_DETAILS, speaker.getFunctionCompagny());
                
            long id = db.insert(TABLE_NAME, null, req);
            if (id != -1)
                ret = true;
        } 
        catch (Exception e) {
            // Nothing to do
        }
        return ret;
    }
    
    /**
     * Returns an open cursor for the list display. Rows are ordered VIPs first (spk_vip DESC),
     * then by name without regard to case. The CASE name column has no alias, so callers must read
     * it by position (index 4). The cursor is null if the query throws.
     */
    public Cursor getSpeakerCursorList(int evtId)
    {
    	Cursor cursor = null;
		try {
			// VIP speakers get a leading "_" on their displayed name
			String ifSelect = "CASE WHEN " +
								"s."+SPK_VIP+" = 1 THEN " +
								"\"_\"||s."+SPK_NAME+" " +
								"ELSE s."+SPK_NAME+" " +
								"END ";
						
			
			// The row id is renamed '_id' so the result has an _id column, as Android cursor
			// adapters expect.
			String query = "Select s."+ROW_ID+" AS '_id', " +
								"s."+EVT_ID+", " +
								"s."+SPK_ID+", " +
								"s."+SPK_ICON+", " +
								""+ifSelect+", " +
								"s."+SPK_VIP+", " +
								"s."+SPK_DETAILS+", " +
								"mv.spk_note_a, " +
								"mv.spk_note_m, " +
								"mv.spk_rating, " +
								"mv.spk_fav " +
									"From "+TABLE_NAME+" s LEFT JOIN speakers mv " +
										"ON s."+SPK_ID+" = mv.spk_id " +
									"Where s."+EVT_ID+" = "+evtId+" " +
									"Order By s."+SPK_VIP+" DESC, " +
										"UPPER(s."+SPK_NAME+") ASC;";
				
			cursor = db.rawQuery(query, null);
		} catch (Exception e){
			// Nothing do to.
		}
		
		return cursor;
    }
    
    /**
     * The mv.spk_fav=1 condition drops speakers that have no joined row, so only favourites come
     * back. Unchecked ones come first, then they are sorted by name without regard to case.
     */
    public Cursor getFavoriteSpeakers(int evtId)
    {
        Cursor cursor = null;
        try {
            String query = "Select s."+ROW_ID+" AS '_id', " +
                    			"s."+EVT_ID+", " +
                                "s."+SPK_ID+", " +
                                "s."+SPK_ICON+", " +
                                "s."+SPK_NAME+", " +
                                "s."+SPK_VIP+", " +
                                "s."+SPK_DETAILS+", " +
                                "mv.spk_fav, " +
                                "mv.spk_checked " +
                                    "From "+TABLE_NAME+" s LEFT JOIN speakers mv " +
                                        "ON s."+SPK_ID+" = mv.spk_id " +
                                    "Where s."+EVT_ID+" = "+evtId+" AND " +
                                        "mv.spk_fav=1 " +
                                            "Order By mv.spk_checked ASC, " +
                                                "UPPER(s."+SPK_NAME+") ASC;";
                
            cursor = db.rawQuery(query, null);
        } catch (Exception e){
            // Nothing do to.
        }
        
        return cursor;
    }
    
    /**
     * The comma join is an inner join, so only speakers with a row in speakers are returned. The
     * OR clause keeps only those with a manual note, an audio note or a rating. GROUP BY spk_id
     * gives one row per speaker even when the join matches several rows.
     */
    public Cursor getNotesSpeakers(int evtId)
    {
    	Cursor cursor = null;
    	try{
    		cursor = db.rawQuery("Select s."+ROW_ID+" AS '_id', "+SPK_NAME+", mv.spk_note_m, mv.spk_note_a, mv.spk_rating, mv.spk_id "+
									"From "+TABLE_NAME+" s, speakers mv "+
									"Where s."+EVT_ID+" = "+evtId+" "+
									"AND s."+SPK_ID+" = mv.spk_id "+
									"AND ( mv.spk_note_m IS NOT NULL OR mv.spk_note_a IS NOT NULL OR mv.spk_rating IS NOT NULL) "+ 
									"GROUP BY s."+SPK_ID+" "+
									"ORDER BY UPPER("+SPK_NAME+") ASC;", null);
    	}catch(Exception e){
    		// Nothing do to.
    	}
    	return cursor;
    }
}

/*
 * Fetches the events of a multi-event code from the server, caches the raw JSON, then builds the
 * list from the cache. The download and the cache read are separate steps. When the request gives
 * no stream or parsing fails, the method still reads whatever the cache last held, so an earlier
 * response serves as the result. Plain and search results go to different cache names, so one does
 * not overwrite the other.
 */
package com.alsadex.library.requester.module;

import android.content.Context;

import com.alsadex.cache.JCacheReader;
import com.alsadex.cache.JCacheWriter;
import com.alsadex.json.JCacheEngine;
import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.requester.Requester;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.ObjectMapper;

public class Event extends ModuleAbstract{

	public Event(Context context) {
		super(context);
	}

	public ArrayList<com.alsadex.models.Event> getHat(String hatCode, String search) 
	{
		Requester rq = new Requester();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<com.alsadex.models.Event> listEvents = new ArrayList<com.alsadex.models.Event>();
		
		params.add(new BasicNameValuePair("multi", hatCode));
		// Search is sent only when given; a null search also selects the plain cache name below.
		if (search != null)
			params.add(new BasicNameValuePair("search", search));

		inputStream = rq.connect("/mapi/event/getmultievents", params);
		
		// Parsing de la chaine JSON
		if (inputStream != null) 
		{
			try
			{
				GoomeoApp.logHeap(JRequester.class);
				
				jf = new JsonFactory();
				jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				// Moves to the first token so that readTree reads the whole document as one tree.
				jp.nextToken();
				mapper = new ObjectMapper();
				rn = mapper.readTree(jp);

				// write cache
				String json = rn.toString();
				// For hatCode 12 the name is events12, or events12Search when a search is given.
				if (search == null)
					cacheW = new JCacheWriter("events" + hatCode);
				else
					cacheW = new JCacheWriter("events" + hatCode + "Search");

				cacheW.open();
				cacheW.write(json);
				cacheW.close();
				cacheW = null;

				mapper = null;
				inputStream.close();
				inputStream = null;
				jf = null;
				jp.close();
				jp = null;
				System.gc();
				
				GoomeoApp.logInformation("JSON de getEvents() : " + json);
				GoomeoApp.logHeap(JRequester.class);
			} 
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			} catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du processing du JSON...", e);
			} catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}
		}
		GoomeoApp.logHeap(JCacheEngine.class);
		
		// Reads the same name the write above used, and runs whether or not that download
		// succeeded.
		if (search == null)
			cacheR = new JCacheReader(null, "events" + hatCode);
		else
			cacheR = new JCacheReader(null, "events" + hatCode + "Search");
		
		JsonNode currentEvent = null;
		 
		if (cacheR.open()) 
		{
			String sEvent = cacheR.read();
			
			jf = new JsonFactory();
			mapper = new ObjectMapper();
			try
			{
				jp = jf.createJsonParser(sEvent);
				// Events sit under a, then b. If either is absent, get returns null, and the
				// NullPointerException caught below leaves the list empty.
				Iterator<JsonNode> events = mapper.readTree(jp).get("a").get("b").getElements(); 
				
				while (events.hasNext())
				{
					currentEvent = events.next();
					listEvents.add(new com.alsadex.models.Event(currentEvent));
				}
			}
			catch (JsonParseException e) 
			{
				GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des events (" + sEvent + ")");
			} catch (IOException e) {
				GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des events (" + sEvent + ")");
			} catch (ParseException e) {
				// A date that fails to parse stops the loop, so only the events before it are
				// returned.
				GoomeoApp.logException("Erreur de lecture lors de la récupération de la date d'un event (" + currentEvent.toString() + ")");
			} 
			catch (NullPointerException e) {
			}
			
			cacheR.close();
			cacheR = null;

			System.gc();
		}
		
		GoomeoApp.logHeap(JCacheEngine.class);
		// The list is empty when the cache could not be opened.
		return listEvents;
	}
}

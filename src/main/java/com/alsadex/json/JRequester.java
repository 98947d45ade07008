/*
 * Downloads event and module data as zlib-compressed JSON over HTTP POST and stores it in file
 * caches, SQLite tables and shared preferences. Each public getter builds its request through
 * requestInflatedJsonEvent, requestInflatedJsonEvents or requestInflatedJsonModule, all of which
 * end in requestInflatedJson. The getter then hands a lenient Jackson parser to a private set*
 * method that walks the stream forward, field by field. Each set* method compares the stored
 * version with the server's, rewrites its cache or rows, and replaces its adverts through
 * getAdverts. The static innerDB and designCached fields are set by getEventContent and getModule
 * and read by the set* methods.
 */
package com.alsadex.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Message;

import com.alsadex.adapters.DBAdvertAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBCateExhibsAdapter;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.adapters.modulescache.DBProductsCategoriesAdapter;
import com.alsadex.adapters.modulescache.DBSchedulCategoryAdapter;
import com.alsadex.adapters.modulescache.DBSchedulerCacheAdapter;
import com.alsadex.adapters.modulescache.DBSpeakersAdapter;
import com.alsadex.cache.JCacheWriter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.goomeo.tool.Json;
import com.alsadex.library.requester.module.MapModule;
import com.alsadex.models.Map;
import com.alsadex.models.adverts.Advert;
import com.alsadex.models.exhibitor.CategoryExhibitor;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.product.CategoryProduct;
import com.alsadex.models.product.Product;
import com.alsadex.models.scheduler.CategoryScheduler;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Classe effectuant les appels au centre mobile, et répercutant les
 * mises à jour dans la BDD.
 */
public class JRequester {

	/**
	 * Database on which every set* method builds its adapters, and which setModuleMap uses for its
	 * transaction. getEventContent and both getModule overloads assign it. The public
	 * single-module getters do not, so they work on whatever the last of those calls stored, which
	 * may still be null.
	 */
	private static SQLiteDatabase innerDB = null;
	/**
	 * Set true by the first set* method that writes the shared "moduleDesign" cache, so later
	 * modules in the same pass skip setModuleDesign. getEventContent and both getModule overloads
	 * reset it to false. The public single-module getters do not, so once the design is written
	 * they leave it alone until the next reset.
	 */
	private static boolean designCached = false;

	/**
	 * Requête du JSON des events
	 *
	 * @return Le JSON
	 */
	public static String getEvents(String searchable) {
		// Assigned in one of the two branches below, depending on whether a search was given.
		JCacheWriter cache;
		// A null search sends an empty "search" parameter. A search starting with '@' goes to the
		// demonstration host.
		InputStream inputStream = JRequester.requestInflatedJsonEvents("/mapi/event/getevents", searchable);
		// Stays null when no stream comes back or parsing fails before serialization. It is
		// assigned before the cache write, so an IOException raised by the cache still returns the
		// text.
		String json = null;
		if (inputStream != null) {
			// The catches go from the most specific Jackson exception to IOException.
			// JsonParseException extends JsonProcessingException, which extends IOException, so
			// putting them in the reverse order would not compile.
			try {
				GoomeoApp.logHeap(JRequester.class);
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				// These lenient features accept raw control characters inside strings and a
				// backslash before any character, which strict JSON rejects.
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				// Moves onto the root token so that readTree consumes the whole response as one
				// tree.
				jp.nextToken();
				ObjectMapper mapper = new ObjectMapper();
				JsonNode rn = mapper.readTree(jp);

				json = rn.toString();

				// A null search is written to "events" and any search to "eventsSearch", so a
				// search result never overwrites the full list.
				if (searchable == null) {
					cache = new JCacheWriter("events");
				}
				else {
					cache = new JCacheWriter("eventsSearch");
				}

				cache.open();
				cache.write(json);
				cache.close();
				inputStream.close();
				jp.close();
				// Only a hint to the collector after building a large tree. Nothing here depends
				// on it running.
				System.gc();
				GoomeoApp.logInformation("JSON de getEvents() : " + json);
				GoomeoApp.logHeap(JRequester.class);
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du processing du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}
		}

		return json;
	}

	/**
	 * Requête du JSON de l'évènement passé dans les préférences
	 *
	 * @return Etat de la mise à jour
	 */
	public static boolean getEventSA() {
		// Starts true, so a request that yields no stream returns true without writing anything.
		// Only a parse or read failure turns it false.
		boolean cached = true;
		InputStream inputStream = JRequester.requestInflatedJsonEvent("/mapi/event/geteventstand");
		if (inputStream != null) {
			try {
				GoomeoApp.logHeap(JRequester.class);
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				jp.nextToken();
				ObjectMapper mapper = new ObjectMapper();
				JsonNode rn = mapper.readTree(jp);

				String json = rn.toString();
				// Keyed by the current event id under the "standalone" name. The whole root object
				// is stored as one JSON string.
				JCacheWriter cache = new JCacheWriter(Integer.toString(GoomeoApp.getEventId()), "standalone");
				cache.open();
				cache.write(json);
				cache.close();
				inputStream.close();
				jp.close();
				System.gc();
				GoomeoApp.logInformation("JSON de getEventSA() : " + json);
				GoomeoApp.logHeap(JRequester.class);
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
				cached = false;
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du processing du JSON...", e);
				cached = false;
			}
			catch (EOFException e) {
				// A body that ends early lands here. EOFException has to be caught before
				// IOException, its superclass, or this catch would be unreachable.
				GoomeoApp.logException("Erreur lors de la lecture du JSON (fin de fichier non attendue)...", e);
				cached = false;
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
				cached = false;
			}
		}

		return cached;
	}

	/**
	 * Requête du JSON de l'évènement passé dans les préférences
	 *
	 * @return Etat de la mise à jour
	 */
	public static boolean getEventContent(SQLiteDatabase db) {
		// Stored first, so every set* method called from the loop below builds its adapters on
		// this database.
		innerDB = db;
		boolean cached = true;
		// A null stream skips all parsing and returns true, because cached starts true.
		InputStream inputStream = JRequester.requestInflatedJsonEvent("/mapi/event/getevent");
		if (inputStream != null) {
			try {
				GoomeoApp.logHeap(JRequester.class);
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				ObjectMapper mapper = new ObjectMapper();

				jp.nextToken();
				// goToFirstToken leaves the parser on the value of "ml", and this step moves onto
				// the first field inside it. The loop below then walks that object's fields.
				goToFirstToken(jp, "ml");
				jp.nextToken();

				// Counts consecutive passes that end with no current token. At end of input
				// nextToken returns null, which is never END_OBJECT, so the loop keeps going.
				// After 10 such passes in a row the break ends it, and every recognised key resets
				// the count to 0.
				int nullTest = 0;
				// Reset so that the first module parsed in this pass writes the design cache.
				designCached = false;
				// Each pass reads one token, and its current name picks the module setter. Every
				// setter here gets a null version, so those with a cache-existence check skip
				// their rebuild when rows for this event already exist.
				while(jp.nextToken() != JsonToken.END_OBJECT) {
					// The 1 ms sleep gives each pass a point where interruption is noticed.
					// InterruptedException is logged and, unlike the parse errors, leaves cached
					// true.
					Thread.sleep(1);
					String tokenName = jp.getCurrentName();
					// Names are matched by reference, relying on the same interning described at
					// goToFirstToken. A name that is not listed calls no setter, and its value is
					// only passed over by the brace count below.
					if("sh" == tokenName) {
						setModuleScheduler(jp, null, null);
						nullTest = 0;
					} else if("i" == tokenName) {
						setModuleInfo(jp, null);
						nullTest = 0;
					} else if("mp" == tokenName) {
						setModuleMap(jp, null, null);
						nullTest = 0;
					} else if("me" == tokenName) {
						setModuleMedia(jp, null);
						nullTest = 0;
					} else if("e" == tokenName) {
						setModuleExhibitor(jp, null, null);
						nullTest = 0;
					} else if("m" == tokenName) {
						setMenuEvent(jp, null);
						nullTest = 0;
					} else if("sp" == tokenName) {
						setModuleSpeaker(jp, null, null);
						nullTest = 0;
					} else if("mv" == tokenName) {
						setModuleVisite(jp, null);
						nullTest = 0;
					} else if("wl" == tokenName) {
						setModuleWebLink(jp, null);
						nullTest = 0;
					} else if("lv" == tokenName) {
						setModuleLive(jp, null);
						nullTest = 0;
					} else if("qr" == tokenName) {
						setModuleQRCode(jp, null);
						nullTest = 0;
					} else if("pdt" == tokenName) {
						setModuleProduct(jp, null, null);
						nullTest = 0;
					}

					// Walks forward from the current token, adding one for each "{" and
					// subtracting one for each "}", and advances one token per pass until the
					// depth is back to 0. Example: texts "{", "}" give count 1 and then 0, leaving
					// the parser one token past "}". When the current token is not "{", exactly
					// one token is skipped.
					int count = 0;
					do {
						if(jp.getText() == "{") {
							count++;
						} else if(jp.getText() == "}") {
							count--;
						}
						jp.nextToken();
					} while(count > 0);

					// getText() is null when there is no current token, as happens at end of
					// input.
					if(jp.getText() == null) {
						nullTest++;
					}

					// The limit of 10 is reached only through consecutive null passes, because
					// every handled module resets nullTest to 0.
					if(nullTest >= 10) {
						break;
					}
				}

				inputStream.close();
				jp.close();
				System.gc();
				GoomeoApp.logHeap(JRequester.class);
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
				cached = false;
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du processing du JSON...", e);
				cached = false;
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
				cached = false;
			}
			catch (InterruptedException e) {
				GoomeoApp.logException("Interruption Loading", e);
			}
		}
		return cached;
	}

	/**
	 * Requests module number 0 and lets setMenuEvent decide whether to rewrite. The result is true
	 * only when the menu cache was rewritten; logged errors give false.
	 */
	public static boolean getMenuEvent(String version) {
		InputStream inputStream = JRequester.requestInflatedJsonModule(0, version);
		boolean updated = false;

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setMenuEvent(jp, version);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * Initial-load entry point. Every branch passes a null version, so each setter treats the call
	 * as a first load and sends no version parameter.
	 */
	public static boolean getModule(int module, SQLiteDatabase db) {
		boolean retour;

		designCached = false;
		// Falls back to a database from DatabaseManager when db is null or closed, so innerDB is
		// always replaced here.
		if (db != null && db.isOpen()) {
			innerDB = db;
		} else {
			innerDB = DatabaseManager.getDB(GoomeoApp.getContext());
		}

		// Module numbers map to getters as listed. A number without a case, such as 14 here,
		// returns false without any request.
		switch (module) {
			case 2: {
				retour = getModuleScheduler(null, null);
				break;
			}

			case 3: {
				retour = getModuleInfo(null);
				break;
			}

			case 5: {
				retour = getModuleMap(null, null);
				break;
			}

			case 6: {
				retour = getModuleMedia(null);
				break;
			}

			case 7: {
				retour = getModuleVisite(null);
				break;
			}

			case 9: {
				retour = getModuleExhibitor(null, null);
				break;
			}

			case 10: {
				retour = getModuleWebLink(null);
				break;
			}

			case 11: {
				retour = getModuleSpeaker(null, null);
				break;
			}

			case 4: {
				retour = getModuleLive(null);
				break;
			}

			case 15: {
				retour = getModuleQRCode(null);
				break;
			}

			default: {
				retour = false;
			}
		}

		return retour;
	}

	/**
	 * Update entry point that carries the previously stored version. Unlike the first overload, it
	 * stores db as given, even when it is null or closed. It covers 14 but not 15, and it passes
	 * the Context on so that long rebuilds can signal the activity's dialog.
	 */
	public static boolean getModule(int module, String version, Context c, SQLiteDatabase db) {
		boolean retour;

		designCached = false;
		innerDB = db;

		if (version != null)
		{
			// Trims and removes every double quote, e.g. " \"12\" " becomes "12". That cleaned
			// value is also the one sent as the request's version parameter.
			version = version.trim();
			version = version.replaceAll("\\\"", "");
		}

		switch (module) {
			case 2: {
				retour = getModuleScheduler(version, c);
				break;
			}

			case 3: {
				retour = getModuleInfo(version);
				break;
			}

			case 5: {
				retour = getModuleMap(version, c);
				break;
			}

			case 11: {
				retour = getModuleSpeaker(version, c);
				break;
			}

			case 9: {
				retour = getModuleExhibitor(version, c);
				break;
			}

			case 6: {
				retour = getModuleMedia(version);
				break;
			}

			case 10: {
				retour = getModuleWebLink(version);
				break;
			}

			case 4: {
				retour = getModuleLive(version);
				break;
			}

			case 7: {
				retour = getModuleVisite(version);
				break;
			}

			case 14: {
				retour = getModuleProduct(version, c);
				break;
			}

			default: {
				retour = false;
			}
		}

		return retour;
	}

	/**
	 * @param version Version de la précédente connexion
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleMedia(String version) {


		// Every single-module getter follows this shape: request the module by number with the
		// stored version, parse leniently, delegate to its setter, then close the stream and the
		// parser. A null stream or a caught exception leaves the result false.
		boolean updated = false;
		int module = 6;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleMedia(jp, version);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Version de la précédente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleMap(String version, Context c) {

		// Module 5. The Context goes to setModuleMap, which passes it to MapModule and to the
		// dialog handler.
		boolean updated = false;
		int module = 5;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleMap(jp, version, c);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Version de la precedente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleInfo(String version) {

		// Module 3. setModuleInfo rewrites the cache on every successful read, so true here only
		// means the version number changed.
		boolean updated = false;
		int module = 3;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleInfo(jp, version);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Version de la precedente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleScheduler(String version, Context c) {

		// Module 2. The scheduler setter also writes two per-event preferences, card_required and
		// confi_, during a rebuild.
		boolean updated = false;
		int module = 2;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleScheduler(jp, version, c);
				inputStream.close();
				jp.close();
				System.gc();

			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Numéro de version de la précédente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleExhibitor(String version, Context c) {

		// Module 9 is passed as a literal. A null stream returns false without touching innerDB.
		InputStream inputStream = JRequester.requestInflatedJsonModule(9, version);

		boolean updated = false;

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleExhibitor(jp, version, c);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Version de la précédente connexion
	 *
	 * @return État la mise à jour du cache
	 */
	public static boolean getModuleSpeaker(String version, Context c) {

		// Module 11. With a null version and existing speaker rows, the setter skips the rebuild
		// and this returns false.
		boolean updated = false;
		int module = 11;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleSpeaker(jp, version, c);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}


	/**
	 * @param version Version de la précédente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleVisite(String version) {


		// Module 7. The visit setter writes the cache even when the version is unchanged.
		boolean updated = false;
		int module = 7;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if (inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleVisite(jp, version);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch (JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch (JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch (IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Version de la précédente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleWebLink(String version) {


		// Module 10. The weblink cache gets id and url only when the "lk" object holds both.
		boolean updated = false;
		int module = 10;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if(inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleWebLink(jp, version);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch(JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch(JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch(IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * @param version Version de la précédente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleLive(String version) {


		// Module 4. The live setter writes eight fixed values after the version.
		boolean updated = false;
		int module = 4;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if(inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleLive(jp, version);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch(JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch(JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch(IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

    /**
     * @param version Version de la précédente connexion
     *
     * @return État de la mise à jour du cache
     */
    public static boolean getModuleQRCode(String version) {


        // Module 15, which only the first getModule overload dispatches. Its setter caches just
        // the version and the adverts.
        boolean updated = false;
        int module = 15;
        InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

        if(inputStream != null) {
            GoomeoApp.logHeap(JRequester.class);
            try {
                JsonFactory jf = new JsonFactory();
                JsonParser jp = jf.createJsonParser(inputStream);
                jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
                jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
                updated = setModuleQRCode(jp, version);
                inputStream.close();
                jp.close();
                System.gc();
            }
            catch(JsonParseException e) {
                GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
            }
            catch(JsonProcessingException e) {
                GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
            }
            catch(IOException e) {
                GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
            }

            GoomeoApp.logHeap(JRequester.class);
        }

        return updated;
    }

	/**
	 * @param version Version de la précédente connexion
	 *
	 * @return État de la mise à jour du cache
	 */
	public static boolean getModuleProduct(String version, Context c) {


		// Module 14, which only the second getModule overload dispatches.
		boolean updated = false;
		int module = 14;
		InputStream inputStream = JRequester.requestInflatedJsonModule(module, version);

		if(inputStream != null) {
			GoomeoApp.logHeap(JRequester.class);
			try {
				JsonFactory jf = new JsonFactory();
				JsonParser jp = jf.createJsonParser(inputStream);
				jp.enable(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS);
				jp.enable(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER);
				updated = setModuleProduct(jp, version, c);
				inputStream.close();
				jp.close();
				System.gc();
			}
			catch(JsonParseException e) {
				GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			}
			catch(JsonProcessingException e) {
				GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
			}
			catch(IOException e) {
				GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			}

			GoomeoApp.logHeap(JRequester.class);
		}

		return updated;
	}

	/**
	 * Seeks the next "d" field, reads its value as a tree and stores it as the event's
	 * "moduleDesign" cache. When "d" is absent, goToFirstToken runs to end of input. Errors from
	 * readTree are printed, and the writer is closed either way.
	 */
	private static void setModuleDesign(JsonParser jp){
		ObjectMapper mapper = new ObjectMapper();
		goToFirstToken(jp, "d");
		// One design cache per event id, shared by every module, which is why designCached limits
		// the writes to one per pass.
		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()),"moduleDesign");
		cache.open();
		try {
			cache.write(mapper.readTree(jp).toString());
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		cache.close();
		System.gc();
	}

	/**
	 * Reads the whole "m" object, takes its "v" text as the server version, and rewrites the
	 * "menu" cache only when that number differs from the stored one.
	 */
	private static boolean setMenuEvent(JsonParser jp, String version) {
		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();

		try {
			JCacheWriter cache = new JCacheWriter(Integer.toString(GoomeoApp.getEventId()), "menu");

			// The search starts at the parser's current position, so the menu object has to come
			// after it in the stream.
			goToFirstToken(jp, "m");
			JsonNode rn = mapper.readTree(jp);
			String json = rn.toString();
			// getTextValue returns null when "v" is not a JSON string, and the trim below then
			// throws NullPointerException, which is not caught here.
			String mVersion = rn.get("v").getTextValue();
			GoomeoApp.logDebug("version : " + mVersion);
			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				// parseInt throws NumberFormatException on a non-numeric version, and neither this
				// method nor getMenuEvent catches it.
				versionInt = Integer.parseInt(version);
			}
			int mVersionInt = Integer.parseInt(mVersion.trim().replaceAll("\\\"", ""));

			// Stored 4 and server 5 rewrite the cache, while both at 4 leave it. A null stored
			// version counts as 0, so any nonzero server version rewrites, and a server 0 does
			// not.
			if (versionInt != mVersionInt || (mVersionInt == 0 && versionInt != 0)) {
				// The file gets the version first, then the whole menu JSON, and then the adverts
				// are refreshed in the database.
				cache.open();
				cache.write(mVersion);
				cache.write(json);
				// rn.get returns null when "advs" is missing, and getAdverts then throws
				// NullPointerException before its own try.
				getAdverts(cache, rn.get("advs"));
				cache.close();
				updated = true;
			}
		}
		 catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return updated;
	}

	/**
	 * Rebuilds the scheduler cache and tables from one module object in a fixed field order: "v",
	 * design "d", "tt", "cardn", "es", "advs". Every field is found by seeking forward only, so a
	 * field that arrives before the one sought is passed over.
	 */
	private static boolean setModuleScheduler(JsonParser jp, String version, Context c) {

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();

		/*
		 * Si on charge à l'initialisation et que le cache existe déjà, alors on ne le regénère pas.
		 */
		if(version == null) {
			DBSchedulerCacheAdapter schDB = new DBSchedulerCacheAdapter(innerDB);
			if(schDB.cacheExist(GoomeoApp.getEventId())) {
				// Returns false after Json.gotoEndOfObject has moved the parser on, so
				// getEventContent's loop continues with the next module.
				Json.gotoEndOfObject(jp);
				return updated;
			}
		}

		// Created here but opened only once a rebuild is decided. That is why the end of the
		// method checks isOpen before closing.
		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "scheduler");

		try {
			JsonNode rn;
			String json;
			// Steps into the module object, so the search for "v" starts inside it.
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			json = mapper.readTree(jp).toString();

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}

			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			// The design is written before the version decision, so it is stored even when the
			// scheduler itself is unchanged.
			if(!designCached) {
				setModuleDesign(jp);
				designCached = true;
			}

			// Rebuilds when the versions differ or the server reports 0. Examples: stored 3 and
			// server 4 rebuild, and stored 4 and server 4 skip it. A first load with a null
			// version and server 0 rebuilds, while a stored "0" with server 0 returns false
			// through the inner check.
			if (versionInt != mVersionInt || (mVersionInt == 0)) {
				if (version != null && versionInt == 0 && mVersionInt == 0) {
					// Leaves before the writer is opened or any rows are touched.
					return false;
				}
				boolean dialog = false;
				// The dialog is signalled only for a real update, which needs a stored version
				// above 0 and a Context. dialogHandler.handleMessage is called directly rather
				// than by sending the message. The matching message with false is sent after the
				// rebuild.
				if(version != null && versionInt > 0 && c != null) {
					dialog = true;
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", true);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}
				// The cache holds the version first, then the adverts written by getAdverts at the
				// end.
				cache.open();

				cache.write(json);

				// On vire les catégories pour les remplacer
				goToFirstToken(jp, "tt");
				rn = mapper.readTree(jp);

				Iterator<JsonNode> catesParcours;

				DBSchedulCategoryAdapter cateDB = new DBSchedulCategoryAdapter(innerDB);
				// The old categories for the event are deleted inside the transaction. If the insert
				// loop fails, they are rolled back to their previous content.
				cateDB.beginTransaction();
				cateDB.deleteAll(GoomeoApp.getEventId());

				try {
					// Each top-level category is stored, then each entry of its "st" array, with
					// the parent category's id set on it. A category without "st" throws
					// NullPointerException, which the catch logs. The transaction then ends
					// without setTransactionSuccessful.
					catesParcours = rn.getElements();

					while (catesParcours.hasNext()) {
						JsonNode catJson = catesParcours.next();
						CategoryScheduler cate = new CategoryScheduler(catJson);
						cateDB.add(GoomeoApp.getEventId(), cate);

						Iterator<JsonNode> scatIt = catJson.get("st").getElements();

						while (scatIt.hasNext()) {
							JsonNode scatNode = scatIt.next();
							CategoryScheduler scate = new CategoryScheduler(scatNode);
							scate.setIdPere(cate.getId());
							cateDB.add(GoomeoApp.getEventId(), scate);
						}
					}
					cateDB.setTransactionSuccessful();
				} catch(Exception e) {
					GoomeoApp.logException(e.getMessage(), e);
				}finally {
					if(innerDB != null) {
						cateDB.endTransaction();
					}
				}

				// On lit le COUNT cardn, qui sert à savoir si la gestion de carte est nécessaire.
				goToFirstToken(jp, "cardn");
				json = mapper.readTree(jp).toString();
				int cardRequiredInt = 0;
				if (json != null) {
					cardRequiredInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));
				}

				SharedPreferences prefs = GoomeoApp.getContext().getSharedPreferences(GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				// Stored per event under "card_required" plus the event id, e.g.
				// "card_required42". It is true for any count above 0.
				edit.putBoolean("card_required"+GoomeoApp.getEventId(), cardRequiredInt > 0);
				edit.commit();

				int count;

				// The return value is false when "es" is absent, because the search loop stops at
				// the end of the stream. After a match, the first nextToken steps
				// onto the array start, and a "]" seen next means the array is empty. Otherwise
				// one more nextToken positions the parser on the first element's "{" for readTree.
				if(goToFirstToken(jp, "es")) {
					jp.nextToken();
					if(jp.getText().equals("]")) {
						count = 0;
					}
					else {
						jp.nextToken();
						count = 1;
					}
				} else {
					jp.nextToken();
					count = 0;
				}

				// Voilà, ça c'est pour le passage des evts
				boolean confi = false;

				DBSchedulerCacheAdapter evtDB = new DBSchedulerCacheAdapter(innerDB);
				// Every event of this event id is deleted, then all of them are reinserted inside
				// one transaction. This transaction is ended on every path.
				evtDB.beginTransaction();
				evtDB.deleteAll(GoomeoApp.getEventId());
				try {
				
				int countSub;
				EventScheduler evt;
				// Each pass stores one element read by readTree. count starts at 1 for a non-empty
				// array and at 0 for an empty or missing one. The loop ends on "]" or when count
				// drops to 0.
				while (count > 0) {
					Thread.sleep(1);
					JsonNode schedulerNode = mapper.readTree(jp);
					json = schedulerNode.toString();
					evt = new EventScheduler(schedulerNode);
					// Each row keeps the parsed event and its raw JSON string.
					evtDB.add(GoomeoApp.getEventId(), evt, json);
					if(evt.getPassword() != null) {
						confi = true;
					}

					countSub = 0;
					// Advances at least one token, adding to both counters on each "{" and
					// subtracting on each "}", until countSub is no longer positive. Example:
					// texts "{", "}" give countSub 1 and then 0, leaving the parser one token past
					// "}".
					do {
						if(jp.getText() == "{") {
							countSub++;
							count++;
						} else if(jp.getText() == "}") {
							countSub--;
							count--;
						}
						jp.nextToken();
					} while(countSub > 0);
					
					// A "]" here means the last element has been read. Otherwise one more token is
					// taken, and a "}" there lowers count by one.
					if (jp.getText() == "]") {
						break;
					} else {
						jp.nextToken();
						
						if (jp.getText() == "}") {
							count--;
						}
					}
				}

				evtDB.setTransactionSuccessful();
				} finally {
					evtDB.endTransaction();
				}

				// Committed after the event transaction has ended, so it reflects the events just
				// read even if that transaction was not marked successful.
				edit = prefs.edit();
				edit.putBoolean("confi_"+GoomeoApp.getEventId(), confi);
				edit.commit();

				// Searched after the events array, so an "advs" field placed earlier in the object
				// would be passed over.
				goToFirstToken(jp, "advs");
				getAdverts(cache, mapper.readTree(jp));

				// Sent only when the opening message was, with "dialog" false so the activity can
				// close what it opened.
				if(dialog) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", false);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}
				updated = true;
			}
		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		} catch (InterruptedException e) {
			GoomeoApp.logException("Interruption Loading", e);
		} catch (IllegalStateException e) {
			GoomeoApp.logException(e.getMessage(), e);
		} catch (SQLiteException e) {
			// Database errors raised by the adapters are logged here, and updated stays false.
			// NumberFormatException from a version is not among these catches.
			GoomeoApp.logException(e.getMessage(), e);
		}

		// The writer is open only if a rebuild began, so it is closed only then.
		if(cache.isOpen()) {
			cache.close();
		}

		System.gc();

		return updated;
	}

	/**
	 * Always rewrites the "info" cache, in the order version, "i1", "i2", "i3", then adverts. The
	 * result only reports whether the server version differs: stored 2 and server 2 still rewrite
	 * the cache but return false.
	 */
	private static boolean setModuleInfo(JsonParser jp, String version) {

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();
		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "info");

		cache.open();

		try {

			String json;
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			json = mapper.readTree(jp).toString();
			// Written before the version is parsed, so even a non-numeric version reaches the file
			// before parseInt throws.
			cache.write(json);
			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}
			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if(!designCached) {
				setModuleDesign(jp);
				designCached = true;
			}

			// Each goToFirstToken searches forward from the current position, so these fields must
			// arrive in this order.
			goToFirstToken(jp, "i1");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "i2");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "i3");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "advs");
			getAdverts(cache, mapper.readTree(jp));

			// There is no zero special case here. A null stored version with server 0 rewrites the
			// cache and returns false.
			if (versionInt != mVersionInt) {
				updated = true;
			}

		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}

		cache.close();

		System.gc();

		return updated;
	}

	/**
	 * Uses the same version rule and dialog as the scheduler, but the design is written only
	 * inside the rebuild branch. Rows come from "dm", and when NEWMAP is set, MapModule reads
	 * "newmps" from the same parser.
	 */
	private static boolean setModuleMap(JsonParser jp, String version, Context c) {

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();

		/*
		 * Si on charge à l'initialisation et que le cache existe déjà, alors on ne le regénère pas.
		 */
		if(version == null) {
			DBMapsAdapter schDB = new DBMapsAdapter(innerDB);
			if(schDB.cacheExist(GoomeoApp.getEventId())) {
				Json.gotoEndOfObject(jp);
				return updated;
			}
		}

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "map");

		try {
			JsonNode rn;
			String json;
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			json = mapper.readTree(jp).toString();

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}

			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if (versionInt != mVersionInt || (mVersionInt == 0)) {
				// The finally below runs on this return too. No transaction has begun yet, so it
				// does nothing.
				if (version != null && versionInt == 0 && mVersionInt == 0) {
					return false;
				}

				boolean dialog = false;
				if(version != null && versionInt > 0 && c != null) {
					dialog = true;
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", true);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}

				// Opened only after the version check, so a skipped update leaves the writer
				// closed and the final isOpen check skips close.
				cache.open();
				cache.write(json);

				// Unlike the scheduler and info setters, the design here is written only when the
				// maps are rebuilt.
				if(!designCached) {
					setModuleDesign(jp);
					designCached = true;
				}

				goToFirstToken(jp, "dm");
				rn = mapper.readTree(jp);

				Iterator<JsonNode> maps = rn.getElements();

				DBMapsAdapter mapDB = new DBMapsAdapter(innerDB);
				// Maps are deleted and reinserted in one transaction, with MapModule's own nested in
				// it. An exception part way through brings the old maps back.
				innerDB.beginTransaction();
				mapDB.deleteAll(GoomeoApp.getEventId());
				Map map;
				JsonNode ligne;
				while(maps.hasNext()) {
					Thread.sleep(1);
					ligne = maps.next();
					map = new Map(ligne);
					// Each row stores the parsed Map and its raw JSON. The 1 ms sleep in each pass
					// lets an interruption stop the loop, and the finally then ends the open
					// transaction.
					mapDB.add(GoomeoApp.getEventId(), map, ligne.toString());
				}

				// NEWMAP is a static switch. When it is off, "newmps" is not sought, and the
				// advert search continues from the end of "dm".
				if (GoomeoApp.NEWMAP) {
					goToFirstToken(jp, "newmps");
					MapModule mapsRqst = new MapModule(c);
					mapsRqst.newMap(jp);
				}
				// Committed before the adverts are read, so a failure while reading "advs" does
				// not undo the maps.
				innerDB.setTransactionSuccessful();
				innerDB.endTransaction();

				goToFirstToken(jp, "advs");
				getAdverts(cache, mapper.readTree(jp));

				if(dialog) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", false);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}
				}
				updated = true;
			}

		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		} catch (InterruptedException e) {
			GoomeoApp.logException("Interruption Loading", e);
		} finally {
			// a map load that failed part way ends its transaction here: its deletes are undone
			if (innerDB.inTransaction())
				innerDB.endTransaction();
		}

		if(cache.isOpen()) {
			cache.close();
		}

		System.gc();

		return updated;
	}

	/**
	 * Remplit les caches des medias en lisant les informations du flux JSON
	 *
	 * @return État de la mise à jour
	 */
	private static boolean setModuleMedia(JsonParser jp, String version) {
		// Writes the "media" cache on every call: the version, then the tree read at the parser's
		// current position, then adverts taken from that tree's "advs" member.
		boolean updated = false;
		String json;
		ObjectMapper mapper = new ObjectMapper();

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "media");
		cache.open();

		try {
			int versionInt;
			JsonNode rn;
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			json = mapper.readTree(jp).toString();
			cache.write(json);
			versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}
			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if(!designCached) {
				setModuleDesign(jp);
				designCached = true;
			}

			// Reads whatever value the parser is on after the version and the optional design
			// step. The "advs" lookup then expects that tree to be an object that holds it.
			rn = mapper.readTree(jp);
			json = rn.toString();

			cache.write(json);

			getAdverts(cache, rn.get("advs"));

			// As in setModuleInfo, the cache is rewritten whatever the versions are, and the
			// result only marks a change of version number.
			if (versionInt != mVersionInt) {
				updated = true;
			}

		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}

		cache.close();

		System.gc();

		return updated;
	}

	/**
	 * Same skip, version and dialog rules as the scheduler. After "v" come design "d", categories
	 * "c" with nested "scat", "ext" written to the cache, the "exh" array stored row by row, and
	 * finally "advs".
	 */
	private static boolean setModuleExhibitor(JsonParser jp, String version, Context c) {

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();
		/*
		 * Si on charge à l'initialisation et que le cache existe déjà, alors on ne le regénère pas.
		 */
		if(version == null) {
			DBExhibitorCacheAdapter schDB = new DBExhibitorCacheAdapter(innerDB);
			if(schDB.cacheExist(GoomeoApp.getEventId())) {
				Json.gotoEndOfObject(jp);
				return updated;
			}
		}

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()),"exhibitor");

		try {
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			String json = mapper.readTree(jp).toString();

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}

			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));


			if (versionInt != mVersionInt || (mVersionInt == 0)) {
				if (version != null && versionInt == 0 && mVersionInt == 0) {
					return false;
				}

				boolean dialog = false;
				if(version != null && versionInt > 0 && c != null) {
					dialog = true;
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", true);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}
					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}

				cache.open();

				cache.write(json);

				JsonNode rn;

				Iterator<JsonNode> catesParcours;

				// Records whether this call wrote the design, which decides whether the extra seek
				// below runs.
				boolean designStock = false;
				if(!designCached) {
					setModuleDesign(jp);
					designCached = true;
					designStock = true;
				}
				// The current name is compared with "c" by reference. This skips forward until the
				// categories field is reached, and the end of input throws.
				while(jp.getCurrentName() != "c") {
					if(jp.nextToken() == null) {
						throw new JsonParseException("Champ c absent", jp.getCurrentLocation());
					}
				}

				if(!designStock) {
					// Runs only when the design was not written in this call. The parser moves to
					// a token named "c" whose text is "}", and the search that follows then looks
					// for the next "c" field after it.
					goToFirstToken(jp,"c", "}");
				}

				// Leaves the parser on the value of "c", which readTree below takes whole.
				goToFirstToken(jp, "c");
				mapper = new ObjectMapper();
				rn = mapper.readTree(jp);

				Thread.sleep(1);

				DBCateExhibsAdapter cateDB = new DBCateExhibsAdapter(innerDB);
				try {
					// Old categories and their parent links are deleted inside the transaction.
					// Each "scat" entry is stored with its parent id and linked to it through
					// addAssos. Any exception is logged with a message only and ends the
					// transaction without setTransactionSuccessful.
					cateDB.beginTransaction();
					cateDB.deleteAll(GoomeoApp.getEventId());
					cateDB.deleteAllAssos(GoomeoApp.getEventId());
					catesParcours = rn.getElements();

					while(catesParcours.hasNext()) {
						JsonNode catJson = catesParcours.next();
						CategoryExhibitor cate = new CategoryExhibitor(catJson);
						cateDB.add(GoomeoApp.getEventId(), cate);
						Iterator<JsonNode> scatIt = catJson.get("scat").getElements();
						while(scatIt.hasNext()) {
							JsonNode scatNode = scatIt.next();
							CategoryExhibitor scate = new CategoryExhibitor(scatNode);
							scate.setCateMere(cate.getId());
							cateDB.add(GoomeoApp.getEventId(), scate);
							cateDB.addAssos(GoomeoApp.getEventId(), cate.getId(), scate.getId());
						}
					}
					cateDB.setTransactionSuccessful();
				} catch (Exception e) {
					GoomeoApp.logException("Erreur BDD cate exhib");
				} finally {
					if(innerDB != null) {
						cateDB.endTransaction();
					}
				}

				Thread.sleep(1);
				//Export category
				goToFirstToken(jp, "ext");
				// The "ext" value is cached as JSON text right after the version.
				json = mapper.readTree(jp).toString();
				cache.write(json);

				// Passons aux exhibs
				int count;

				// After "exh" the parser is on "[". One token further is "]" for an empty array,
				// giving count 0. Otherwise a second step reaches the first element, and count
				// starts at 1.
				goToFirstToken(jp, "exh");
				jp.nextToken();
				if(jp.getText() == "]") {
					count = 0;
				} else {
					jp.nextToken();
					count = 1;
				}

				int countSub;

				DBExhibitorCacheAdapter exhDB = new DBExhibitorCacheAdapter(innerDB);
				exhDB.beginTransaction();
				exhDB.deleteAll(GoomeoApp.getEventId());
				try {
				// Same element walk as the scheduler's event loop. Each exhibitor row keeps the
				// parsed object and its raw JSON.
				while(count > 0)
				{
					rn = mapper.readTree(jp);
					json = rn.toString();
                    Exhibitor exhib = new Exhibitor(rn);
                    exhDB.add(GoomeoApp.getEventId(), exhib, json);

					countSub = 0;
					do
					{
						if(jp.getText() == "{")
						{
							countSub++;
							count++;
						}
						else
						{
							if(jp.getText() == "}")
							{
								countSub--;
								count--;
							}
						}
						jp.nextToken();
					} while(countSub > 0);
					if (jp.getText() == "]") {
						break;
					} else {
						jp.nextToken();
						if (jp.getText() == "}") {
							count--;
						}
					}

				}
				exhDB.setTransactionSuccessful();
				} finally {
				// The exhibitor transaction is ended on every path. Only IllegalStateException,
				// which signals a closed database, has its own catch.
				if(innerDB != null) {
					exhDB.endTransaction();
				}
				}
				goToFirstToken(jp, "advs");
				getAdverts(cache, mapper.readTree(jp));

				if(dialog) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", false);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}
				updated = true;
			}
		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		} catch (InterruptedException e) {
			GoomeoApp.logException("Interruption Loading", e);
		} catch (IllegalStateException e) {
			// IllegalStateException is logged as a closed database. Other runtime exceptions, such
			// as NumberFormatException from a version, leave this method.
			GoomeoApp.logException("BDD closed", e);
		}

		if(cache != null) {
			if (cache.isOpen()) {
				cache.close();
			}
		}

		System.gc();

		return updated;
	}

	/**
	 * Same skip, version and dialog rules as the scheduler. After "v" and the design, the "sps"
	 * array is read as one tree, each element is stored with its raw JSON inside a transaction,
	 * and then "advs" is read.
	 */
	private static boolean setModuleSpeaker(JsonParser jp, String version, Context c){

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();
		/*
		 * Si on charge à l'initialisation et que le cache existe déjà, alors on ne le regénère pas.
		 */
		if(version == null) {
			DBSpeakersAdapter schDB = new DBSpeakersAdapter(innerDB);
			if(schDB.cacheExist(GoomeoApp.getEventId())) {
				Json.gotoEndOfObject(jp);
				return updated;
			}
		}

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "speaker");

		try {
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			String json = mapper.readTree(jp).toString();

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}

			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if (versionInt != mVersionInt || (mVersionInt == 0)) {
				if (version != null && versionInt == 0 && mVersionInt == 0) {
					return false;
				}

				boolean dialog = false;
				if(version != null && versionInt > 0 && c != null) {
					dialog = true;
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", true);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}
					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}

				cache.open();

				cache.write(json);

				if(!designCached) {
					setModuleDesign(jp);
					designCached = true;
				}

				Thread.sleep(1);

				goToFirstToken(jp, "sps");

				JsonNode current;
				// The whole "sps" array is held in memory as one tree, unlike the token-by-token
				// walk used for events, exhibitors and products.
				Iterator<JsonNode> it = mapper.readTree(jp).getElements();

				DBSpeakersAdapter spkDB = new DBSpeakersAdapter(innerDB);
				// The deletes and inserts share one transaction, so they take effect together only
				// when setTransactionSuccessful is reached.
				spkDB.beginTransaction();
				spkDB.deleteAll(GoomeoApp.getEventId());

				try {
					Speaker speak;
					while (it.hasNext()) {
						current = it.next();
						speak = new Speaker(current);
						spkDB.add(GoomeoApp.getEventId(), speak, current.toString());
					}
					spkDB.setTransactionSuccessful();
				} catch (Exception e) {
					GoomeoApp.logException("Erreur BDD Speaker...", e);
				} finally {
					if(innerDB != null) {
						spkDB.endTransaction();
					}
				}

				Thread.sleep(1);

				goToFirstToken(jp, "advs");
				getAdverts(cache, mapper.readTree(jp));

				if(dialog) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", false);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}
				updated = true;
			}
		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		} catch (InterruptedException e) {
			GoomeoApp.logException("Interruption Loading", e);
		}

		if(cache.isOpen()) {
			cache.close();
		}

		System.gc();

		return updated;
	}

	/**
	 * Always rewrites the "visit" cache with the version, then the text of "rp", "nt", "mt", "mb"
	 * and "ht" from the "mvc" object in that order, then the adverts. A missing member makes
	 * rn.get return null, and the call on it throws NullPointerException.
	 */
	private static boolean setModuleVisite(JsonParser jp, String version){

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "visit");

		try {
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			String json = mapper.readTree(jp).toString();

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}

			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			// Opened only after both versions parse, so a bad version leaves the writer closed and
			// the final isOpen check skips close.
			cache.open();

			cache.write(json);

			if(!designCached) {
				setModuleDesign(jp);
				designCached = true;
			}

			goToFirstToken(jp,"mvc");

			JsonNode rn = mapper.readTree(jp);
			GoomeoApp.logDebug("Module ma visite " + rn.toString());
			// getTextValue yields the bare text without quotes, unlike the version, which is
			// written as serialized JSON.
			cache.write(rn.get("rp").getTextValue());
			cache.write(rn.get("nt").getTextValue());
			cache.write(rn.get("mt").getTextValue());
			cache.write(rn.get("mb").getTextValue());
			cache.write(rn.get("ht").getTextValue());

			goToFirstToken(jp, "advs");
			getAdverts(cache, mapper.readTree(jp));

			if(versionInt != mVersionInt){
				updated = true;
			}
		}
		 catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		} catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}

		if(cache.isOpen()) {
			cache.close();
		}

		System.gc();

		return updated;
	}

	/**
	 * Always rewrites "weblink" with the version, then id and url from "lk", then the adverts. The
	 * result is true only when the version changed.
	 */
	private static boolean setModuleWebLink(JsonParser jp, String version){

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "weblink");

		cache.open();

		try {
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			String json = mapper.readTree(jp).toString();

			cache.write(json);

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}
			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if(!designCached) {
				setModuleDesign(jp);
				designCached = true;
			}

			goToFirstToken(jp, "lk");

			JsonNode rn = mapper.readTree(jp);
			// Both members must exist, otherwise neither is written and the file holds only the
			// version and the adverts.
			if(rn.has("id") && rn.has("url")) {
				cache.write(rn.get("id").getTextValue());
				cache.write(rn.get("url").getTextValue());
			}

			goToFirstToken(jp, "advs");
			getAdverts(cache, mapper.readTree(jp));

			if(versionInt != mVersionInt){
				updated = true;
			}
		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		} catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}

		cache.close();

		System.gc();

		return updated;
	}

	/**
	 * Writes the version, then eight values in the fixed order "tw", "twc", "twt", "wall", "wa",
	 * "wtt", "wm", "wgps". Each value is serialized as JSON, so string values keep their quotes.
	 */
	private static boolean setModuleLive(JsonParser jp, String version){

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "live");

		cache.open();

		try {
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			String json = mapper.readTree(jp).toString();

			cache.write(json);

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}
			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if(!designCached) {
				setModuleDesign(jp);
				designCached = true;
			}

			// Every seek starts where the previous read stopped, so a field sent out of this order
			// is passed over and the seek runs on to a later match or to the end of input.
			goToFirstToken(jp, "tw");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "twc");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "twt");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "wall");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "wa");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "wtt");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "wm");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "wgps");
			json = mapper.readTree(jp).toString();
			cache.write(json);

			goToFirstToken(jp, "advs");
			getAdverts(cache, mapper.readTree(jp));

			if(versionInt != mVersionInt) {
				updated = true;
			}
		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		} catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}
		cache.close();

		System.gc();

		return updated;
	}

    /**
     * Writes only the version and the adverts. No other field of this module is read here.
     */
    private static boolean setModuleQRCode(JsonParser jp, String version){

        boolean updated = false;
        ObjectMapper mapper = new ObjectMapper();

        JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "qrcode");

        cache.open();

        try {
            jp.nextToken();
            goToFirstToken(jp, "v");

            // On récupère le numéro de version
            String json = mapper.readTree(jp).toString();

            cache.write(json);

            int versionInt = 0;
            if (version != null) {
                version = version.trim();
                version = version.replaceAll("\\\"", "");
                versionInt = Integer.parseInt(version);
            }
            int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

            if(!designCached) {
                setModuleDesign(jp);
                designCached = true;
            }

            // The adverts are read after the optional design, so "advs" must follow "d" in the
            // stream.
            goToFirstToken(jp, "advs");
            getAdverts(cache, mapper.readTree(jp));

            if(versionInt != mVersionInt) {
                updated = true;
            }
        }
        catch (JsonParseException e) {
            GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
        } catch (JsonProcessingException e) {
            GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
        } catch (IOException e) {
            GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
        }
        cache.close();

        System.gc();

        return updated;
    }

	/**
	 * Same skip, version and dialog rules as the scheduler. It reads "pdtcat" with nested "scat",
	 * writes "pdtex" to the cache, stores the "pdts" array row by row, then reads "advs".
	 */
	private static boolean setModuleProduct(JsonParser jp, String version, Context c) {

		boolean updated = false;
		ObjectMapper mapper = new ObjectMapper();
		/*
		 * Si on charge à l'initialisation et que le cache existe déjà, alors on ne le regénère pas.
		 */
		if(version == null) {
			DBProductsAdapter schDB = new DBProductsAdapter(innerDB);
			if(schDB.cacheExist(GoomeoApp.getEventId())) {
				Json.gotoEndOfObject(jp);
				return updated;
			}
		}

		JCacheWriter cache = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "product");

		try {
			jp.nextToken();
			goToFirstToken(jp, "v");

			// On récupère le numéro de version
			String json = mapper.readTree(jp).toString();

			int versionInt = 0;
			if (version != null) {
				version = version.trim();
				version = version.replaceAll("\\\"", "");
				versionInt = Integer.parseInt(version);
			}

			int mVersionInt = Integer.parseInt(json.trim().replaceAll("\\\"", ""));

			if (versionInt != mVersionInt || (mVersionInt == 0)) {
				if (version != null && versionInt == 0 && mVersionInt == 0) {
					return false;
				}

				boolean dialog = false;
				if(version != null && versionInt > 0 && c != null) {
					dialog = true;
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", true);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}
					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}

				cache.open();

				cache.write(json);

				JsonNode rn;

				Iterator<JsonNode> catesParcours;

				boolean designStock = false;
				if(!designCached) {
					setModuleDesign(jp);
					designCached = true;
					designStock = true;
				}
				// Here the literal is compared with equals(). A null name, such as on an
				// array token, is simply stepped over, and the end of input throws. Once this
				// loop ends, the current name is always "pdtcat", so only the else branch below
				// can run.
				while(!"pdtcat".equals(jp.getCurrentName())) {
					if(jp.nextToken() == null) {
						throw new JsonParseException("Champ pdtcat absent", jp.getCurrentLocation());
					}
				}

				if(!jp.getCurrentName().equals("pdtcat")) {
					if(!designStock) {
						goToFirstToken(jp, "pdtcat", "}");
					}

					goToFirstToken(jp, "pdtcat");
				} else {
					// Steps from the "pdtcat" name onto its value, so readTree takes the whole
					// category array.
					jp.nextToken();
				}

				mapper = new ObjectMapper();
				rn = mapper.readTree(jp);

				Thread.sleep(1);

				DBProductsCategoriesAdapter cateDB = new DBProductsCategoriesAdapter(innerDB);
				// Categories get their own transaction, ended in the finally below whatever
				// happens in the loop.
				cateDB.beginTransaction();
				cateDB.deleteAll(GoomeoApp.getEventId());

				try {
				catesParcours = rn.getElements();

				while(catesParcours.hasNext()) {
					Thread.sleep(1);
					JsonNode catJson = catesParcours.next();
					CategoryProduct cate = new CategoryProduct(catJson);
					cateDB.add(GoomeoApp.getEventId(), cate);
					// A category without "scat" throws NullPointerException. That exception is not
					// caught here, but the category transaction is still ended.
					Iterator<JsonNode> scatIt = catJson.get("scat").getElements();
					while(scatIt.hasNext()) {
						JsonNode scatNode = scatIt.next();
						CategoryProduct scate = new CategoryProduct(scatNode);
						scate.setCateMere(cate.getId());
						cateDB.add(GoomeoApp.getEventId(), scate);
					}
				}
				cateDB.setTransactionSuccessful();
				} finally {
				// This commits the product categories before the products are parsed. A later
				// failure leaves the new categories next to the old products.
				cateDB.endTransaction();
				}

				//Export category
				goToFirstToken(jp, "pdtex");
				json = mapper.readTree(jp).toString();
				cache.write(json);

				// Passons aux produits
				int count;

				// Same start logic as for "exh": "]" right after "[" gives count 0, otherwise a
				// second step reaches the first product and count is 1.
				goToFirstToken(jp, "pdts");
				jp.nextToken();
				if(jp.getText() == "]")
				{
					count = 0;
				}
				else
				{
					jp.nextToken();
					count = 1;
				}

				int countSub;

				DBProductsAdapter prodDB = new DBProductsAdapter(innerDB);
				prodDB.beginTransaction();
				prodDB.deleteAll(GoomeoApp.getEventId());

				try {

				// Same counter walk as the scheduler's event loop. The 1 ms sleep in each pass
				// lets an interruption end the loop, and the finally still ends the transaction.
				while(count > 0)
				{
					Thread.sleep(1);
					rn = mapper.readTree(jp);
					json = rn.toString();
					Product produit = new Product(rn);
					// Each row stores the parsed Product and its raw JSON string.
					prodDB.add(GoomeoApp.getEventId(), produit, json);
					countSub = 0;
					do {
						if(jp.getText() == "{") {
							countSub++;
							count++;
						} else if(jp.getText() == "}") {
							countSub--;
							count--;
						}
						jp.nextToken();
					} while(countSub > 0);

					if (jp.getText() == "]") {
						break;
					} else {
						jp.nextToken();
						if (jp.getText() == "}") {
							count--;
						}
					}

				}

				prodDB.setTransactionSuccessful();
				} finally {
					prodDB.endTransaction();
				}

				goToFirstToken(jp, "advs");
				getAdverts(cache, mapper.readTree(jp));

				if(dialog) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("dialog", false);
					msg.setData(b);
					if(c instanceof ModuleActivity) {
						((ModuleActivity) c).dialogHandler.handleMessage(msg);
					}

					if(c instanceof ScrollableTabActivity) {
						((ScrollableTabActivity) c).dialogHandler.handleMessage(msg);
					}

				}
				updated = true;
			}

		} catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		} catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		} catch (InterruptedException e) {
			GoomeoApp.logException("Interruption Loading", e);
		}

		if(cache.isOpen()) {
			cache.close();
		}

		System.gc();
		System.gc();

		return updated;
	}


	/**
	 * POSTs the parameters form-encoded and returns the body wrapped in an InflaterInputStream,
	 * which expects zlib data. Inflation happens as the caller reads, so a body that is not
	 * compressed fails only then, as an IOException inside the parser. Returns null when the
	 * request fails or the response has no entity.
	 */
	private static InputStream requestInflatedJson(String path, List<NameValuePair> parameters, String site) {
		InputStream inputStream = null;
		HttpParams httpParameters = new BasicHttpParams();
		// In milliseconds. Only the connection timeout is configured here; no socket read timeout
		// is set.
		int timeoutConnection = 15000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);

		String url = GoomeoApp.getCurrentHost() + path;
		// Choosing the demo host also sets DEMONSTRATION, which sends every later event and module
		// request to the demo URL as well.
		if(site != null && site.equals("demo")) {
			url = GoomeoApp.getDemoUrl() + path;
			GoomeoApp.DEMONSTRATION = true;
		}
		HttpPost httpPost = new HttpPost(url);
		try {
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters);
			httpPost.setEntity(formEntity);
			GoomeoApp.logInformation("Lancement de la requête de récupération du JSON (" + url + ")");
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			// The response and the request drop their references to the entity. The local
			// httpEntity still holds the content stream returned below.
			httpResponse.setEntity(null);
			httpPost.setEntity(null);
			System.gc();
			GoomeoApp.logInformation("Réponse reçue");
			if (httpEntity != null) {
				GoomeoApp.logInformation("Réponse non-vide");
				// The connection stays open until the caller closes this stream, which each getter
				// does after parsing.
				inputStream = new InflaterInputStream(httpEntity.getContent());
				System.gc();
			}
		}
		catch (UnsupportedEncodingException e) {
			GoomeoApp.logException("Erreur d'encodage lors de la récupération du JSON depuis le web...", e);
		}
		catch (ClientProtocolException e) {
			GoomeoApp.logException("Erreur de protocole lors de la récupération du JSON depuis le web...", e);
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur de communication lors de la récupération du JSON depuis le web...", e);
		}

		return inputStream;
	}

	/**
	 * Sends the current event id and the device language. The request goes to the demo host while
	 * DEMONSTRATION is set.
	 */
	private static InputStream requestInflatedJsonEvent(String path) {
		List<NameValuePair> parameters = new ArrayList<>();

		parameters.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
		parameters.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp.getTerminalID())));
		parameters.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp.getEventId())));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("screen", GoomeoApp.getScreenSize()));
		parameters.add(new BasicNameValuePair("format", "cjson"));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
		if(GoomeoApp.DEMONSTRATION) {
			return requestInflatedJson(path, parameters, "demo");
		}
		return requestInflatedJson(path, parameters, null);
	}


	private static InputStream requestInflatedJsonEvents(String path, String searchable) {
		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
		parameters.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp.getTerminalID())));
		parameters.add(new BasicNameValuePair("screen", GoomeoApp.getScreenSize()));
		parameters.add(new BasicNameValuePair("search", searchable != null ? searchable : ""));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("format", "cjson"));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));

		// Stays 0 for a null search, so the '@' test fails and the current host is used. An empty
		// string throws StringIndexOutOfBoundsException at charAt(0).
		char searchType = 0;
		if(searchable != null) {
			searchType = searchable.charAt(0);
		}

		if(searchType == '@') {
			return requestInflatedJson(path, parameters, "demo");
		}
		return requestInflatedJson(path, parameters, null);
	}

	/**
	 * The module number is sent as a name obtained from Tools.getModuleName.
	 */
	private static InputStream requestInflatedJsonModule(int module, String version) {
		String path = "/mapi/event/getmodule";
		List<NameValuePair> parameters = new ArrayList<>();
		parameters.add(new BasicNameValuePair("apiKey", GoomeoApp.getAPIKey()));
		parameters.add(new BasicNameValuePair("idPhone", String.valueOf(GoomeoApp.getTerminalID())));
		parameters.add(new BasicNameValuePair("idEvent", String.valueOf(GoomeoApp.getEventId())));
		parameters.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		parameters.add(new BasicNameValuePair("module", Tools.getModuleName(module)));
		parameters.add(new BasicNameValuePair("screen", GoomeoApp.getScreenSize()));
		// Omitted when version is null, so the server sees a first load with no stored version.
		if(version != null) {
			parameters.add(new BasicNameValuePair("version", version));
		}
		parameters.add(new BasicNameValuePair("format", "cjson"));
		parameters.add(new BasicNameValuePair("appVersion", Tools.getSoftwareVersion()));
		if(GoomeoApp.DEMONSTRATION) {
			return requestInflatedJson(path, parameters, "demo");
		}
		return requestInflatedJson(path, parameters, null);
	}


	/**
	 * Advances until the current name is name, then one token more, which leaves the parser on
	 * that field's value. Returns true on a match, and false at end of input or on a logged parse
	 * or read error. When it is called while already on that field's value, the name still
	 * matches, and the single step moves into or past that value.
	 */
	private static boolean goToFirstToken(JsonParser jp, String name) {
		boolean retour = true;

		try {
			// Field names are compared by reference, not with equals(). This works because Jackson
			// interns field names by default, so a name read from the stream is the same object as
			// a string literal. If that interning is disabled, the loop never matches and stops
			// at the end of input, returning false. If the name is absent, the same happens:
			// the parser runs to the end and getCurrentName() is never equal.
			while(jp.getCurrentName() != name)
			{
				if(jp.nextToken() == null) {
					return false;
				}
			}
			// Steps from the field name onto its value, so the caller's readTree reads the whole
			// value.
			jp.nextToken();
		}
		catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
			retour = false;
		}
		catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
			retour = false;
		}
		return retour;
	}

	/**
	 * Like the two-argument form, but it also requires the current token's text to be text,
	 * compared by reference. It returns nothing and ends silently at end of input or after a
	 * logged error.
	 */
	private static void goToFirstToken(JsonParser jp, String name, String text) {
		try
		{
			// Both conditions must hold on the same token, e.g. name "c" with text "}" matches
			// only the closing brace of a value that belongs to field "c".
			while(jp.getCurrentName() != name || jp.getText() != text)
			{
				if(jp.nextToken() == null) {
					return;
				}
			}
			jp.nextToken();
		}
		catch (JsonParseException e)
		{
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		}
		catch (IOException e)
		{
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		}
	}

	/**
	 * Replaces one module's adverts for the current event. The module id is derived from
	 * cache.getName() through Tools.getModuleId. It uses the database returned by DatabaseManager,
	 * not innerDB.
	 */
	private static void getAdverts(JCacheWriter cache, JsonNode rn) {
		// Called outside the try, so a null node throws NullPointerException to the caller.
		Iterator<JsonNode> elements = rn.getElements();
		try {
			SQLiteDatabase database = DatabaseManager.getDB(GoomeoApp.getContext());
			DBAdvertAdapter db = new DBAdvertAdapter(database);
			// The delete runs before the transaction begins, so it is not undone if the inserts
			// fail.
			db.deleteByModule(GoomeoApp.getEventId(), Tools.getModuleId(cache.getName()));
			db.beginTransaction();
			JsonNode elem;
			Advert adv;
			while(elements.hasNext()) {
				elem = elements.next();
				// Every advert is tagged with the same module id used for the delete above.
				adv = new Advert(elem, Tools.getModuleId(cache.getName()));
				db.add(GoomeoApp.getEventId(), adv);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch(Exception e) {
			// Any exception is logged with a message only. The caller carries on as if the adverts
			// were stored.
			GoomeoApp.logException("Erreur BDD ADV");
		}
	}
}

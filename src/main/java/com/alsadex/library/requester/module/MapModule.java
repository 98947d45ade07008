/*
 * Rebuilds the stored maps, booths and booth-to-exhibitor links of the current event from a
 * streamed module payload. save compares the payload version with the caller's, stores the design
 * once, rewrites every map inside one database transaction and then hands the advert array to
 * AdvertModule. newMap rewrites the same tables from a parser already inside a map array and also
 * stores walls; both use boothStyle for the optional booth colours.
 */
package com.alsadex.library.requester.module;

import android.content.Context;

import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.maps.DBAExhibBoothsAdapter;
import com.alsadex.adapters.modulescache.maps.DBBoothAdapter;
import com.alsadex.cache.JCacheWriter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.requester.utils.JsonUtils;
import com.alsadex.models.Map;

import java.io.IOException;
import java.util.Iterator;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.ObjectMapper;

public class MapModule extends ModuleAbstract {

	public MapModule(Context context) {
		super(context);
	}

	@Override
	public boolean save(JsonParser jp, String version) {
		// super.save resets the inherited fields, db included, so initDB must come after it.
		super.save(jp, version);
		initDB();
		cacheW = new JCacheWriter(String.valueOf(GoomeoApp.getEventId()), "map");
		boolean dialog;
		try {
			mapper = new ObjectMapper();
			jp.nextToken();
			JsonUtils.goToFirstToken(jp, "v");
			rn = mapper.readTree(jp);
			String mVersion = rn.toString();
			// Both versions may arrive as quoted JSON text, so quotes are stripped before parsing:
			// a version node "12" prints with its quotes and becomes 12. A null caller version
			// counts as 0.
			int versionInt = (version == null) ? 0 : Integer.parseInt(version
					.trim().replaceAll("\\\"", ""));
			int mVersionInt = Integer.parseInt(mVersion.trim().replaceAll(
					"\\\"", ""));
			// The tables are rewritten when the versions differ or the payload says 0. When both
			// are 0 and a caller version is given, nothing is saved and false is returned.
			if (versionInt != mVersionInt || mVersionInt == 0) {
				if (versionInt == 0 && mVersionInt == 0 && version != null) {
					return false;
				}
				// The wait dialog opens only for an update over an existing version, and
				// showDialog closes it after the adverts are stored.
				dialog = waitDialog(version, versionInt);
				// ModuleAdapter clears this static flag before each call; setting it after the
				// write marks the design as stored for the rest of that call.
				if (!ModuleAdapter.getDesign()) {
					DesignModule design = new DesignModule(mContext);
					design.save(jp, null);
					ModuleAdapter.setDesign(true);
				}
				JsonUtils.goToFirstToken(jp, "dm");
				DBMapsAdapter mapDB = new DBMapsAdapter(db);
				DBBoothAdapter boothsDB = new DBBoothAdapter(db);
				DBAExhibBoothsAdapter aebDB = new DBAExhibBoothsAdapter(db);
				// Deletes happen inside the transaction, so a failure later restores the old maps.
				db.beginTransaction();
				mapDB.deleteAllTileMaps(GoomeoApp.getEventId());
				boothsDB.deleteAll(GoomeoApp.getEventId());
				aebDB.deleteAll(GoomeoApp.getEventId());
				// Each element of the dm array is read as its own tree, one map at a time.
				while (jp.nextToken() != JsonToken.END_ARRAY) {
					// Sleeping lets an interrupt of this thread surface as InterruptedException,
					// which is caught below and rolls the transaction back.
					Thread.sleep(1);
					
					JsonNode ligne = mapper.readTree(jp);
					Map map = new Map(ligne);
					// Booth styles, PF and tiles are optional, as in newMap; the style is kept only
					// with its four colours.
					String PF = null, tiles = null, boothJson = boothStyle(ligne);
					if (ligne.has("PF"))
						PF = ligne.get("PF").toString();
					if (ligne.has("tiles"))
						tiles = ligne.get("tiles").toString();
					mapDB.add(GoomeoApp.getEventId(), map, map.toJson(), PF, tiles, null, boothJson);
					try {
						// A map without booths or items makes get return null. The exception is
						// logged and the loop moves on to the next map, keeping the map row
						// already added.
						Iterator<JsonNode> booths = ligne.get("booths").get("items").getElements();
                        JsonNode booth;
						while (booths.hasNext()) {
							booth = booths.next();
							boothsDB.add(GoomeoApp.getEventId(), map.getId(), booth);
							if (booth.has("exhibs"))
                                try{
                                    // exhibs is a comma-separated id list: for booth id 4 and
                                    // exhibs 3,7, the links (3, 4) and (7, 4) are added. A failure
                                    // here skips only this booth's remaining links.
                                    int[] idExhibsTab = Tools.convertStringArraytoIntArray(booth.get("exhibs").getTextValue().split(","));
                                    for (int i = 0; i < idExhibsTab.length; i++) {
                                        aebDB.add(GoomeoApp.getEventId(), idExhibsTab[i], Integer.parseInt(booth.get("id").getTextValue()));
                                    }
                                } catch(Exception e){
                                    GoomeoApp.logException("Erreur dans l'ajout liaison exposant booth", e);
                                }
						}
					} catch (Exception e) {
						GoomeoApp.logException("Erreur dans l'ajout booth", e);
					}
				}
				JsonUtils.goToFirstToken(jp, "advs");
				AdvertModule adverts = new AdvertModule(mContext);
				// updated is set only after the adverts are stored. Any exception above leaves it
				// false and the deletes rolled back.
				adverts.getAdverts(cacheW, mapper.readTree(jp));
				showDialog(dialog);
				updated = true;
			}
			// a transaction is only open when the maps were rewritten
			if (db.inTransaction())
				db.setTransactionSuccessful();
		} catch (JsonParseException e) {
			GoomeoApp.logException("Erreur lors du parsing du JSON...", e);
		} catch (JsonProcessingException e) {
			GoomeoApp.logException("Erreur lors du traitement du JSON...", e);
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la lecture du JSON...", e);
		} catch ( InterruptedException e) {
			GoomeoApp.logException("Interruption Loading", e);
		} catch (IllegalStateException e) {
			GoomeoApp.logException("Erreur BDD", e);
		} 
         finally {
			if (db != null && db.inTransaction())
				db.endTransaction();
		}
		if (cacheW.isOpen())
			cacheW.close();
		cacheW = null;
		mapper = null;
		System.gc();
		return updated;
	}

	@Override
	public boolean get(String version) {
		return super.get(version);
	}
	
	/**
	 * Expects the parser inside a map array, with each token before END_ARRAY starting a map
	 * object. Unlike save, it checks booths and items before using them and stores walls.
	 */
	public void newMap(JsonParser jp) {
		initDB();
		DBMapsAdapter mapDB = new DBMapsAdapter(db);
		DBBoothAdapter boothsDB = new DBBoothAdapter(db);
		DBAExhibBoothsAdapter aebDB = new DBAExhibBoothsAdapter(db);
		try {
			mapper = new ObjectMapper();
			db.beginTransaction();
			mapDB.deleteAllTileMaps(GoomeoApp.getEventId());
			boothsDB.deleteAll(GoomeoApp.getEventId());
			aebDB.deleteAll(GoomeoApp.getEventId());
			while (jp.nextToken() != JsonToken.END_ARRAY) {
				JsonNode ligne = mapper.readTree(jp);
				Map map = new Map(ligne);
				String PF = null, tiles = null, wall = null, boothJson = boothStyle(ligne);
				if (ligne.has("PF"))
					PF = ligne.get("PF").toString();
				if (ligne.has("tiles"))
					tiles = ligne.get("tiles").toString();
				// A length over two skips an empty array or object, [] or {}.
				if (ligne.has("walls") && ligne.get("walls").toString().length()>2)
					wall = ligne.get("walls").toString();
				mapDB.add(GoomeoApp.getEventId(), map, map.toJson(), PF, tiles, wall, boothJson);
				if (ligne.has("booths")) {
					if (ligne.get("booths").has("items")){
						Iterator<JsonNode> booths = ligne.get("booths").get("items").getElements();
						JsonNode booth;
						while (booths.hasNext()) {
							booth = booths.next();
							boothsDB.add(GoomeoApp.getEventId(), map.getId(), booth);
							// An empty exhibs string adds no links.
							if (booth.has("exhibs") && booth.get("exhibs").getTextValue().length() >0 && !booth.get("exhibs").getTextValue().equals("")){
								int[] idExhibsTab = Tools.convertStringArraytoIntArray(booth.get("exhibs").getTextValue().split(","));
								for (int i = 0; i < idExhibsTab.length; i++) {
									aebDB.add(GoomeoApp.getEventId(), idExhibsTab[i], Integer.parseInt(booth.get("id").getTextValue()));
								}
							}
						}
					}
				}
			}
			db.setTransactionSuccessful();
		}  catch (JsonParseException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		finally {
			// Always ends the transaction; without setTransactionSuccessful the deletes and inserts
			// are rolled back.
			if (db != null)
				db.endTransaction();
		}
	}

	/** The booth style as stored with the map, or null unless its four colours are all given. */
	private static String boothStyle(JsonNode ligne) {
		// path gives a missing node instead of null, so a map without booths simply yields null.
		JsonNode booths = ligne.path("booths");
		if (!(booths.has("border") && booths.has("fill") && booths.has("showname") && booths.has("selection")))
			return null;
		return "{\"border\":\"" + booths.get("border").getTextValue() + "\",\"fill\":\"" + booths.get("fill").getTextValue() + "\",\"showname\":\"" + booths.get("showname").getTextValue() + "\",\"selection\":\""+ booths.get("selection").getTextValue() + "\"}";
	}
}

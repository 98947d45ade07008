/*
 * Reads per-event cache files through JCacheReader and turns their lines into model objects using
 * Jackson's tree model. Most readers follow the same pattern: open a reader keyed by the current
 * event id and a cache name, discard the first line (the one checkMajModule and checkMajMenu pass
 * to JRequester as the version), read the following lines as JSON blocks or plain values, build
 * the objects, then close the reader, call System.gc and log heap usage. When the file cannot be
 * opened, several module readers ask JRequester to fetch the module and then call themselves
 * again. getModule dispatches on a module number, the scheduler and exhibitor readers merge
 * per-user rows from SQLite adapters, and the two checkMaj methods refresh ModuleContainer when
 * JRequester reports an update.
 */
package com.alsadex.json;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.cache.JCacheReader;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.Event;
import com.alsadex.models.Map;
import com.alsadex.models.Menu;
import com.alsadex.models.exhibitor.CategoryExhibitor;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.info.Info;
import com.alsadex.models.info.Partner;
import com.alsadex.models.live.Live;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.File;
import com.alsadex.models.media.Media;
import com.alsadex.models.media.Movie;
import com.alsadex.models.media.Picture;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.models.visit.ReportContent;
import com.alsadex.modules.ModuleContainer;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Moteur de lecture des fichiers JSON en cache
 * 
 */
public class JCacheEngine {

    /**
     * Récupère un module en cache. Le moteur s'occupe du parsing du JSON et
     * créé un objet correspondant au module associé.
     * 
     * @param module type du module
     * @return object associé au module, ou null si le type est inconnu.
     */
    public static Object getModule(int module, SQLiteDatabase db) {
        // Any number without a case (for example 1 or 8) falls through the switch and leaves
        // content null. Each case passes the database handle on, so readers that fall back to
        // JRequester can use it.
        Object content = null;
        switch (module) {
            case 2: // agenda
                content = getModuleScheduler(db);
                break;
            case 9: // exposants
                // Exhibitors (9) and products (14) share one reader. Only the cache name and the
                // number used for the fallback fetch differ.
                content = getModuleExtras(db, 9, "exhibitor");
                break;
            case 14: // produits
                content = getModuleExtras(db, 14, "product");
                break;
            case 6: // médias
                content = getModuleMedia(db);
                break;
            case 3: // informations
                content = getModuleInfo(db);
                break;
            case 11: // speakers
                content = getModuleSpeaker(db);
                break;
            case 10: // liens web
                content = getModuleWebLink(db);
                break;
            case 5: // plans
                content = getModuleMap(db);
                break;
            case 4: // live
                content = getModuleLive(db);
                break;
            case 7: // visite
                content = getModuleVisite(db);
                break;
        }
        return content;
    }

    /**
     * Récupère l'evenement courant en cache.
     * 
     * @return event Event
     */
    public static Event getEvent() {
        // Unlike the module readers, this one skips no line: the first read of the "standalone"
        // cache is parsed as the whole event. evt stays null if any of the caught exceptions
        // occurs.
        Event evt = null;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "standalone");
        // The result of open is not checked here. Whatever read returns goes to the parser, and a
        // NullPointerException raised on the way is caught below.
        cache.open();

        String sEvent = cache.read();
        JsonFactory jf = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonParser jp = jf.createJsonParser(sEvent);
            JsonNode men = mapper.readTree(jp);

            // The parser is closed once the tree is built, because only the JsonNode is used from
            // here on.
            jp.close();

            // The Event constructor can throw ParseException, which the catch below reports as an
            // invalid date.
            evt = new Event(men);
        } catch (JsonParseException e) {
            GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON de l'event (" + sEvent + ")");
        } catch (IOException e) {
            GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON de l'event (" + sEvent + ")");
        } catch (ParseException e) {
            GoomeoApp.logException("Erreur lors de la création de l'objet Event : l'une des dates est invalide.");
        } catch (NullPointerException e) {
            GoomeoApp.logException("Erreur cache", e);
        }

        // Placed after the try so the reader is released both after success and after any caught
        // exception has been logged.
        cache.close();
        // System.gc is only a request to the VM. The logHeap calls before and after bracket the
        // read so memory use can be compared.
        System.gc();
        GoomeoApp.logHeap(JCacheEngine.class);

        return evt;
    }

    /**
     * Récupère l'ensemble des événements.
     * 
     * @param searchable true : lit le cache de recherche des événements / false : lit le cache des événements.
     * @return la liste des événements.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Event> getEvents(boolean searchable) {
        // Declared outside the try so the ParseException handler can print the node that failed.
        JsonNode currentEvent = null;

        ArrayList<Event> listEvents = new ArrayList<Event>();

        // Both event lists are read with a null event id, because they are not tied to the current
        // event.
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache;

        // The flag only chooses the cache name, "events" or "eventsSearch". Parsing is the same
        // for both.
        if (!searchable) {
            cache = new JCacheReader(null, "events");
        } else {
            cache = new JCacheReader(null, "eventsSearch");
        }

        // If the file cannot be opened, nothing is parsed and the empty list is returned.
        if (cache.open()) {
            // As in getEvent, no version line is skipped: the first line holds the whole JSON.
            String sEvent = cache.read();
            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonParser jp = jf.createJsonParser(sEvent);

                JsonNode eBlock = mapper.readTree(jp);
                // The expected shape is a root object whose "a" member contains an array "b". Each
                // element of "b" becomes an Event, appended in array order.
                JsonNode eBlock2 = eBlock.get("a");
                Iterator<JsonNode> moduleElement = eBlock2.get("b").getElements();

                while (moduleElement.hasNext()) {
                    currentEvent = moduleElement.next();
                    Event event = new Event(currentEvent);
                    listEvents.add(event);
                }

            } catch (JsonParseException e) {
                GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des events (" + sEvent + ")");
            } catch (IOException e) {
                GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des events (" + sEvent + ")");
            } catch (ParseException e) {
                // A date error stops the loop. Events already added stay in the list, so for
                // example a failure on the third element returns the first two.
                GoomeoApp.logException("Erreur de lecture lors de la récupération de la date d'un event (" + currentEvent.toString() + ")");
            } catch (NullPointerException e) {
                // Fichier vide
            }

            // Any of the caught exceptions, including a missing "a" or "b" that raises
            // NullPointerException, ends up here. The list returned may therefore be partial or
            // empty.
            cache.close();
            System.gc();
        }
        GoomeoApp.logHeap(JCacheEngine.class);
        return listEvents;
    }

    /**
     * Récupère le menu en cache. Le moteur s'occupe du parsing du JSON et créé un objet correspondant au menu.
     * 
     * @return menu Menu de l'évènement
     */
    public static Menu getMenuEvent() {
        // The first line is skipped and the second is parsed into a Menu. menu stays null when
        // parsing fails or the content is missing.
        Menu menu = null;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "menu");
        cache.open();

        // Discards the first line, which checkMajMenu reads from the same "menu" cache as the
        // version.
        cache.read();
        String sMenu = cache.read();
        JsonFactory jf = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper();
        try {
            JsonParser jp = jf.createJsonParser(sMenu);
            JsonNode men = mapper.readTree(jp);

            jp.close();

            // The Menu constructor gets the whole root node; its inner structure is handled there.
            menu = new Menu(men);
        } catch (JsonParseException e) {
            GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON du menu (" + sMenu + ")");
        } catch (IOException e) {
            GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON du menu (" + sMenu + ")");
        } catch (NullPointerException e) {
            GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON du menu : Vide");
        }

        cache.close();
        System.gc();
        GoomeoApp.logHeap(JCacheEngine.class);

        return menu;
    }

    /**
     * Récupère la configuration des modules (moduleDesign) en cache.
     * 
     * @return module Objet Module contenant l'ensemble des informations récupérées
     */
    public static com.alsadex.models.Module getModuleDesign() {
        // Unlike getMenuEvent, the first line is parsed directly as JSON, with no version line
        // skipped.
        com.alsadex.models.Module moduleDesign = null;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "moduleDesign");
        cache.open();

        String sMenu = cache.read();
        // The raw string is logged before parsing, so it appears in the log even when parsing
        // later fails.
        GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".JSON", sMenu);
        JsonFactory jf = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper();

        try {
            JsonParser jp = jf.createJsonParser(sMenu);
            JsonNode men = mapper.readTree(jp);

            jp.close();

            // The fully qualified name is needed because com.alsadex.models.Map and Menu are
            // imported, but Module is not.
            moduleDesign = new com.alsadex.models.Module(men);
        } catch (JsonParseException e) {
            GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON du module (" + sMenu + ")");
        } catch (IOException e) {
            GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON du module (" + sMenu + ")");
        } catch (NullPointerException e) {
            GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON de moduleDesign : NullPointerException");
        }

        cache.close();
        System.gc();

        return moduleDesign;
    }

    /**
     * Récupère le module média en cache. Le moteur s'occupe du parsing du JSON et créé un objet correspondant au module
     * média.
     * 
     * @return media Média
     */
    private static Object getModuleMedia(SQLiteDatabase db) {
        // Returns null when the file cannot be opened; this reader does not fetch the module.
        // Otherwise it returns a Media whose albums are sorted into three groups.
        Media content = null;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "media");
        if (cache.open()) {
            // Discards the version line; the second line holds all media as one JSON object.
            cache.read();
            String sMedias = cache.read();
            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();
            // Created before the try, so a parse error still returns a non-null Media holding
            // whatever albums were added before the failure.
            content = new Media();
            try {
                JsonParser jp = jf.createJsonParser(sMedias);
                JsonNode root = mapper.readTree(jp);
                jp.close();
                // Extraction des photos
                Iterator<JsonNode> itAlbum = root.get("ap").getElements();
                // The root holds three album arrays, "ap", "am" and "af". The three loops share
                // these two variables, and in each album the items sit under "e".
                JsonNode currentAlbum, currentMedia;
                while (itAlbum.hasNext()) {
                    currentAlbum = itAlbum.next();
                    Album album = new Album(currentAlbum);
                    Iterator<JsonNode> itMedia = currentAlbum.get("e").getElements();
                    while (itMedia.hasNext()) {
                        currentMedia = itMedia.next();
                        Picture picture = new Picture(currentMedia);
                        // Items keep the order they have in the "e" array.
                        album.addItem(picture);
                    }
                    // The second argument is the group index: 0 for picture albums. The movie and
                    // file loops use 1 and 2.
                    content.addAlbum(album, 0);
                }

                // Extraction des vidéos
                itAlbum = root.get("am").getElements();
                while (itAlbum.hasNext()) {
                    currentAlbum = itAlbum.next();
                    Album album = new Album(currentAlbum);
                    Iterator<JsonNode> itMedia = currentAlbum.get("e").getElements();
                    while (itMedia.hasNext()) {
                        currentMedia = itMedia.next();
                        Movie movie = new Movie(currentMedia);
                        album.addItem(movie);
                    }
                    // Group 1 holds movie albums.
                    content.addAlbum(album, 1);
                }

                // Extraction des fichiers
                itAlbum = root.get("af").getElements();
                while (itAlbum.hasNext()) {
                    currentAlbum = itAlbum.next();
                    Album album = new Album(currentAlbum);
                    Iterator<JsonNode> itMedia = currentAlbum.get("e").getElements();
                    while (itMedia.hasNext()) {
                        currentMedia = itMedia.next();
                        File file = new File(currentMedia);
                        album.addItem(file);
                    }
                    // Group 2 holds file albums.
                    content.addAlbum(album, 2);
                }

            } catch (JsonParseException e) {
                GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des médias (" + sMedias + ")");
            } catch (IOException e) {
                GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des médias (" + sMedias + ")");
            }

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        }
        return content;
    }

    /**
     * Récupère les plans en cache.
     * 
     * @return content SparseArray de Map
     */
    private static Object getModuleMap(SQLiteDatabase db) {
        // Maps are keyed by their id. SparseArray.put replaces an existing key, so if two maps
        // both have id 4, only the later one is kept.
        SparseArray<Map> content = new SparseArray<Map>();
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "map");

        if (cache.open()) {
            // Discards the version line; the second line is a JSON container whose elements each
            // become a Map.
            cache.read();
            String sMaps = cache.read();
            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonParser jp = jf.createJsonParser(sMaps);
                JsonNode ma = mapper.readTree(jp);
                jp.close();

                // getElements iterates over the values of the container node, so each element is
                // passed whole to the Map constructor.
                Iterator<JsonNode> it = ma.getElements();
                while (it.hasNext()) {
                    JsonNode current = it.next();
                    Map map = new Map(current);
                    content.put(map.getId(), map);
                }
            } catch (JsonParseException e) {
                GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + sMaps + ")");
            } catch (IOException e) {
                GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + sMaps + ")");
            }

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else { // SI FICHIER N'EXISTE PAS ENCORE
            // On demande au requester d'aller chercher le fichier
            JRequester.getModule(5, db);
            // Puis on rappelle cette méthode
            content = (SparseArray<Map>) getModuleMap(db);
        }
        // On the fetch path, content is whatever the recursive call returned; the empty
        // SparseArray created at the start is replaced.
        return content;
    }

    /**
     * Récupère les informations de l'évenement courant en cache. Le moteur s'occupe du parsing du JSON et créé un objet
     * correspondant aux informations de l'événement.
     * 
     * @return content (infos, partners)
     */
    @SuppressWarnings("unchecked")
    private static Object getModuleInfo(SQLiteDatabase db) {
        // Returns null when the file cannot be opened, with no fetch. Otherwise it returns a map
        // with exactly two keys: "infos" (an Info, or null) and "partners" (a Partner array).
        HashMap<String, Object> content = null;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "info");

        if (cache.open()) {
            // After the version line, the file holds three JSON blocks on separate lines, read in
            // a fixed order. Swapping the reads would feed the wrong block to Info and to the
            // partner loop.
            cache.read();

            // Premier block (DESCRIPTION)
            String sDescription = cache.read();
            // Second block (ACCES)
            String sAcces = cache.read();
            // Troisième block (PARTENAIRES)
            String sPartenaires = cache.read();

            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();

            content = new HashMap<String, Object>();
            // Initialised before the try so that, after a parse failure, "partners" still maps to
            // an array (an empty one) instead of null.
            ArrayList<Partner> partners = new ArrayList<Partner>();
            Info info = null;

            try {
                JsonParser jp = jf.createJsonParser(sDescription);
                JsonNode desc = mapper.readTree(jp);
                jp.close();
                jp = jf.createJsonParser(sAcces);
                JsonNode acces = mapper.readTree(jp);
                jp.close();
                // Info needs both trees. A failure on either the description or the access block
                // leaves info null.
                info = new Info(desc, acces);

                jp = jf.createJsonParser(sPartenaires);
                JsonNode part = mapper.readTree(jp);
                jp.close();
                // A fresh list is assigned only once the partners block has parsed. Each element
                // of that block becomes one Partner, in order.
                partners = new ArrayList<Partner>();
                Iterator<JsonNode> it = part.getElements();
                while (it.hasNext()) {
                    JsonNode current = it.next();
                    Partner partner = new Partner(current);
                    partners.add(partner);
                }
            } catch (JsonParseException e) {
                GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des informations de l'événement (" + sDescription + ")");
            } catch (IOException e) {
                GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des informations de l'événement (" + sDescription + ")");
            }

            // Both puts run after the try, so the keys are present even after a logged parse or
            // read error.
            content.put("infos", info);
            // Converted to a Partner[] sized exactly to the list; an empty list gives a
            // zero-length array.
            content.put("partners", partners.toArray(new Partner[partners.size()]));

            cache.close();
            System.gc();
        }

        GoomeoApp.logHeap(JCacheEngine.class);

        return content;
    }

    /**
     * Lit l'agenda en cache.
     * 
     * @return content un HashMap vide si le fichier existe ; sinon le fichier est d'abord récupéré.
     */
    private static Object getModuleScheduler(SQLiteDatabase db) {
        // When the file opens, the value returned is an empty HashMap. The scheduler events
        // themselves are built by getEventsSchedulerAlone and getFavoriteEventScheduler from the
        // same cache.
        Object content;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "scheduler");

        if (cache.open()) {
            cache.read();
            @SuppressWarnings("unused")
            String sScheduler = cache.read();
            @SuppressWarnings("unused")
            JsonFactory jf = new JsonFactory();
            @SuppressWarnings("unused")
            ObjectMapper mapper = new ObjectMapper();

            HashMap<String, Object> result = new HashMap<String, Object>();
            @SuppressWarnings("unused")
            SparseArray<ArrayList<EventScheduler>> eventsDay = new SparseArray<ArrayList<EventScheduler>>();

            // content is always assigned in this branch, and the recursive branch assigns it too,
            // so the method never returns an unset value.
            content = result;

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else { // SI FICHIER N'EXISTE PAS ENCORE
            // On demande au requester d'aller chercher le fichier
            JRequester.getModule(2, db);
            // Puis on rappelle cette méthode
            content = getModuleScheduler(db);
        }

        return content;
    }

    /**
     * Récupère l'ensemble des événements du calendrier
     * 
     * @return SparseArray<EventScheduler>
     */
    public static SparseArray<EventScheduler> getEventsSchedulerAlone(SQLiteDatabase database) {
        // Builds one EventScheduler per line of the scheduler cache, keyed by id. Stored user data
        // is laid over each event from the database.
        SparseArray<EventScheduler> content = new SparseArray<EventScheduler>();
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "scheduler");

        if (cache.open()) {
            // The first two lines are skipped. From the third line on, each line is one event in
            // JSON, until read returns null.
            cache.read();
            cache.read();
            EventScheduler scheduler;
            String sScheduler;
            JsonParser jp;
            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();

            // The adapter wraps the database passed in and is closed after the loop completes.
            DBSchedulerAdapter db = new DBSchedulerAdapter(database);
            try {
                while ((sScheduler = cache.read()) != null) {

                    // The inner try limits a JSON error to one line: that event is logged and
                    // skipped, and the loop goes on with the next line.
                    try {
                        jp = jf.createJsonParser(sScheduler);
                        JsonNode sch = mapper.readTree(jp);
                        jp.close();

                        scheduler = new EventScheduler(sch);

                        // MAJ events scheduler
                        Cursor result = db.getScheduler(scheduler.getId());
                        // When a row exists for this id, its rating, favourite flag, two notes and
                        // checked flag replace the values from JSON. Without a row, the event
                        // keeps the JSON values.
                        if (result != null && result.getCount() > 0) {
                            result.moveToFirst();
                            scheduler.setNote5(result.getInt(result.getColumnIndex("sch_rating")));
                            scheduler.setFavorite(result.getInt(result.getColumnIndex("sch_fav")));
                            scheduler.setNoteA(result.getString(result.getColumnIndex("sch_note_a")));
                            scheduler.setNoteM(result.getString(result.getColumnIndex("sch_note_m")));
                            scheduler.setChecked(result.getInt(result.getColumnIndex("sch_checked")));
                        }
                        // The cursor is closed whether or not it held a row.
                        if (result != null) {
                            result.close();
                        }
                        // Every event that parsed is stored, with or without a database row. If
                        // two lines share an id, the later one replaces the earlier.
                        content.put(scheduler.getId(), scheduler);
                    } catch (JsonParseException e) {
                        GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON d'un événement de l'agenda (" + sScheduler + ")");
                    } catch (IOException e) {
                        GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON d'un événement de l'agenda (" + sScheduler + ")");
                    }

                }
                // Reached only when the loop ends normally. A SQLException skips straight to the
                // handler below.
                db.close();
            } catch (SQLException e) {
                GoomeoApp.logException(DBSchedulerAdapter.TAG, "Erreur ouverture BDD");
            }

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else { // SI FICHIER N'EXISTE PAS ENCORE
            // On demande au requester d'aller chercher le fichier
            JRequester.getModule(2, database);
            // Puis on rappelle cette méthode
            content = getEventsSchedulerAlone(database);
        }
        // On the fetch path, the result of the recursive call replaces the empty array created at
        // the start.
        return content;
    }

    /**
     * Récupère les evenements du calendrier marqués en favoris
     * 
     * @return ArrayList<EventScheduler>
     */
    public static ArrayList<EventScheduler> getFavoriteEventScheduler(SQLiteDatabase database) {
        // The file layout is the same as in getEventsSchedulerAlone, but only events with a
        // favourite row are returned, as a list in file order.
        ArrayList<EventScheduler> content = new ArrayList<EventScheduler>();
        GoomeoApp.logHeap(JCacheEngine.class);
        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "scheduler");

        if (cache.open()) {
            cache.read();
            // The two skipped lines match getEventsSchedulerAlone; event lines start at the third
            // line.
            cache.read();
            EventScheduler scheduler;
            String sScheduler;
            JsonParser jp;

            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();

            DBSchedulerAdapter db = new DBSchedulerAdapter(database);
            try {
                while ((sScheduler = cache.read()) != null) {
                    try {
                        jp = jf.createJsonParser(sScheduler);
                        JsonNode sch = mapper.readTree(jp);
                        jp.close();
                        scheduler = new EventScheduler(sch);

                        // MAJ du scheduler favoris
                        Cursor result = db.getFavoriteScheduler(scheduler.getId(), 1);
                        // An event is included only when getFavoriteScheduler(id, 1) returns a
                        // row. For example, if only the second of three event lines has such a
                        // row, the list holds one element.
                        if (result != null && result.getCount() > 0) {
                            result.moveToFirst();
                            scheduler.setNote5(result.getInt(result.getColumnIndex("sch_rating")));
                            scheduler.setFavorite(result.getInt(result.getColumnIndex("sch_fav")));
                            scheduler.setNoteA(result.getString(result.getColumnIndex("sch_note_a")));
                            scheduler.setNoteM(result.getString(result.getColumnIndex("sch_note_m")));
                            scheduler.setChecked(result.getInt(result.getColumnIndex("sch_checked")));
                            // Added after its user fields are set, so each returned event already
                            // carries its database values.
                            content.add(scheduler);
                        }
                        if (result != null) {
                            result.close();
                        }
                    } catch (JsonParseException e) {
                        GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON d'un événement de l'agenda (" + sScheduler + ")", e);
                    } catch (IOException e) {
                        GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON d'un événement de l'agenda (" + sScheduler + ")", e);
                    }
                }
                // As in getEventsSchedulerAlone, the adapter is closed only when the loop ends
                // without a SQLException.
                db.close();
            } catch (SQLException e) {
                GoomeoApp.logException(DBSchedulerAdapter.TAG, "Erreur ouverture BDD");
            }

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else { // SI FICHIER N'EXISTE PAS ENCORE
            // On demande au requester d'aller chercher le fichier
            JRequester.getModule(2, database);
            // Puis on rappelle cette méthode
            content = getFavoriteEventScheduler(database);
        }
        return content;
    }

    /**
     * Récupère les extras du module exposants ou produits en cache (liste séparée par des virgules).
     * 
     * @return content tableau des extras
     */
    private static Object getModuleExtras(SQLiteDatabase db, int module, String name) {
        // Returns the second line split on commas. "12,7,30" gives three strings, and a null line
        // gives an empty array. String.split keeps spaces and drops trailing empty parts, so
        // "1,2," gives two elements and "" gives one empty string.
        String[] content;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), name);

        if (cache.open()) {
            // Discards the version line.
            cache.read();

            String sExtras = cache.read();

            if (sExtras != null) {
                content = sExtras.split(",");
            } else {
                content = new String[0];
            }

            cache.close();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else { // SI FICHIER N'EXISTE PAS ENCORE
            // On demande au requester d'aller chercher le fichier
            JRequester.getModule(module, db);
            // Puis on rappelle cette méthode
            content = (String[]) getModuleExtras(db, module, name);
        }

        // On the fetch path, the array comes from the recursive call made with the same module
        // number and cache name.
        return content;
    }

    /**
     * Récupère les exposants favoris en cache. Le moteur s'occupe du parsing du JSON et créé une liste d'exposants.
     * 
     * @return exhibitors liste des exposants favoris
     */
    public static ArrayList<Exhibitor> getFavoriteExhibitors(SQLiteDatabase database) {
        // The exhibitor cache is read as: version line (skipped), category JSON, one more skipped
        // line, then one exhibitor JSON per line. Only exhibitors with a favourite row are
        // returned, each linked to its categories.
        ArrayList<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "exhibitor");

        if (cache.open()) {
            cache.read();
            String sCategories = cache.read();
            // This third line is discarded before the exhibitor lines are read.
            cache.read();

            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();

            JsonParser jp;
            // Récupération des catégories
            CategoryExhibitor category, subCategory;
            JsonNode sch, exh, current, currentSub;
            Iterator<JsonNode> it, subCat;
            // One flat map holds both top-level categories and subcategories, keyed by their own
            // ids, so the exhibitor loop can match any category id in a single pass.
            SparseArray<CategoryExhibitor> categories = new SparseArray<CategoryExhibitor>();

            try {
                jp = jf.createJsonParser(sCategories);
                // The string reference is dropped once the parser has been created, so the
                // collector can reclaim it before the tree is built.
                sCategories = null;
                System.gc();
                sch = mapper.readTree(jp);
                it = sch.getElements();

                while (it.hasNext()) {
                    current = it.next();
                    if (current != null) {
                        category = new CategoryExhibitor(current);
                        // Each category node is read with a "scat" member holding its
                        // subcategories. Each child records its parent's id, the parent records
                        // each child's id, and the child is stored under its own id.
                        subCat = current.get("scat").getElements();
                        while (subCat.hasNext()) {
                            currentSub = subCat.next();
                            subCategory = new CategoryExhibitor(currentSub);
                            subCategory.setCateMere(category.getId());
                            category.addSubCategory(subCategory.getId());
                            categories.put(subCategory.getId(), subCategory);
                        }
                        // The parent is stored after its children. If a parent shares an id with
                        // an entry already in the map, put replaces that entry.
                        categories.put(category.getId(), category);
                    }
                }
                System.gc();
            } catch (JsonParseException e) {
                GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des catégories d'exposants (" + sCategories + ")", e);
            } catch (IOException e) {
                GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des catégories d'exposants (" + sCategories + ")", e);
            }

            String sExhibitor;

            DBExhibitorAdapter db = new DBExhibitorAdapter(database);
            try {
                // As with the scheduler, each remaining line is one exhibitor, until read returns
                // null.
                while ((sExhibitor = cache.read()) != null) {
                    try {
                        jp = jf.createJsonParser(sExhibitor);
                        exh = mapper.readTree(jp);
                        jp.close();

                        // Fait le lien entre les catégories et les exposants
                        Exhibitor exhibitor = new Exhibitor(exh);

                        // MAJ exposants favoris
                        Cursor result = db.getFavoriteExhibitor(exhibitor.getId(), 1);
                        // Only exhibitors for which getFavoriteExhibitor(id, 1) returns a row get
                        // their database fields, category links and a place in the result.
                        if (result != null && result.getCount() > 0) {
                            result.moveToFirst();
                            exhibitor.setFavorite(result.getInt(result.getColumnIndex("exh_fav")));
                            exhibitor.setNoteM(result.getString(result.getColumnIndex("exh_note_m")));
                            exhibitor.setNote5(result.getInt(result.getColumnIndex("exh_rating")));
                            exhibitor.setNoteA(result.getString(result.getColumnIndex("exh_note_a")));
                            exhibitor.setChecked(result.getInt(result.getColumnIndex("exh_checked")));

                            int[] cateExhib = new int[0];

                            // "cats" is a comma-separated list of category ids. "3,8" becomes [3,
                            // 8], and an empty string leaves cateExhib empty, so no category is
                            // linked.
                            if (exh.get("cats").getTextValue().length() > 0) {
                                cateExhib = Tools.convertStringArraytoIntArray(exh.get("cats").getTextValue().split(","));
                            }
                            // Every category is compared with every id in cateExhib. With "3,8"
                            // and categories 3, 5 and 8, categories 3 and 8 match: each adds its
                            // id and name to the exhibitor and the exhibitor's id to itself.
                            for (int j = 0; j < categories.size(); j++) {
                                int nbCate;
                                category = categories.valueAt(j);
                                for (nbCate = 0; nbCate < cateExhib.length; nbCate++) {
                                    if (category.getId() == cateExhib[nbCate]) {
                                        exhibitor.addCategorieId(category.getId());
                                        exhibitor.addCategorieName(category.getName());
                                        category.addExhibitor(exhibitor.getId());
                                    }
                                }
                                // Stores the same object back under its own id; the map entry is
                                // unchanged apart from the exhibitor ids added above.
                                categories.put(category.getId(), category);
                            }
                            exhibitors.add(exhibitor);
                        }
                        result.close();
                    } catch (JsonParseException e) {
                        GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON d'un exposant (" + sExhibitor + ")", e);
                    } catch (IOException e) {
                        GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON d'un exposant (" + sExhibitor + ")", e);
                    }

                }
                // The adapter is closed only when the loop ends without a SQLException.
                db.close();
            } catch (SQLException e) {
                GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
            }

            cache.close();
            // The category map is local. The exhibitor ids recorded on categories are dropped
            // here, and only the category ids and names copied onto each exhibitor are returned.
            categories.clear();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else {
            // No file: module 9 is fetched through JRequester before the method calls itself
            // again.
            JRequester.getModule(9, database);
            // Puis on rappelle cette méthode
            exhibitors = getFavoriteExhibitors(database);
        }

        // On the fetch path, this is the list from the recursive call.
        return exhibitors;
    }

    /**
     * Récupère les speakers en cache. Le moteur s'occupe du parsing du JSON et créé un tableau de speakers.
     * 
     * @return content Tableau des speakers
     */
    private static Object getModuleSpeaker(SQLiteDatabase db) {
        // Works like getModuleMap: each element of the second line becomes a Speaker keyed by its
        // id. A later duplicate id replaces the earlier one, and a missing file triggers a fetch
        // of module 11.
        SparseArray<Speaker> content = new SparseArray<Speaker>();
        GoomeoApp.logHeap(JCacheEngine.class);
        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "speaker");
        if (cache.open()) {
            cache.read();
            // Discards nothing further: the second line holds all speakers as one JSON container.
            String sMaps = cache.read();
            JsonFactory jf = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper();
            try {
                JsonParser jp = jf.createJsonParser(sMaps);
                JsonNode ma = mapper.readTree(jp);
                jp.close();
                Iterator<JsonNode> it = ma.getElements();
                while (it.hasNext()) {
                    JsonNode current = it.next();
                    Speaker speak = new Speaker(current);
                    content.put(speak.getId(), speak);
                }
            } catch (JsonParseException e) {
                GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + sMaps + ")", e);
            } catch (IOException e) {
                GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + sMaps + ")", e);
            }

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else { // SI FICHIER N'EXISTE PAS ENCORE
            // On demande au requester d'aller chercher le fichier
            JRequester.getModule(11, db);
            // Puis on rappelle cette méthode
            content = (SparseArray<Speaker>) getModuleSpeaker(db);
        }
        // On the fetch path, the recursive call's SparseArray replaces the empty one created at
        // the start.
        return content;
    }

    /**
     * Récupère les informations du module Visite en cache et créé un objet.
     * 
     * @return content liste d'informations sur le module de visite
     */
    private static Object getModuleVisite(SQLiteDatabase db) {
        // After the version line, five lines are read in a fixed order. Three of them are flags
        // turned into ints, and the other two are passed on as strings.
        ReportContent content;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "visit");

        if (cache.open()) {
            cache.read();

            String rp = cache.read();
            String nt = cache.read();
            String mt = cache.read();
            String mb = cache.read();
            String ht = cache.read();

            int mbi, rpi, i;

            // Only the exact string "1" gives 1; "0", "true" or "" all give 0. The same rule is
            // applied to rp and nt below.
            if (mb.equals("1")) {
                mbi = 1;
            } else {
                mbi = 0;
            }

            if (rp.equals("1")) {
                rpi = 1;
            } else {
                rpi = 0;
            }

            if (nt.equals("1")) {
                i = 1;
            } else {
                i = 0;
            }

            // Constructor order differs from read order: mt, the mb flag, ht, the rp flag, then
            // the nt flag.
            content = new ReportContent(mt, mbi, ht, rpi, i);

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else {
            // No file: module 7 is fetched through JRequester before the method calls itself
            // again.
            JRequester.getModule(7, db);
            content = (ReportContent) getModuleVisite(db);
        }

        return content;
    }

    /**
     * Récupère les informations du module WebLinks en cache.
     * 
     * @return content la troisième ligne du fichier, ou null si le fichier n'existe pas
     */
    private static Object getModuleWebLink(SQLiteDatabase db) {
        // Returns the third line of the file as a plain string. There is no fetch fallback, so a
        // file that does not open gives null.
        String content;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "weblink");

        if (cache.open()) {
            cache.read();

            cache.read();

            // The first two lines have already been discarded; this third line is the whole
            // result, and it is null if the file has fewer lines.
            content = cache.read();
            cache.close();

            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        } else {
            content = null;
        }

        return content;
    }

    /**
     * Récupère les informations du module Live en cache et créé un objet.
     * 
     * @return content ou null si le fichier n'existe pas
     */
    private static Object getModuleLive(SQLiteDatabase db) {
        // Eight lines after the version line are passed to Live in the order read. There is no
        // fetch fallback, so the method returns null when the file cannot be opened.
        Live content = null;
        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "live");

        if (cache.open()) {
            cache.read();

            String tw = cache.read();
            String twc = cache.read();
            String twt = cache.read();
            String wall = cache.read();
            String wa = cache.read();
            String wtt = cache.read();
            String wm = cache.read();
            String wgps = cache.read();

            // Argument order matches read order: tw, twc, twt, wall, wa, wtt, wm, wgps.
            content = new Live(tw, twc, twt, wall, wa, wtt, wm, wgps);

            cache.close();
            System.gc();
            GoomeoApp.logHeap(JCacheEngine.class);
        }

        return content;
    }

    /**
     * Vérifie la mise à jour d'un module. Puis met à jour si besoin. Il est nécessaire d'appeler cette fonction
     * pour la régénération d'un fichier JSON inexistant.
     * 
     * @param module int Module à tester
     * @param c Context Contexte d'éxecution
     * @return true si le module à été mis à jour, sinon false
     */
    public static boolean checkMajModule(int module, Context c, SQLiteDatabase db) {
        // The cache name comes from Tools.getModuleCacheName. Its first line is the version sent
        // to JRequester, which decides whether to update. A file that cannot be opened is reported
        // as version "0", so JRequester can create it.
        boolean updated;

        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), Tools.getModuleCacheName(module));
        cache.open();
        String version;

        // isOpen is checked instead of the return value of open. Either way, a missing file is
        // handled without reading.
        if (cache.isOpen()) {
            version = cache.read();
        } else {
            version = "0";
        }

        // JRequester receives the context and the database, along with the module number and
        // version, and returns whether it updated the module.
        updated = JRequester.getModule(module, version, c, db);

        if (updated) {
            // After any successful update, whatever the module number, the module design is
            // re-read from cache and pushed into ModuleContainer.
            ModuleContainer.setModDesign(getModuleDesign());
        }

        // Closed only if it was opened, matching the version read above.
        if (cache.isOpen()) {
            cache.close();
        }

        System.gc();

        return updated;
    }

    /**
     * Vérifie la mise à jour du menu. Puis met à jour si besoin. Il est nécessaire d'appeler cette fonction pour la
     * régénération d'un fichier JSON inexistant.
     * 
     * @return true si le menu à été mis à jour, sinon false
     */
    public static boolean checkMajMenu() {
        // Unlike checkMajModule, there is no isOpen check: the first read of the "menu" cache is
        // passed on as the version, whatever it returns.
        boolean updated;

        GoomeoApp.logHeap(JCacheEngine.class);

        JCacheReader cache = new JCacheReader(String.valueOf(GoomeoApp.getEventId()), "menu");
        cache.open();
        String version;

        version = cache.read();

        // JRequester decides from the version alone whether the menu needs updating.
        updated = JRequester.getMenuEvent(version);

        if (updated) {
            // getMenuEvent opens its own reader on the same "menu" cache while this one is still
            // open; this reader is closed only afterwards.
            ModuleContainer.setMenu(getMenuEvent());
        }
        cache.close();

        System.gc();

        return updated;
    }
}

/*
 * Caches product records per event in the SQLite table t_products, keeping a few listing fields
 * (icon, name, VIP flag, category list, three extra values) in their own columns beside the full
 * JSON. Listing methods return raw cursors that join those rows with the products table, which
 * supplies user notes, rating, favourite and checked flags. getProduct and getAndMajProduct
 * instead parse the stored JSON into a Product. Exceptions are swallowed, so callers see false or
 * null on failure.
 */
package com.alsadex.adapters.modulescache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alsadex.adapters.DBAdapter;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.product.Product;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class DBProductsAdapter extends DBAdapter {

	public static final String TABLE_NAME = "t_products";
	public static final String PDT_ID = "pdt_id";
	/**
	 * Projection for exist: only the product id column is needed to test for a row.
	 */
	public static final String[] SELECT_EXIST = { PDT_ID };
	public static final String PDT_ICON = "pdt_icon";
	public static final String PDT_NAME = "pdt_name";
	public static final String PDT_VIP = "pdt_vip";
	/**
	 * Holds exhib.getCategories(); the category filters match it with LIKE '%,<id>,%', so an id
	 * only matches when commas surround it, e.g. ",4,12," matches category 12.
	 */
	public static final String CATE_ID = "cate_id";
	public static final String PDT_XTRA1 = "pdt_xtra1";
	public static final String PDT_XTRA2 = "pdt_xtra2";
	public static final String PDT_XTRA3 = "pdt_xtra3";
	public static final String PDT_JSON = "pdt_json";
	public static final String ROW_ID = "_id";
	public static final String EVT_ID = "evt_id";

	public DBProductsAdapter(SQLiteDatabase ctx) {
		super(ctx);
	}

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

	public boolean cacheExist(int eventId) {

		boolean retour = false;
		try {

			Cursor req = db.rawQuery("Select COUNT(" + PDT_ID + ") FROM "
					+ TABLE_NAME + " WHERE " + EVT_ID + " = " + eventId + ";",
					null);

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
	 * True when any row has this product id for the event; the query text builds both ids into the
	 * selection.
	 */
	public boolean exist(int exhId, int event_id) {

		boolean retour = false;
		try {

			Cursor result = db.query(TABLE_NAME, SELECT_EXIST, PDT_ID + "="
					+ exhId + " and " + EVT_ID + "=" + event_id, null, null,
					null, null);

			// The cursor is closed whether or not a row was found.
			if (result != null) {
				if (result.getCount() > 0) {
					retour = true;
				}
				result.deactivate();
				result.close();
			}

		} catch (Exception e) {
		}

		return retour;
	}

	/**
	 * Copies the listing fields into columns so list queries can filter and sort without parsing
	 * JSON, while pdt_json keeps the full record for getProduct.
	 */
	public boolean add(int idEvent, Product exhib, String json) {

		boolean retour = false;
		try {

			ContentValues content = new ContentValues();
			content.put(PDT_ID, exhib.getId());
			content.put(EVT_ID, idEvent);
			content.put(PDT_ICON, exhib.getIcon());
			content.put(PDT_NAME, exhib.getName());
			content.put(PDT_VIP, exhib.getVip());
			content.put(CATE_ID, exhib.getCategories());
			content.put(PDT_XTRA1, exhib.getXtra1());
			content.put(PDT_XTRA2, exhib.getXtra2());
			content.put(PDT_XTRA3, exhib.getXtra3());
			content.put(PDT_JSON, json);

			if (db.insert(TABLE_NAME, null, content) != 0) {
				retour = true;
			}

		} catch (Exception e) {

		}

		return retour;
	}

	/**
	 * Récupère tous les produits d'un event dans une catégorie spécifique (id)
	 */
	public Cursor getProducts(int eventId, int cat, String order, String like) {
		Cursor retour = null;
		try {

			String category_query = "";
			String category_from = "";

			// With cat 5 a product matches either when its category list contains 5, or when it
			// contains a category whose cate_pere is 5 in t_products_categories, e.g. ",8," where
			// category 8 has parent 5.
			if (cat > 0) {

				category_query = "AND (e."+CATE_ID+" LIKE \"%,\"||"+cat+"||\",%\""
						+ " OR EXISTS (" + " Select se.pdt_id"
						+ " FROM " + TABLE_NAME + " se, t_products_categories sc"
						+ "   WHERE se."+CATE_ID+" LIKE \"%,\"||sc.cate_id||\",%\""
						+ "   AND sc.cate_pere = " + cat
						+ "   AND sc.cate_pere > 0" + "   AND e.pdt_id = se.pdt_id"
						+ " )) ";

				// Adds t_products_categories to FROM with no join condition, multiplying rows; the
				// GROUP BY on pdt_id folds them back to one row per product.
				category_from = ", t_products_categories c";
			}

			String like_query = "";
			String[] paramSearch = null;
			if (like != null) {

				// The search text is bound as a parameter and wrapped for a substring match, e.g.
				// "abc" becomes "%abc%".
				paramSearch = new String[] { '%' + like + '%' }; 
				like_query = "AND e." + PDT_NAME + " LIKE ?";
			}

			String _order = "";
			// A null order leaves row order to SQLite; a non-null value is appended as-is after
			// ORDER BY.
			if (order != null)
				_order = "ORDER BY " + order + " ";
			
			// Prefixes VIP product names with "_", e.g. "Acme" becomes "_Acme", in the second
			// result column.
			String pdt_name = "CASE WHEN e."+PDT_VIP+" = 1 THEN \"_\"||e."+PDT_NAME+" ELSE e."+PDT_NAME+" END ";

			// Column order is _id, name, pdt_note_m, pdt_note_a, pdt_rating, pdt_fav, icon, vip,
			// xtra1, xtra2, xtra3, pdt_id; the LEFT JOIN keeps products that have no user row,
			// with nulls in columns 2 to 5.
			retour = db.rawQuery(
							"Select e._id AS '_id', "+pdt_name+", mv.pdt_note_m, mv.pdt_note_a, mv.pdt_rating, mv.pdt_fav, e."+PDT_ICON+", e."+PDT_VIP+", e."+PDT_XTRA1+", e."+PDT_XTRA2+", e."+PDT_XTRA3+", e."+PDT_ID+" From "+TABLE_NAME+" e "
									+ category_from
									+ " LEFT JOIN products mv ON e.pdt_id = mv.pdt_id"
									+ " Where e."+EVT_ID+" = "+eventId+" "
									+ category_query
									+ " "
									+ like_query
									+ " GROUP BY e."+PDT_ID+" "
									+ _order
									+ ";", paramSearch);

		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * xtra selects the column suffix, e.g. 2 reads pdt_xtra2; only products with that column set
	 * are returned, VIP first, then by that value, then by name.
	 */
	public Cursor getXtraProducts(int eventId, int cat, int xtra) {
		Cursor retour = null;
		try {

			String category_query = "";
			String category_from = "";
			if (cat > 0) {

				category_query = "AND (e."+CATE_ID+" LIKE \"%,\"||"+cat+"||\",%\""
						+ " OR EXISTS (" + " Select se.pdt_id"
						+ " FROM " + TABLE_NAME + " se, t_products_categories sc"
						+ "   WHERE se."+CATE_ID+" LIKE \"%,\"||sc.cate_id||\",%\""
						+ "   AND sc.cate_pere = " + cat
						+ "   AND sc.cate_pere > 0" + "   AND e.pdt_id = se.pdt_id"
						+ " )) ";

				category_from = ", t_products_categories c";
			}

			String pdt_name = "CASE WHEN e."+PDT_VIP+" = 1 THEN \"_\"||e."+PDT_NAME+" ELSE e."+PDT_NAME+" END ";

			retour = db.rawQuery(
							"Select e._id AS '_id', "+pdt_name+", mv.pdt_note_m, mv.pdt_note_a, mv.pdt_rating, mv.pdt_fav, e."+PDT_ICON+", e."+PDT_VIP+", e."+PDT_XTRA1+", e."+PDT_XTRA2+", e."+PDT_XTRA3+", e."+PDT_ID+" From "+TABLE_NAME+" e "
							+ category_from
							+ " LEFT JOIN products mv ON e.pdt_id = mv.pdt_id"
							+ " Where e."+EVT_ID+" = "+eventId+" "
							+ category_query
							+ " AND e.pdt_xtra" + xtra + " IS NOT NULL"
							+ " GROUP BY e."+PDT_ID+" "
							+ "ORDER BY e."+PDT_VIP+" DESC, e.pdt_xtra"+xtra+" ASC, e."+PDT_NAME+" ASC;", null);

		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * Runs the stored JSON through exhib.maj and returns the same object; with no row, or with
	 * JSON that fails to parse, it comes back without maj applied, and another exception returns
	 * null.
	 */
	public Product getAndMajProduct(int idEvent, int exhId, Product exhib) {

		try {

			Cursor req = null;
			req = db.rawQuery(String.format(
							"SELECT e.%s FROM %s e WHERE e.%s = %s AND e.%s = %s;",
							PDT_JSON, TABLE_NAME, EVT_ID, idEvent, PDT_ID, exhId),
					null);

			if (req != null && req.getCount() > 0) {

				req.moveToFirst();

				// On lit le JSON
				String json = req.getString(0);
				JsonFactory jf = new JsonFactory();
				ObjectMapper mapper = new ObjectMapper();
				try {
					JsonParser jp = jf.createJsonParser(json);
					JsonNode ma = mapper.readTree(jp);
					jp.close();
					exhib.maj(ma);
				} catch (JsonParseException e) {
					GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")");
				} catch (IOException e) {
					GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")");
				}
				req.deactivate();
				req.close();

			}

		} catch (Exception e) {
			exhib = null;
		}

		return exhib;
	}

	/**
	 * Récupère la liste des produits favoris d'un event donné
	 */
	public Cursor getFavoriteProducts(int eventId) {
		// The pdt_fav=1 test in WHERE drops products with no user row, so only marked favourites
		// appear, ordered by pdt_checked then case-insensitive name.
		Cursor retour = null;
		try {

			retour = db.rawQuery(String.format(
							"Select s._id AS '_id', s.%s, s.%s, s.%s, s.%s, s.%s, mv.pdt_fav, mv.pdt_checked From %s s "
									+ "LEFT JOIN products mv ON s.pdt_id = mv.pdt_id "
									+ "Where s.%s = %s AND mv.pdt_fav=1 "
									+ "Order By mv.pdt_checked ASC, UPPER(s.%s) ASC;",
							EVT_ID,
							PDT_ID,
							PDT_ICON,
							PDT_NAME,
							PDT_VIP,
							TABLE_NAME,
							EVT_ID,
							eventId,
							PDT_NAME), null);

		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * Récupère la liste des produits notés d'un event donné
	 */
	public Cursor getNotesProducts(int eventId) {
		// An inner join: a product appears only when its user row holds at least one of a note or
		// a rating.
		Cursor retour = null;
		try {

			retour = db.rawQuery(String.format(
							"Select s._id AS '_id', %s, mv.pdt_note_m, mv.pdt_note_a, mv.pdt_rating, mv.pdt_id From %s s, products mv "
									+ "Where s.%s = %s AND s.pdt_id = mv.pdt_id "
									+ "AND ( mv.pdt_note_m IS NOT NULL "
									+ "OR mv.pdt_note_a IS NOT NULL "
									+ "OR mv.pdt_rating IS NOT NULL) "
									+ "GROUP BY s.pdt_id "
									+ "ORDER BY UPPER(%s) ASC;",
							PDT_NAME,
							TABLE_NAME,
							EVT_ID,
							eventId,
							PDT_NAME), null);
		} catch (Exception e) {
		}
		return retour;
	}

	/**
	 * Returns null when no row matches, when the JSON fails to parse, or on any other exception.
	 */
	public Product getProduct(int idEvent, int exhId) {
		Product exhib = null;
		try {

			Cursor req = db.rawQuery(
					String.format("SELECT e.%s, mv.pdt_note_m, mv.pdt_note_a, mv.pdt_rating, mv.pdt_fav FROM %s e LEFT JOIN products mv ON e.pdt_id = mv.pdt_id WHERE e.%s = %s AND e.%s = %s;",
					PDT_JSON, TABLE_NAME, EVT_ID, idEvent, PDT_ID, exhId), null);

			if (req != null && req.getCount() > 0) {

				req.moveToFirst();

				// On lit le JSON
				String json = req.getString(0);
				JsonFactory jf = new JsonFactory();
				ObjectMapper mapper = new ObjectMapper();
				try {
					JsonParser jp = jf.createJsonParser(json);
					JsonNode ma = mapper.readTree(jp);
					jp.close();
					exhib = new Product(ma);
					// Columns 1 to 3 are the user's two notes and rating from the joined products
					// row.
					exhib.setNoteM(req.getString(1));
					exhib.setNoteA(req.getString(2));
					exhib.setNote5(req.getInt(3));
					// Column 4 is mv.pdt_fav, so the favourite flag is 0 when there is no user
					// row.
					exhib.setFavorite(req.getInt(4));
				} catch (JsonParseException e) {
					GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans ("+json+")");
				} catch (IOException e) {
					GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans ("+json+")");
				}

				req.deactivate();
				req.close();

			}
		} catch (Exception e) {
			exhib = null;
		}
		return exhib;
	}

}

/*
 * Holds one product, built either from its JSON node through maj or from direct id, name, vip and
 * icon values with optional extras. maj turns empty strings into null and prefixes the icon with
 * the current host and event path. It also wraps the categories in commas and splits the exhibitor
 * and image lists. The favorite, checked and three note fields are never read from JSON and stay
 * at their defaults until their setters are called. The has* methods test for null, so an empty
 * JSON value counts as absent.
 */
package com.alsadex.models.product;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

/**
 * Produit d'un événement (module 14), lu du JSON "pdts" comme un exposant ; notes et favori
 * viennent de la table de la visite.
 */
public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id = 0;
	private String name = null;
	private int vip = 0;
	private String icon = null;
	private String description = null;
	private String price = null;
	private String website = null;
	private String cName = null;
	private String cFunction = null;
	private String cMail = null;
	private String cPhone = null;
	private String xtra1 = null;
	private String xtra2 = null;
	private String xtra3 = null;
	private String doc1 = null;
	private String doc2 = null;
	private String doc3 = null;
	private String categories = null;
	/**
	 * Starts empty rather than null so hasExhibitors can read its length even when "exh" never
	 * appears.
	 */
	private int[] exhibitors = new int[0];
	private String[] imgs = null;
	private int favorite = 0;
	private int checked = 0;
	private int note5 = 0;
	private String noteM = null;
	private String noteA = null;

	/**
	 * A missing "id" key makes root.get return null and parsing fails; a non-numeric id throws
	 * NumberFormatException.
	 */
	public Product(JsonNode root) {
		maj(root);
	}

	public Product(int id, String name, int vip, String icon, String xtra1, String xtra2, String xtra3) {
		this(id, name, vip, icon);
		this.xtra1 = xtra1;
		this.xtra2 = xtra2;
		this.xtra3 = xtra3;
	}

	public Product(int id, String name, int vip, String icon) {
		this.id = id;
		this.name = name;
		this.vip = vip;
		this.icon = icon;
	}

	/**
	 * Valeur texte d'une clé, null si absente ou vide
	 */
	private static String text(JsonNode root, String key) {
		JsonNode n = root.get(key);
		// Treats a missing key, a non-text node (getTextValue is null) and "" alike, so each
		// optional field below ends up either null or non-empty.
		if (n == null || n.getTextValue() == null || n.getTextValue().length() == 0)
			return null;
		return n.getTextValue();
	}

	/**
	 * Met à jour le produit depuis son JSON (mêmes clés que les exposants, icône sous /data/<evt>/product/, plus "pr" prix,
	 * "exh" ids des exposants et "imgs" images, listes séparées par des virgules)
	 */
	public void maj(JsonNode root) {
		id = Integer.parseInt(root.get("id").getTextValue());
		name = text(root, "nm");
		String hg = text(root, "hg");
		vip = hg != null ? Integer.parseInt(hg) : 0;
		String ic = text(root, "ic");
		// When "ic" is empty the icon is not reassigned, so a later maj keeps the previous one;
		// "a.png" for event 12 becomes host + "/data/12/product/a.png".
		if (ic != null)
			icon = GoomeoApp.getCurrentHost() + "/data/" + GoomeoApp.getEventId() + "/product/" + ic;
		description = text(root, "ds");
		price = text(root, "pr");
		website = text(root, "wb");
		cName = text(root, "cnm");
		cFunction = text(root, "cfc");
		cMail = text(root, "cmel");
		cPhone = text(root, "ctel");
		xtra1 = text(root, "xt1");
		xtra2 = text(root, "xt2");
		xtra3 = text(root, "xt3");
		doc1 = text(root, "dc1");
		doc2 = text(root, "dc2");
		doc3 = text(root, "dc3");
		// For "3,7" categories becomes ",3,7,", so a pattern on ",3," or ",7," also matches the
		// first and last ids.
		String cats = text(root, "cats");
		// Entourées de virgules pour les filtres LIKE "%,id,%"
		categories = cats != null ? "," + cats + "," : null;
		String exs = text(root, "exh");
		// exhibitors keeps its previous value when "exh" is empty. "4, 9" gives {4, 9} thanks to
		// trim, but an empty entry as in "4,,9" throws NumberFormatException.
		if (exs != null) {
			String[] ids = exs.split(",");
			exhibitors = new int[ids.length];
			for (int i = 0; i < ids.length; i++)
				exhibitors[i] = Integer.parseInt(ids[i].trim());
		}
		String im = text(root, "imgs");
		// Unlike exhibitors, imgs is reset to null when absent; entries are not trimmed, so
		// "a.jpg, b.jpg" keeps the leading space.
		imgs = im != null ? im.split(",") : null;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getVip() {
		return vip;
	}

	public String getIcon() {
		return icon;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getWebsite() {
		return website;
	}

	public String getcName() {
		return cName;
	}

	public String getcFunction() {
		return cFunction;
	}

	public String getcMail() {
		return cMail;
	}

	public String getcPhone() {
		return cPhone;
	}

	public String getXtra1() {
		return xtra1;
	}

	public String getXtra2() {
		return xtra2;
	}

	public String getXtra3() {
		return xtra3;
	}

	public String getDoc1() {
		return doc1;
	}

	public String getDoc2() {
		return doc2;
	}

	public String getDoc3() {
		return doc3;
	}

	public String getCategories() {
		return categories;
	}

	public int[] getExhibitors() {
		return exhibitors;
	}

	public String[] getImgs() {
		return imgs;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getChecked() {
		return checked;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public int getNote5() {
		return note5;
	}

	public void setNote5(int note5) {
		this.note5 = note5;
	}

	public String getNoteM() {
		return noteM;
	}

	public void setNoteM(String noteM) {
		this.noteM = noteM;
	}

	public String getNoteA() {
		return noteA;
	}

	public void setNoteA(String noteA) {
		this.noteA = noteA;
	}

	/**
	 * Numbers 1 to 3 select xtra1 to xtra3; any other number returns null.
	 */
	public String getXtra(int number) {
		switch (number) {
			case 1: return xtra1;
			case 2: return xtra2;
			case 3: return xtra3;
			default: return null;
		}
	}

	/**
	 * True as soon as one contact field is non-null; since maj stores empty values as null, an
	 * all-empty contact block gives false.
	 */
	public boolean hasContact() {
		return cName != null || cFunction != null || cMail != null || cPhone != null;
	}

	public boolean hasDocumentations() {
		return doc1 != null || doc2 != null || doc3 != null;
	}

	public boolean hasExhibitors() {
		return exhibitors.length > 0;
	}
}

/*
 * An advert read from a module's JSON, with every field taken as a text value. The module number
 * comes from the caller, not from the JSON.
 */
package com.alsadex.models.adverts;

import org.codehaus.jackson.JsonNode;

/**
 * Publicité d'un module (JSON "advs") : emplacement, type, cible, image et durée d'affichage
 */
public class Advert {

	private int id;
	private String loc;
	private String tp;
	private String tg;
	private String img;
	private int delay;
	private int module;

	public Advert(JsonNode node, int module) {
		// id and delay arrive as strings and are parsed with Integer.parseInt, which throws
		// NumberFormatException on non-numeric text. Every key must be present, since get returns
		// null for a missing one and the chained call then fails.
		this(Integer.parseInt(node.get("id").getTextValue()),
				node.get("loc").getTextValue(),
				node.get("tp").getTextValue(),
				node.get("tg").getTextValue(),
				node.get("img").getTextValue(),
				Integer.parseInt(node.get("delay").getTextValue()),
				module);
	}

	public Advert(int id, String loc, String tp, String tg, String img, int delay, int module) {
		this.id = id;
		this.loc = loc;
		this.tp = tp;
		this.tg = tg;
		this.img = img;
		this.delay = delay;
		this.module = module;
	}

	public int getId() {
		return id;
	}

	public String getLoc() {
		return loc;
	}

	public String getTp() {
		return tp;
	}

	public String getTg() {
		return tg;
	}

	public String getImg() {
		return img;
	}

	public int getDelay() {
		return delay;
	}

	public int getModule() {
		return module;
	}
}

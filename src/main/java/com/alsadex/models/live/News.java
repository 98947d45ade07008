package com.alsadex.models.live;

import android.text.format.DateFormat;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import java.util.Date;

import org.codehaus.jackson.JsonNode;

/**
 * Actualité du live (JSON "nws", mêmes clés que le mur : id, tt titre, ct contenu, nm auteur,
 * d2 date en secondes). Une actualité d'id 0 sert d'élément "précédentes".
 */
public class News {

	private int id = 0;
	private String title;
	private String content;
	private String author;
	private Date date;

	public News(JsonNode jNode) {
		// Trimmed before parsing, so surrounding spaces are accepted. Text that is not numeric
		// throws.
		this.id = Integer.parseInt(jNode.get("id").getTextValue().trim());
		this.title = jNode.get("tt").getTextValue();
		this.content = jNode.get("ct").getTextValue();
		this.author = jNode.get("nm").getTextValue();
		// d2 is in seconds, and Date wants milliseconds. The multiplication is done in long, so
		// 1700000000 gives 1700000000000 with no overflow.
		this.date = new Date(Long.parseLong(jNode.get("d2").getTextValue().trim()) * 1000);
	}

	/**
	 * A title-only entry keeps id 0 and a null date, so getDate returns null for it.
	 */
	public News(String title) {
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public String getAuthor() {
		return author;
	}

	/**
	 * Date formatée selon R.string.dateFormat, null si l'actualité n'a pas de date
	 */
	public String getDate() {
		if (date == null)
			return null;
		return (String) DateFormat.format(GoomeoApp.getContext().getString(R.string.dateFormat), date);
	}
}

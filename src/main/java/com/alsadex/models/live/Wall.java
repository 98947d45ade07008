/*
 * Holds one wall message parsed from a JSON object, with its author, thumbnail, text, a number
 * read from hg, its parent message id and its posting time, and formats that time either with the
 * app's date pattern or as a relative phrase.
 */
package com.alsadex.models.live;

import android.text.format.DateFormat;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.tool.RelativeTime;
import com.alsadex.orthotec.R;

import java.util.Date;

import org.codehaus.jackson.JsonNode;

public class Wall  {
	
	private int id;
	private int idPere;
	private String author;
	private String thumb;
	private String content;
	private int hg;
	private Date date;
	
	public Wall(JsonNode jNode) {
		super();
		this.id = Integer.parseInt(jNode.get("id").getTextValue().trim());
		// A parent id that is not a number becomes 0, but a missing idp key still throws.
		try {
			this.idPere = Integer.parseInt(jNode.get("idp").getTextValue().trim());
		} catch (final NumberFormatException e) {
			this.idPere = 0;
		}
		this.author = jNode.get("nm").getTextValue();
		this.thumb = jNode.get("ic").getTextValue();
		this.content = jNode.get("ct").getTextValue();
		this.hg = Integer.parseInt(jNode.get("hg").getTextValue().trim());
		// d2 holds seconds and is multiplied by 1000 for Date's milliseconds, so 60 gives one
		// minute after the epoch.
		this.date = new Date(Long.parseLong(jNode.get("d2").getTextValue()) * 1000);
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdPere() {
		return idPere;
	}

	public void setIdPere(int idPere) {
		this.idPere = idPere;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public Date getDate() {
		return this.date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}

	public int getHg() {
		return hg;
	}

	public void setHg(int hg) {
		this.hg = hg;
	}

	/**
	 * Uses the dateFormat string resource of the app context as the pattern.
	 */
	public String getTextDate() {
		return (String) DateFormat.format(
				GoomeoApp.getContext().getString(R.string.dateFormat), date);
	}
	
	public String getDuring() {
		return RelativeTime.toRelativeDate(date);
	}
	
	/**
	 * Negative when this message is older than d, zero when equal, positive when newer.
	 */
	public int compareDate(Date d) {
		return this.date.compareTo(d);
	}
	
}

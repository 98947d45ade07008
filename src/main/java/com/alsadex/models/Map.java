/*
 * Describes one map: an id, a title, and image and thumbnail file names plus full URLs of the form
 * host/data/eventId/maps/name. Three constructors fill it from plain values, from a Jackson
 * JsonNode, or from an org.json JSONObject with an explicit event id. toJson writes the id, title
 * and the two bare file names back under the keys id, tt, tb and img. The JsonNode constructor
 * also accepts the longer keys image, title and thumb.
 */
package com.alsadex.models;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;
import org.json.JSONException;
import org.json.JSONObject;

public class Map implements Serializable {
	private static final long serialVersionUID = -8889556733881019470L;
	private int mId;
	private String mTitle;
	/**
	 * thumbName and imgName keep the bare file names, while mThumb and mImg hold the full URLs.
	 */
	private String thumbName;
	private String imgName;
	private String mThumb;
	private String mImg;
	
	public Map() {
		super();
	}
	
	public Map(int mId, String mTitle, String mThumb, String mImg) {
		super();
		
		// An id of zero or below leaves mId at 0, and an empty or null title leaves mTitle null.
		if (mId > 0) {
			this.mId = mId;
		}
		if (mTitle != null && mTitle.length() > 0) {
			this.mTitle = mTitle;
		}
		
		if (mThumb != null && mThumb.length() > 0) {
			this.mThumb = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/maps/" + mThumb;
			setThumbName(mThumb);
		}
		
		// Unlike the thumbnail, the image URL and name are set with no emptiness check.
		this.mImg = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/maps/" + mImg;
		setImgName(mImg);
	}
	
	public Map(JsonNode json) {
		if (json.has("id")) {
			this.mId = Integer.parseInt(json.get("id").getTextValue());
		}
		
		if (json.has("tt") && json.get("tt").getTextValue() != null && json.get("tt").getTextValue().length() > 0) {
			this.mTitle = json.get("tt").getTextValue();
		}
		
		if (json.has("tb") && json.get("tb").getTextValue() != null && json.get("tb").getTextValue().length() > 0) {
			this.mThumb = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/maps/" + json.get("tb").getTextValue();
			setThumbName(json.get("tb").getTextValue());
		}
		
		// img takes precedence over image. If neither is present, both the URL and the name become
		// empty strings rather than null.
		if (json.has("img")) {
			this.mImg = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/maps/" + json.get("img").getTextValue();
			setImgName(json.get("img").getTextValue());
		}
		else if (json.has("image")) {
			this.mImg = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/maps/" + json.get("image").getTextValue();
			setImgName(json.get("image").getTextValue());
		}
		else {
			this.mImg = "";
			setImgName("");
		}
		
		// title and thumb are read after tt and tb, so when both forms are present the longer keys
		// win.
		if (json.has("title") && json.get("title").getTextValue() != null && json.get("title").getTextValue().length() > 0) {
			this.mTitle = json.get("title").getTextValue();
		}
		
		if (json.has("thumb") && json.get("thumb").getTextValue() != null && json.get("thumb").getTextValue().length() > 0) {
			this.mThumb = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/maps/" + json.get("thumb").getTextValue();
			setThumbName(json.get("thumb").getTextValue());
		}
	}

	public Map(JSONObject json, String evt_id) throws JSONException {
		super();
	
		// Maps
		if (json.has("id") && json.getString("id").length() > 0) {
			// The id is trimmed and parsed, so a non-numeric value throws NumberFormatException.
			this.mId = new Integer(json.getString("id").trim());
		}
		
		if (json.has("tt") && json.getString("tt").length() > 0) {
			this.mTitle = json.getString("tt");
		}
		
		if (json.has("tb") && json.getString("tb").length() > 0) {
			// Uses the evt_id argument instead of GoomeoApp's event id, and does not set thumbName
			// or imgName, so those stay null for maps built here.
			this.mThumb = GoomeoApp.getCurrentHost() + "/data/" + evt_id + "/maps/" + json.getString("tb");
		}
		
		if (json.has("img") && json.getString("img").length() > 0) {
			this.mImg = GoomeoApp.getCurrentHost() + "/data/" + evt_id + "/maps/" + json.getString("img");
		}
	}
	
	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getThumb() {
		return mThumb;
	}

	public void setThumb(String mThumb) {
		this.mThumb = mThumb;
	}

	public String getImg() {
		return mImg;
	}

	public void setImg(String mImg) {
		this.mImg = mImg;
	}

	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}

	public String getThumbName() {
		return thumbName;
	}

	public void setImgName(String imgName) {
		this.imgName = imgName;
	}

	public String getImgName() {
		return imgName;
	}
	
	/**
	 * With id 3, title "Hall", no thumbnail name and img "a.png", this produces
	 * {"id":"3","tt":"Hall","tb":"null","img":"a.png"}.
	 */
	public String toJson() {
		String json = "{\"id\":\"" + getId() 
				+ "\",\"tt\":\"" + getTitle() 
				+ "\",\"tb\":\"" + getThumbName() 
				+ "\",\"img\":\"" + getImgName() + "\"}";
		return json;
	}
}

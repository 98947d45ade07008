/*
 * Holds one event's display data, built either empty through the default constructor and setters
 * or from a JSON node with short keys. The JSON constructor reads the node, or its child a when
 * present, and turns the start and end dates into one display string. It also builds the icon URL
 * from the current host and the event id. Constructing an event also writes splash settings into
 * static GoomeoApp fields and changes the process default time zone. Serializable with a fixed
 * serialVersionUID, so instances can be stored or passed in serialized form.
 */
package com.alsadex.models;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.codehaus.jackson.JsonNode;

public class Event implements Serializable {
	/**
	 * Keeps already serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -2246831616170334012L;
	private int evt_id;
	private String evt_name;
	private String evt_dates;
	private Double evt_long;
	private Double evt_lat;
	private String evt_lieuDit;
	private String evt_city;
	private String evt_country;
	private String evt_shortCountry;
	private int evt_cityId;
	private String[] evt_langues;
	private String evt_address;
	private String evt_icon;
	private String splash;
	private String splashPart;
	private String password;
	private String disclaimerTitle;
	private String disclaimerContent;
	private String timeZone;
	
	public Event() {
		super();
	}
	
	/**
	 * Needs keys k, tz, l (l1, l2), c, f, j, i, m with its nested children, and h. A missing one
	 * makes get return null, so the following getTextValue throws NullPointerException. Bad dates
	 * throw ParseException and non-numeric ids throw NumberFormatException.
	 */
	public Event(JsonNode json) throws ParseException {
        // Parses day and month names in English whatever the device locale is, so server dates
        // parse on any phone.
        SimpleDateFormat max = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH); 
        // The display pattern comes from a string resource, so the date format follows the app's
        // localized resources.
        SimpleDateFormat min = new SimpleDateFormat(GoomeoApp.getContext().getString(R.string.dateFormat)); 
        
        JsonNode evtNode = null;
        // The event may be wrapped under a. Otherwise the given node is itself the event.
        if (json.get("a") != null) {
	        evtNode = json.get("a");
        }
        else {
        	evtNode = json;
        }
		GoomeoApp.logInformation(evtNode.toString());

		if (evtNode.has("d")) {
			// Splits on commas without trimming, so "fr,en" gives two entries while "fr, en" keeps
			// a leading space on the second.
			evt_langues = evtNode.get("d").getTextValue().split(",");
		}
        
        String title = evtNode.get("k").getTextValue();
        // A 50-character title becomes its first 45 characters plus "...", 48 in all. A title of
        // 45 characters or fewer is kept unchanged.
        if (title.length() > 45) {
        	title = title.substring(0, 45) + "...";
        }

		// TimeZone.getTimeZone falls back to GMT for an id it does not recognise, so an unknown tz
		// value formats dates in GMT.
		this.setTimeZone(evtNode.get("tz").getTextValue());
		// Sets the JVM-wide default zone, so every later date formatting in the process uses the
		// event zone. min was built before this, so its zone is set to the event zone here.
		TimeZone.setDefault(TimeZone.getTimeZone(this.getTimeZone()));
		min.setTimeZone(TimeZone.getTimeZone(this.getTimeZone()));
        
        Date dateStart = max.parse(evtNode.get("l").get("l1").getTextValue());
        Date dateEnd = max.parse(evtNode.get("l").get("l2").getTextValue());
        
        String start = min.format(dateStart);
        String end = min.format(dateEnd);
        String dates = "";
        // Only identical instants show a single date. Two times on the same day but at different
        // hours still produce the "du … au …" range built from resource strings.
        if (dateStart.compareTo(dateEnd) == 0) {
        	dates = start;
        }
        else {
        	dates = GoomeoApp.getContext().getString(R.string.du) + " " + start + " " + GoomeoApp.getContext().getString(R.string.au) + " " + end;
        }
        
        // Disclaimer title
        if (evtNode.has("dst")) {
        	this.disclaimerTitle = evtNode.get("dst").getTextValue();
        }
        
        // Disclaimer content
        if (evtNode.has("dsc")) {
        	this.disclaimerContent = evtNode.get("dsc").getTextValue();
        }
        
        // The id is trimmed before parsing, so surrounding spaces are accepted. For id 12 and f
        // "logo.png", the icon URL is the host followed by "/data/12/icons/logo.png".
        int evt_id = Integer.parseInt(evtNode.get("c").getTextValue().trim());
        String evt_icon = GoomeoApp.getCurrentHost() + "/data/" + evt_id + "/icons/" + evtNode.get("f").getTextValue();
        
        // SplashPart
        this.splashPart = evtNode.get("j").getTextValue();
        // SplashTime
        if (evtNode.has("j1")) {
        	// j1 is in seconds and is stored in milliseconds, so 3 becomes 3000.
        	GoomeoApp.setSplashDuration(Integer.parseInt(evtNode.get("j1").getTextValue()) * 1000);
        }
        // SplashPartAll
        if (evtNode.has("j2")) {
        	// Only exactly 1 turns this on. 0, 2 or any other number sets it to false.
        	GoomeoApp.SPLASH_PART_ALL = Integer.parseInt(evtNode.get("j2").getTextValue()) == 1;
        }
        // SplashLink
        if (evtNode.has("j3")) {
        	String link = evtNode.get("j3").getTextValue();
        	// An empty link leaves the static SPLASH_LINK as it was, possibly the value set by an
        	// earlier event.
        	if (link.length() > 0) {
        		GoomeoApp.SPLASH_LINK = link;
        	}
        }
        
        this.setSplash(evtNode.get("i").getTextValue());
        this.evt_id = evt_id;
        this.evt_name = title;
        this.evt_address = evtNode.get("m").get("m2").getTextValue();
        this.evt_city = evtNode.get("m").get("m5").get("m52").getTextValue();
        this.evt_cityId = Integer.parseInt(evtNode.get("m").get("m5").get("m51").getTextValue().trim());
        this.evt_country = evtNode.get("m").get("m5").get("m56").get("m562").getTextValue();
        this.evt_shortCountry = evtNode.get("m").get("m5").get("m56").get("m561").getTextValue();
        // Longitude comes from m4 and latitude from m3, both trimmed before parsing.
        this.evt_long = Double.parseDouble(evtNode.get("m").get("m4").getTextValue().trim());
        this.evt_lat = Double.parseDouble(evtNode.get("m").get("m3").getTextValue().trim());
        this.evt_lieuDit = evtNode.get("m").get("m1").getTextValue();
        this.evt_icon = evt_icon;
        this.evt_dates = dates;
        // An empty h leaves password null, so null means the event has no password.
        if (evtNode.get("h").getTextValue().length() > 0) {
        	this.password = evtNode.get("h").getTextValue();
        }
	}

	public int getEvt_id() {
		return evt_id;
	}

	public String getEvt_name() {
		return evt_name;
	}

	public String getEvt_dates() {
		return evt_dates;
	}

	public Double getEvt_long() {
		return evt_long;
	}

	public Double getEvt_lat() {
		return evt_lat;
	}

	public String getEvt_lieuDit() {
		return evt_lieuDit;
	}

	public String getEvt_city() {
		return evt_city;
	}

	public String getEvt_country() {
		return evt_country;
	}

	public String getEvt_shortCountry() {
		return evt_shortCountry;
	}

	public int getEvt_cityId() {
		return evt_cityId;
	}

	public String[] getEvt_langues() {
		return evt_langues;
	}

	public void setEvt_id(int evt_id) {
		this.evt_id = evt_id;
	}

	public void setEvt_name(String evt_name) {
		this.evt_name = evt_name;
	}

	public void setEvt_dates(String evt_dates) {
		this.evt_dates = evt_dates;
	}

	public void setEvt_long(Double evt_long) {
		this.evt_long = evt_long;
	}

	public void setEvt_lat(Double evt_lat) {
		this.evt_lat = evt_lat;
	}

	public void setEvt_lieuDit(String evt_lieuDit) {
		this.evt_lieuDit = evt_lieuDit;
	}

	public void setEvt_city(String evt_city) {
		this.evt_city = evt_city;
	}

	public void setEvt_country(String evt_country) {
		this.evt_country = evt_country;
	}

	public void setEvt_shortCountry(String evt_shortCountry) {
		this.evt_shortCountry = evt_shortCountry;
	}

	public void setEvt_cityId(int evt_cityId) {
		this.evt_cityId = evt_cityId;
	}

	public void setEvt_langues(String[] evt_langues) {
		this.evt_langues = evt_langues;
	}

	public void setEvt_address(String evt_address) {
		this.evt_address = evt_address;
	}

	public String getEvt_address() {
		return evt_address;
	}

	public void setEvt_icon(String evt_icon) {
		this.evt_icon = evt_icon;
	}

	public String getEvt_icon() {
		return evt_icon;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public String getSplash() {
		return splash;
	}

	public void setSplashPart(String splashPart) {
		this.splashPart = splashPart;
	}

	public String getSplashPart() {
		return splashPart;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	public int describeContents() {
		return 0;
	}
	
	/**
	 * Builds "city (country)". If those fields were never set, string concatenation gives "null
	 * (null)".
	 */
	public String getListDescription() {
		return this.evt_city + " (" + this.evt_country + ")"; 
	}

	public String getDisclaimerTitle() {
		return disclaimerTitle;
	}

	public void setDisclaimerTitle(String disclaimerTitle) {
		this.disclaimerTitle = disclaimerTitle;
	}

	public String getDisclaimerContent() {
		return disclaimerContent;
	}

	public void setDisclaimerContent(String disclaimerContent) {
		this.disclaimerContent = disclaimerContent;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public String getTimeZone() {
		return timeZone;
	}

}

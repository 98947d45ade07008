/*
 * Holds one exchanged card. Its date is a count of seconds since 1970 kept as text, which
 * getCompleteDate renders with the localized dateFormat string followed by hours and minutes.
 */
package com.alsadex.models.visit;

import android.text.format.DateFormat;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

import java.io.Serializable;

/**
 * Rencontre de la visite (carte échangée), date en secondes depuis 1970 sous forme de texte
 */
public class Encounter implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Left at 0 by the constructor until setId is called.
	 */
	private int id;
	private String name;
	private String phone;
	private String mail;
	private String address;
	private String badge;
	private String site;
	private String date;

	public Encounter(String name, String phone, String mail, String address, String badge, String site, String date) {
		this.name = name;
		this.phone = phone;
		this.mail = mail;
		this.address = address;
		this.badge = badge;
		this.site = site;
		this.date = date;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getMail() {
		return mail;
	}

	public String getAddress() {
		return address;
	}

	public String getBadge() {
		return badge;
	}

	public String getSite() {
		return site;
	}

	public String getDate() {
		return date;
	}

	/**
	 * Date et heure de la rencontre
	 */
	public String getCompleteDate() {
		// Multiplies by 1000 because DateFormat.format takes milliseconds, so "60" becomes 60000.
		// A null or non-numeric date makes Long.valueOf throw.
		return (String) DateFormat.format(GoomeoApp.getContext().getString(R.string.dateFormat) + " HH:mm",
				Long.valueOf(date) * 1000);
	}
}

/*
 * Holds a partner's name, icon address, description and contact details, built from plain strings,
 * from a JSON object or from an Android Parcel. Each string constructor argument that is null or
 * empty leaves its field null, and the icon file name is turned into a full address on the current
 * host. writeToParcel and the Parcel constructor must keep the same field order for an object to
 * survive a round trip.
 */
package com.alsadex.models.info;

import android.os.Parcel;
import android.os.Parcelable;

import com.alsadex.library.goomeo.app.GoomeoApp;

import org.codehaus.jackson.JsonNode;

public class Partner implements Parcelable {
	
	private String	mName;
	private String	mIcon;
	private String	mDescription;
	private String	mEmail;
	private String	mWebsite;
	private String	mTel;
	
	public Partner(String name, String icon, String description, String tel, String email, String website) {
		if (name != null && name.length() > 0)
			this.mName = name;
		// The icon becomes host + "/data/" + eventId + "/icons/" + icon, so icon "a.png" with
		// event 12 gives <host>/data/12/icons/a.png.
		if (icon != null && icon.length() > 0)
			this.mIcon = GoomeoApp.getCurrentHost() + "/data/" + Integer.toString(GoomeoApp.getEventId()) + "/icons/" + icon;
		if (description != null && description.length() > 0)
			this.mDescription = description;
		if (tel != null && tel.length() > 0)
			this.mTel = tel;
		if (email != null && email.length() > 0)
			this.mEmail = email;
		if (website != null && website.length() > 0)
			this.mWebsite = website;
	}
	
	/**
	 * Maps keys p1 to p6 onto name, icon, description, tel, email and website in that order; each
	 * key must be present, because get returns null for a missing key and the call then throws.
	 */
	public Partner(JsonNode jNode) {
		this(
				jNode.get("p1").getTextValue(),
				jNode.get("p2").getTextValue(),
				jNode.get("p3").getTextValue(),
				jNode.get("p4").getTextValue(),
				jNode.get("p5").getTextValue(),
				jNode.get("p6").getTextValue()
				);
	}

	/**
	 * Leaves every field null.
	 */
	public Partner() {
	}
	
	/**
	 * Reads name, icon, description, email, website, tel, which is not the argument order of the
	 * string constructor; follow writeToParcel when changing either side.
	 */
	public Partner(Parcel in) {

	    mName = in.readString();
	    mIcon = in.readString();
	    mDescription = in.readString();
	    mEmail = in.readString();
	    mWebsite = in.readString();
	    mTel = in.readString();
	}
	
	public String getName() {
		return mName;
	}
	
	public String getIcon() {
		return mIcon;
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public String getWebsite() {
		return mWebsite;
	}

	/**
	 * @param mName the name to set
	 */
	public void setName(String mName) {
		this.mName = mName;
	}

	/**
	 * @param mIcon the mIcon to set
	 */
	public void setIcon(String mIcon) {
		this.mIcon = mIcon;
	}

	/**
	 * @param mDescription the mDescription to set
	 */
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	/**
	 * @param mEmail the mEmail to set
	 */
	public void setEmail(String mEmail) {
		this.mEmail = mEmail;
	}

	/**
	 * @param mWebsite the mWebsite to set
	 */
	public void setWebsite(String mWebsite) {
		this.mWebsite = mWebsite;
	}
	
	/**
	 * @return the mTel
	 */
	public String getTel() {
		return mTel;
	}

	/**
	 * @param mTel the mTel to set
	 */
	public void setTel(String mTel) {
		this.mTel = mTel;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	    dest.writeString(mName);
	    dest.writeString(mIcon);
	    dest.writeString(mDescription);
	    dest.writeString(mEmail);
	    dest.writeString(mWebsite);
	    dest.writeString(mTel);
	}
	
	public static final Parcelable.Creator<Partner> CREATOR = new Parcelable.Creator<Partner>() {
		
		@Override
		public Partner[] newArray(int size) {
			return new Partner[size];
		}
		
		@Override
		public Partner createFromParcel(Parcel source) {
			return new Partner(source);
		}
	};
}

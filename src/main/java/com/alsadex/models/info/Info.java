/*
 * Holds a description string and an access string and moves them between components either by Java
 * serialization or as an Android Parcel; the Parcel constructor must read the two strings in the
 * same order that writeToParcel writes them.
 */
package com.alsadex.models.info;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import org.codehaus.jackson.JsonNode;

public class Info implements Serializable, Parcelable {
	private static final long	serialVersionUID	= 1L;
	private String				mDescription;
	private String				mAcces;
	
	public Info(String mDescription, String mAcces) {
		super();
		this.mDescription = mDescription;
		this.mAcces = mAcces;
	}
	
	/**
	 * Takes the text of each JSON node, so both nodes must be non-null or the call throws.
	 */
	public Info(JsonNode jDescription, JsonNode jAcces) {
		this(jDescription.getTextValue(), jAcces.getTextValue());
	}
	public Info(Parcel in) {
		this.mDescription = in.readString();
		this.mAcces = in.readString();
	}
	
	public String getDescription() {
		return mDescription;
	}
	
	public String getAccess() {
		return mAcces;
	}
	
	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}
	
	public void setAccess(String mAcces) {
		this.mAcces = mAcces;
	}
	/**
	 * Rebuilds an Info through the Parcel constructor, so a parcel written by writeToParcel comes
	 * back with the description first, then the access string.
	 */
	public static final Parcelable.Creator	CREATOR	= new Parcelable.Creator() {
														
														public Info createFromParcel(Parcel source) {
															return new Info(
																	source);
														}
														
														public Info[] newArray(
																int size) {
															return new Info[size];
														}
													};
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mDescription);
		dest.writeString(this.mAcces);
	}
}

/*
 * A plan point with pixel coordinates, an optional title and description, and a type marking it as
 * a normal, start or end point. It can travel as a Parcelable and through Java serialization. For
 * the parcel, writeToParcel and the private constructor must write and read the same fields in the
 * same order.
 */
package com.alsadex.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Point localisé sur un plan (coordonnées en pixels de l'image), avec bulle titre/description
 */
public class Geoloc implements Parcelable, Serializable {

	/**
	 * A fixed id keeps serialized instances readable as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public enum Type { normal, start, end }

	private int x;
	private int y;
	private String title;
	private String description;
	private Type type = Type.normal;

	public Geoloc() {
	}

	public Geoloc(int x, int y) {
		this.x = x;
		this.y = y;
	}

	private Geoloc(Parcel in) {
		x = in.readInt();
		y = in.readInt();
		title = in.readString();
		description = in.readString();
		// The type travels as its enum name; valueOf throws IllegalArgumentException for any name
		// other than normal, start or end.
		type = Type.valueOf(in.readString());
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(x);
		dest.writeInt(y);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(type.name());
	}

	public static final Parcelable.Creator<Geoloc> CREATOR = new Parcelable.Creator<Geoloc>() {
		public Geoloc createFromParcel(Parcel in) {
			return new Geoloc(in);
		}

		public Geoloc[] newArray(int size) {
			return new Geoloc[size];
		}
	};
}

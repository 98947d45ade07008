/*
 * Remplaçant simple de Google Maps v1 (com.google.android.maps), un moteur de rendu qu'aucun
 * dépôt ne distribue : seuls les membres appelés par l'application sont présents.
 */
package com.google.android.maps;

/**
 * Point géographique en micro-degrés.
 */
public class GeoPoint {

	private final int mLatitudeE6;
	private final int mLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatitudeE6 = latitudeE6;
		mLongitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatitudeE6;
	}

	public int getLongitudeE6() {
		return mLongitudeE6;
	}
}

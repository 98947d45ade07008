/*
 * Remplaçant simple de Google Maps v1 (com.google.android.maps), un moteur de rendu qu'aucun
 * dépôt ne distribue : seuls les membres appelés par l'application sont présents.
 */
package com.google.android.maps;

/**
 * Pilote le centre et le zoom de sa MapView.
 */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/** Centre la carte sur le point (sans animation ici). */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** Fixe le niveau de zoom (1 à 21) et renvoie le niveau retenu. */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoom(zoomLevel);
	}
}

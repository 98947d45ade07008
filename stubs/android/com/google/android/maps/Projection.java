/*
 * Remplaçant simple de Google Maps v1 (com.google.android.maps), un moteur de rendu qu'aucun
 * dépôt ne distribue : seuls les membres appelés par l'application sont présents.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Conversion des coordonnées géographiques en pixels de la vue.
 */
public interface Projection {

	/** Place dans out (ou un nouveau Point si out est null) les pixels du point. */
	Point toPixels(GeoPoint in, Point out);
}

/*
 * Remplaçant simple de Google Maps v1 (com.google.android.maps), un moteur de rendu qu'aucun
 * dépôt ne distribue : seuls les membres appelés par l'application sont présents.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Calque dessiné par-dessus la carte.
 */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Renvoie true pour demander un nouveau dessin (animation). */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}

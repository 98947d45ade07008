/*
 * Remplaçant simple de Google Maps v1 (com.google.android.maps), un moteur de rendu qu'aucun
 * dépôt ne distribue : seuls les membres appelés par l'application sont présents.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Activité hôte d'une MapView.
 */
public abstract class MapActivity extends Activity {

	/** Indique si un itinéraire est affiché (exigé par les conditions de Google Maps). */
	protected abstract boolean isRouteDisplayed();
}

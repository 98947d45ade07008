/*
 * Remplaçant simple de Google Maps v1 (com.google.android.maps), un moteur de rendu qu'aucun
 * dépôt ne distribue : seuls les membres appelés par l'application sont présents. Il garde le
 * centre, le zoom et les calques reçus et dessine les calques (projection de Mercator), sans
 * tuiles de fond.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vue de carte.
 */
public class MapView extends View {

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	private final Projection mProjection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) out = new Point();
			double[] c = world(mCenter);
			double[] p = world(in);
			out.x = (int) Math.round(getWidth() / 2.0 + p[0] - c[0]);
			out.y = (int) Math.round(getHeight() / 2.0 + p[1] - c[1]);
			return out;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, String apiKey) {
		super(context);
	}

	/** Pixels du point dans le monde entier (256 px au zoom 0). */
	private double[] world(GeoPoint g) {
		double size = 256.0 * Math.pow(2, mZoom);
		double lat = Math.toRadians(g.getLatitudeE6() / 1E6);
		double x = (g.getLongitudeE6() / 1E6 + 180.0) / 360.0 * size;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
		return new double[] { x, y };
	}

	void setCenter(GeoPoint point) {
		mCenter = point;
		invalidate();
	}

	int setZoom(int zoomLevel) {
		mZoom = Math.max(1, Math.min(21, zoomLevel));
		invalidate();
		return mZoom;
	}

	/** Ce remplaçant n'affiche pas de boutons de zoom. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long when = getDrawingTime();
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			// Ignores draw's return value; Google Maps redraws at once on true, so animations stop
			// after one frame.
			overlay.draw(canvas, this, true, when);
			overlay.draw(canvas, this, false, when);
		}
	}
}

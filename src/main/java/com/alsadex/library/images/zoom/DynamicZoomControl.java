package com.alsadex.library.images.zoom;

import java.util.Observable;
import java.util.Observer;

/**
 * Gestion du zoom et du déplacement d'une image (ZoomActivity, LocationActivity, ParcoursActivity)
 */
public class DynamicZoomControl implements Observer {

    private final ZoomState mState = new ZoomState();
    private AspectQuotient mAspectQuotient;

    /**
     * Le zoom reste entre 1 (image entière) et 16.
     */
    private static final float MAX_ZOOM = 16;

    private static final float MIN_ZOOM = 1;

    public ZoomState getZoomState() {
        return mState;
    }

    /**
     * Le rapport de formats de la vue : à chaque changement, zoom et déplacement sont recalés.
     */
    public void setAspectQuotient(AspectQuotient aspectQuotient) {
        if (mAspectQuotient != null) {
            mAspectQuotient.deleteObserver(this);
        }
        mAspectQuotient = aspectQuotient;
        // Must be set before zoom or pan, which both read it. Each notified change clamps zoom and
        // pan again.
        mAspectQuotient.addObserver(this);
    }

    /**
     * Zoom relatif de facteur f autour du point (x, y) de la vue, en fraction de la vue : ce point
     * reste sous le doigt.
     */
    public void zoom(float f, float x, float y) {
        final float aspectQuotient = mAspectQuotient.get();
        final float prevZoomX = mState.getZoomX(aspectQuotient);
        final float prevZoomY = mState.getZoomY(aspectQuotient);

        // The raw zoom is clamped before the new per-axis zooms are read, so the pan shift uses
        // the clamped values.
        mState.setZoom(mState.getZoom() * f);
        limitZoom();

        final float newZoomX = mState.getZoomX(aspectQuotient);
        final float newZoomY = mState.getZoomY(aspectQuotient);

        // Keeps the touched point in place. At x = 0.5 the pan is unchanged. At x = 1, going from
        // zoom 1 to 2 moves it by 0.5 * (1 - 0.5) = 0.25.
        mState.setPanX(mState.getPanX() + (x - .5f) * (1f / prevZoomX - 1f / newZoomX));
        mState.setPanY(mState.getPanY() + (y - .5f) * (1f / prevZoomY - 1f / newZoomY));

        limitPan();
        // Observers are called once, after both zoom and pan are clamped.
        mState.notifyObservers();
    }

    /**
     * Déplacement de (dx, dy) en fraction de la vue.
     */
    public void pan(float dx, float dy) {
        final float aspectQuotient = mAspectQuotient.get();

        // Converts a view fraction into an image fraction. At zoom 2, dx = 0.5 moves the center by
        // 0.25.
        mState.setPanX(mState.getPanX() + dx / mState.getZoomX(aspectQuotient));
        mState.setPanY(mState.getPanY() + dy / mState.getZoomY(aspectQuotient));

        limitPan();
        mState.notifyObservers();
    }

    private void limitZoom() {
        if (mState.getZoom() < MIN_ZOOM) {
            mState.setZoom(MIN_ZOOM);
        } else if (mState.getZoom() > MAX_ZOOM) {
            mState.setZoom(MAX_ZOOM);
        }
    }

    /**
     * Ecart maximal du centre par rapport au milieu de l'image : 0 à zoom 1, l'image entière
     * restant visible.
     */
    private float getMaxPanDelta(float zoom) {
        // Example: zoom 2 gives 0.25, so the center stays within [0.25, 0.75]. A per-axis zoom
        // below 1 gives 0 and pins the center at 0.5.
        return Math.max(0f, .5f * ((zoom - 1) / zoom));
    }

    private void limitPan() {
        final float aspectQuotient = mAspectQuotient.get();
        final float maxX = getMaxPanDelta(mState.getZoomX(aspectQuotient));
        final float maxY = getMaxPanDelta(mState.getZoomY(aspectQuotient));

        mState.setPanX(Math.max(.5f - maxX, Math.min(mState.getPanX(), .5f + maxX)));
        mState.setPanY(Math.max(.5f - maxY, Math.min(mState.getPanY(), .5f + maxY)));
    }

    @Override
    public void update(Observable observable, Object data) {
        // Zoom first, because the pan limits depend on it. Observers of the zoom state are not
        // notified from here.
        limitZoom();
        limitPan();
    }
}

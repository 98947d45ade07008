package com.alsadex.library.images.zoom;

import java.util.Observable;

/**
 * Etat du zoom d'une image : zoom relatif à l'image entière (1 = image entière dans la vue) et
 * position du centre de la vue sur l'image, en fraction de l'image (0.5 = milieu).
 */
public class ZoomState extends Observable {

    /**
     * All fields start at 0. The zoom becomes 1 at the first limitZoom of DynamicZoomControl.
     */
    private float mZoom;
    private float mPanX;
    private float mPanY;

    public float getPanX() {
        return mPanX;
    }

    public float getPanY() {
        return mPanY;
    }

    public float getZoom() {
        return mZoom;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            // Only setChanged is called, so several setters can end in a single notifyObservers
            // from the caller.
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    /**
     * Zoom horizontal selon le rapport de formats : une image plus large que la vue garde le zoom,
     * une image plus haute le voit réduit.
     */
    public float getZoomX(float aspectQuotient) {
        return Math.min(mZoom, mZoom * aspectQuotient);
    }

    public float getZoomY(float aspectQuotient) {
        // Example: with a quotient of 2 (an image twice as wide) at zoom 1, zoomX is 1 and zoomY
        // is 0.5.
        return Math.min(mZoom, mZoom / aspectQuotient);
    }
}

/*
 * Holds the shared view state of a map: zoom factor, pan offsets in pixels, image, view and
 * maximum sizes, map type and vector zoom level. As an Observable, it marks itself changed only
 * through setZoom, setPanX and setPanY, and only when the new value differs from the stored one.
 * Observers hear of a change only once a caller runs notifyObservers. Every other setter stores
 * its value without touching the changed flag.
 */
package com.alsadex.library.widgets.tilemap.listeners;

import java.util.Observable;

/**
 * Etat du zoom de la carte tuilée ou vectorielle : zoom, déplacement en pixels, tailles de
 * l'image, de la vue et maximale, et niveau de zoom vectoriel (en millièmes).
 */
public class ZoomState extends Observable {

    public enum TYPE {
        TILES, VECTO
    }

    public enum ZOOM_TYPE {
        ZOOM_IN, ZOOM_OUT
    }

    private float mZoom;
    private float mPanX;
    private float mPanY;
    private float mRealZoom;
    /**
     * A new state is a tile map until setmType says otherwise.
     */
    private TYPE mType = TYPE.TILES;
    private ZOOM_TYPE mZoomType;

    private float mImgWidth;
    private float mImgHeight;
    private float mViewWidth;
    private float mViewHeight;
    private float mMaxWidth;
    private float mMaxHeight;
    private int mVectoZoomLevel;

    public float getZoom() {
        return mZoom;
    }

    public void setZoom(float zoom) {
        // The comparison keeps a repeated value from setting the changed flag, so writing the same
        // zoom twice notifies no one on its own.
        if (zoom != mZoom) {
            mZoom = zoom;
            setChanged();
        }
    }

    public float getPanX() {
        return mPanX;
    }

    public void setPanX(float panX) {
        if (panX != mPanX) {
            mPanX = panX;
            setChanged();
        }
    }

    public float getPanY() {
        return mPanY;
    }

    public void setPanY(float panY) {
        if (panY != mPanY) {
            mPanY = panY;
            setChanged();
        }
    }

    /**
     * Dernier facteur de zoom demandé, avant les limites.
     */
    public void setRealZoom(float realZoom) {
        // Stored without setChanged, so updating it never makes a pending notification by itself.
        mRealZoom = realZoom;
    }

    public void setZoomType(ZOOM_TYPE zoomType) {
        mZoomType = zoomType;
    }

    public TYPE getmType() {
        return mType;
    }

    public void setmType(TYPE type) {
        mType = type;
    }

    public float getImgWidth() {
        return mImgWidth;
    }

    public void setImgWidth(float imgWidth) {
        mImgWidth = imgWidth;
    }

    public float getImgHeight() {
        return mImgHeight;
    }

    public void setImgHeight(float imgHeight) {
        mImgHeight = imgHeight;
    }

    public float getViewWidth() {
        return mViewWidth;
    }

    public void setViewWidth(float viewWidth) {
        mViewWidth = viewWidth;
    }

    public float getViewHeight() {
        return mViewHeight;
    }

    public void setViewHeight(float viewHeight) {
        mViewHeight = viewHeight;
    }

    public float getMaxWidth() {
        return mMaxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        mMaxWidth = maxWidth;
    }

    public float getMaxHeight() {
        return mMaxHeight;
    }

    public void setMaxHeight(float maxHeight) {
        mMaxHeight = maxHeight;
    }

    public int getVectoZoomLevel() {
        return mVectoZoomLevel;
    }

    public void setVectoZoomLevel(int vectoZoomLevel) {
        mVectoZoomLevel = vectoZoomLevel;
    }
}

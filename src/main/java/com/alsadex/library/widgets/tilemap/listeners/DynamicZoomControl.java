/*
 * Applies zoom factors and pan offsets to one ZoomState that it creates and hands out through
 * getZoomState. Each zoom or pan call updates the state, clamps zoom first and pan second (pan
 * limits depend on the new zoom), then calls notifyObservers. As an Observer, update re-runs both
 * clamps.
 */
package com.alsadex.library.widgets.tilemap.listeners;

import java.util.Observable;
import java.util.Observer;

/**
 * Class de gestion du zoom dynamique
 *
 */
public class DynamicZoomControl implements Observer{
	
    private final ZoomState mState;

    private static final float MAX_ZOOM = 16;

    private static final float MIN_ZOOM = 1;
    
	private static final float MARGIN = 10;

    public DynamicZoomControl() {
        mState = new ZoomState();
    }

    /**
     * Permet d'obtenir les elements qui gere l'etat du zoom
     * @return ZoomState
     */
    public ZoomState getZoomState() {
        return mState;
    }

    /**
     * The zoom factor multiplies the current zoom, and pan is rescaled so the point at (x, y)
     * stays roughly fixed.
     */
    public void zoom(float zoom, float x, float y) {
    	
        float lastZoom = mState.getZoom();
        
        // Only the pan arithmetic uses this clamped copy, which keeps newZoom/lastZoom and
        // 1/lastZoom from growing when the stored zoom is below 1.
        if(lastZoom < 1){
        	lastZoom = 1;
        }
        
        if(zoom < 1){
        	mState.setZoomType(ZoomState.ZOOM_TYPE.ZOOM_OUT);
        	mState.setRealZoom(zoom);
        }else{
        	mState.setZoomType(ZoomState.ZOOM_TYPE.ZOOM_IN);
        	mState.setRealZoom(zoom);
        }
        
        
        mState.setZoom(mState.getZoom() * zoom);
        
        limitZoom();
        
        float newZoom = mState.getZoom();
        
        // With lastZoom 1 and factor 2, newZoom is 2 and diff is 0.5, so panX becomes 2*panX -
        // 0.5*x.
        float val = 1/lastZoom;
        float val2 = 1/newZoom;
        float diff = val-val2;
        
        float panX = mState.getPanX()*(newZoom/lastZoom);
        float panY = mState.getPanY()*(newZoom/lastZoom);
    	
    	mState.setPanX((panX - diff*x));
    	mState.setPanY((panY - diff*y));
    	
		limitPan();
        
        mState.notifyObservers();
    }

    public void pan(float dx, float dy) {
    	
        float panX = mState.getPanX() + dx;
        float panY = mState.getPanY() + dy;
        
        mState.setPanX(panX);
        mState.setPanY(panY);
        
        limitPan();
        mState.notifyObservers();
    }

    /**
     * Permet de controler le zoom maximum et minimum
     */
    private void limitZoom() {
    	// Zoom is held in [1, 16]; for tile content it drops to 2 once twice the max height or
    	// width is smaller than the scaled image.
    	if (mState.getZoom() < MIN_ZOOM) {
            mState.setZoom(MIN_ZOOM);
        }else if(mState.getZoom() > MAX_ZOOM) {
            mState.setZoom(MAX_ZOOM);
        }else{
        	if(mState.getmType() == ZoomState.TYPE.TILES){
        		if((mState.getMaxHeight()*2) < (mState.getImgHeight()*mState.getZoom())){
        			mState.setZoom(2);
        		}else{
        			if((mState.getMaxWidth()*2) < (mState.getImgWidth()*mState.getZoom())){
        				mState.setZoom(2);
        			}
        		}
        	}
        }
    }

    /**
     * Permet de recaler les coordonnées apres le pan
     */
    private void limitPan() {
    	float panX = mState.getPanX();
        float panY = mState.getPanY();

        float vw = 0;
        float vh = 0;
        // For non-tile content, the vector zoom level is read as thousandths, so 500 halves the
        // image size.
        if(mState.getmType() == ZoomState.TYPE.TILES){
        	vw = mState.getImgWidth()*mState.getZoom();
        	vh = mState.getImgHeight()*mState.getZoom();
        }else{
        	vw = mState.getImgWidth()*(mState.getVectoZoomLevel()/1000.0f)*mState.getZoom();
        	vh = mState.getImgHeight()*(mState.getVectoZoomLevel()/1000.0f)*mState.getZoom();
        }
        
        if(panX > MARGIN){
        	mState.setPanX(MARGIN);
        }else{
        	// pdx is the most negative pan that still fills the view; with view 100 and content
        	// 300, panX stays in [-200, 10].
        	float pdx = -vw + mState.getViewWidth();
        	if(pdx < 0){
        		mState.setPanX(Math.max(Math.min(panX, MARGIN),pdx));
        	}else{
        		mState.setPanX(Math.max(panX, MARGIN));
        	}
        }
        
        if(panY > MARGIN){
        	mState.setPanY(MARGIN);
        }else{
        	float pdy = -vh + mState.getViewHeight();
        	if(pdy < 0){
        		mState.setPanY(Math.max(Math.min(panY, MARGIN),pdy));
        	}else{
        		mState.setPanY(Math.max(panY, MARGIN));
        	}
        }
    }


	@Override
	public void update(Observable observable, Object data) {
		// Re-clamps after observed changes, such as new view or image sizes.
		limitZoom();
		limitPan();
	}
}

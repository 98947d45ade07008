/*
 * Shows a map image that can be panned and zoomed, with location markers laid over it. onCreate
 * builds the slide menu and action bar and reads the 'map' and 'geolocs' extras. It then wires the
 * zoom view, pinch listener and zoom buttons to one shared DynamicZoomControl, shows a gray
 * placeholder and starts LoadImage. LoadImage fetches the map's image in the background through
 * ImageCache, then installs it with the markers and the cache's scale and recenters the zoom.
 * onDestroy releases the bitmap, the view's resources and the zoom observers.
 */
package com.alsadex.modules.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.images.zoom.DynamicZoomControl;
import com.alsadex.library.images.zoom.ImageZoomView;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.listeners.PinchZoomListener;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.models.Module;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class LocationActivity extends ModuleActivity{
		
	private ImageZoomView mZoomView;
	private TextView mTitreImg;
	private DynamicZoomControl mZoomControl;
	private PinchZoomListener mZoomListener;
	private Bitmap mBitmap;
	private ZoomControls mZc;
	private ProgressBar mProgressIcon;
	
	private Map mPlan;
	private ArrayList<Geoloc> mLocations;
	
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	
	/**
	 * Scale handed to setGeoloc with the markers. It stays 1 unless LoadImage runs with a map, in
	 * which case it takes ImageCache's scale.
	 */
	private int mScale; 
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    	Tools.logHeap(this.getClass());
        
        // Any NullPointerException during setup, such as missing extras or a missing menu or
        // design in ModuleContainer, lands in the catch below, which finishes the activity.
        try{

	        menuSlide = new SlideMenu(this, R.layout.module_map_location );
	        View app = menuSlide.getView();
	        
	        Bundle extras = getIntent().getExtras();	        
	        // Both extras are optional. Without 'map', mPlan stays null and LoadImage returns no
	        // image, so the placeholder remains.
	        if(extras.containsKey("map")){
	        	mPlan = (Map) extras.get("map");	
	        }
	        if(extras.containsKey("geolocs")){
	        	mLocations = (ArrayList<Geoloc>) extras.get("geolocs");	
	        }
	        
	        String title = ModuleContainer.getMenu().getTitleModule(5);
	        Module design = ModuleContainer.getModDesign();
	        mScale = 1;
	              
	        LinearLayout background = (LinearLayout) app.findViewById(R.id.screen_background);
	                
	        ActionBar mActionBar = (ActionBar) app.findViewById(R.id.actionbar);
	        mActionBar.setTitle(title);
	        setModuleDesign(mActionBar, background, design);
	        mActionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
	        setHomeButtonStyle(mActionBar, design);
	        
	        slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
	        int indexPosSlideBtn = mActionBar.addAction(slideBtn);
	        
	        menuSlide.initSlide(mActionBar, indexPosSlideBtn);
	        menuSlide.initMenu();
	        
	        mZoomControl = new DynamicZoomControl();
	        mZoomListener = new PinchZoomListener(getApplicationContext());

	        mProgressIcon = (ProgressBar) app.findViewById(R.id.ProgressBar);
	        mZc = (ZoomControls) app.findViewById(R.id.ZoomControls);
	        mZoomView = (ImageZoomView) app.findViewById(R.id.zoomview);
	        mTitreImg = (TextView) app.findViewById(R.id.titre);
	        
	        BitmapFactory.Options opt = new BitmapFactory.Options();
			// inPurgeable lets the system reclaim the placeholder's pixel memory when it needs
			// space.
			opt.inPurgeable = true;
	        
	        // The pinch listener, the view and the buttons all act on the same DynamicZoomControl,
	        // and the view is given its zoom state, so pinches and button presses change what the
	        // view shows.
	        mZoomListener.setZoomControl(mZoomControl);
	        mZoomView.setZoomState(mZoomControl.getZoomState());
	        mZoomView.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_gray, opt));
	        mZoomView.setOnTouchListener(mZoomListener);
	        mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
	        
	        // Starts centered at zoom 1 before the real image arrives.
	        resetZoomState();
	        
	        new LoadImage().execute();
	        
	        mZc.setZoomSpeed(100);
	        
	        mZc.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each press scales the zoom by 1.1, or by 0.9 for zoom out, around the center
					// of the view. For example, two zoom-in presses from 1 give about 1.21.
					mZoomControl.zoom(1.1f, 0.5f, 0.5f);
				}
			});
	        
	        mZc.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mZoomControl.zoom(0.9f, 0.5f, 0.5f);
				}
			});
	        
        } catch (NullPointerException e) {		
			// Missing menu or design data sets GoomeoApp's close and restart flags. In every case
			// the stack trace is printed and the activity finishes.
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}        	
			e.printStackTrace();
			this.finish();
		}
    }
	
	@Override
    public void setModuleDesign(ActionBar mActionBar, LinearLayout background, Module design){
        // A gradient header takes precedence over the flat background color, and the text color is
        // applied in both cases.
        if(design.hasHeadGradient()){
        	GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,design.getHeadGradient());
        	mActionBar.setBackgroundDrawable(gd);
        }else{
        	mActionBar.setBackgroundColor(Color.parseColor("#"+design.getHeadBgColor()));	
        }
		mActionBar.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPlan = null;
		// The view's image is cleared before mBitmap is recycled, so the view is not left holding
		// a recycled bitmap.
		if(mZoomView != null){
			mZoomView.setImage(null);
			mZoomView.recycleBulles();
			mZoomView.stopRefresh();
			mZoomView.setOnTouchListener(null);
		}
		if(mBitmap != null){
			mBitmap.recycle();
		}
		if(mZoomControl != null){
			// Detaches every observer from the zoom state.
			mZoomControl.getZoomState().deleteObservers();
		}
		System.gc();
		System.runFinalization();
	}

	
	/**
	 * Reset the zoom of the image
	 */
	private void resetZoomState() {
		// A pan of 0.5, 0.5 is the image center and a zoom of 1 is unscaled. notifyObservers
		// pushes the new state to whatever observes it.
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}
	
	private class LoadImage extends AsyncTask<String, Object, Bitmap> {
		 @Override
		protected void onPreExecute() {
			mProgressIcon.setVisibility(View.VISIBLE);
			mZoomView.setVisibility(View.GONE);
		}
	
		@Override
		protected Bitmap doInBackground(String... arg0) {
			// Runs off the UI thread and writes mScale and mBitmap, which onPostExecute and
			// onDestroy read later.
			Bitmap img = null;
			ImageCache imgCache = new ImageCache();
			if(mPlan != null){
				img = imgCache.getImage(mPlan.getImg());
				mScale = imgCache.getScale();
			}
			mBitmap = img;
			return img;
		}
	
	     @Override
		protected void onPostExecute(Bitmap result) {
	    	 // Visibility is restored and the title set even when no image came back.
	    	 if(mProgressIcon != null){
	    		 mProgressIcon.setVisibility(View.GONE);
	    	 }
	    	 if(mZoomView != null){
	    		 mZoomView.setVisibility(View.VISIBLE);
	    	 }
	    	 if(mTitreImg != null && mPlan != null){
	 			mTitreImg.setText(mPlan.getTitle());
	 		}
	    	
	    	// With no image the placeholder stays. Otherwise the image and markers are installed
	    	// and the zoom is recentered for the new image.
	    	if(result != null){
	    		mZoomView.setImage(result);
	    		mZoomView.setGeoloc(mLocations,mScale);
	    		
	    		resetZoomState();
			}
	    	GoomeoApp.logInformation("Plan chargé");
	     }
	}
}

/*
 * Shows one image full screen inside a slide-menu layout, with zoom by pinch or by buttons.
 * onCreate reads the title, image address and caption from the intent extras and styles the action
 * bar. It then shows a placeholder bitmap with a shared zoom state and touch listener, and starts
 * LoadImage. LoadImage fetches the bitmap off the main thread, and its onPostExecute swaps it in
 * and recentres the zoom. The loaded bitmap is kept in mBitmap so that onDestroy can detach it
 * from the view and recycle it.
 */
package com.alsadex.library.images;

import android.app.ActivityManager;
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
import com.alsadex.models.Module;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

/* 
 * CEtte classe permet de faire afficher les images qu'on viens de clicker de façon à pouvoir les zoomer 
 */

public class ZoomActivity extends ModuleActivity {

	private ImageZoomView mZoomView;
	private DynamicZoomControl mZoomControl;
	private PinchZoomListener mZoomListener;
	private ProgressBar mProgressIcon;
	private ZoomControls mZC;
	private Bitmap mBitmap;
	private MenuSlideAction slideBtn;
	private SlideMenu menuSlide;
	/**
	 * Set when the launching intent has a "maps" extra; LoadImage then reads the image through
	 * ImageCache instead of Tools.getRemoteImage.
	 */
	private boolean mCache = false;

	@SuppressWarnings("rawtypes")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		GoomeoApp.logHeap(this.getClass());
		Bundle b = getIntent().getExtras();
		// A NullPointerException anywhere in this block, for example from an intent with no
		// extras, ends in the catch below, which finishes the activity.
		try {
			menuSlide = new SlideMenu(this, R.layout.zoom_activity);
			View app = menuSlide.getView();
			String image = (String) b.get("image");
			String title = (String) b.get("title");
			String imgName = (String) b.get("imgName");
			Module design = ModuleContainer.getModDesign();

			if(b.containsKey("maps")){
				mCache = true;
			}
			

			LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);
			ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			actionBar.setTitle(title);
			setModuleDesign(actionBar, layout, design);
			
			
			/*
			 * HOME 
			 */
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this),
					R.drawable.ic_title_home_default));
			
			setHomeButtonStyle(actionBar, design);
			
			
			
			/*
			 * SLIDE BUTTON
			 */
	
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design,
					menuSlide.getScrollView(), menuSlide.getMenu());

			int index = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, index);
			menuSlide.initMenu();

			/*
			 * Initialize the Dynamic Zoom Object
			 */

			LoadImage loader = new LoadImage();
			mZoomControl = new DynamicZoomControl();
			mZoomListener = new PinchZoomListener(getApplicationContext());

			mProgressIcon = (ProgressBar) app.findViewById(R.id.ProgressBar);
			mZC = (ZoomControls) app.findViewById(R.id.ZoomControls);
			mZoomView = (ImageZoomView) app.findViewById(R.id.zoomview);
			TextView titreImg = (TextView) app.findViewById(R.id.titre);
			titreImg.setText(imgName);
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inPurgeable = true;

			// The listener drives mZoomControl and the view draws from that control's zoom state,
			// so all three share one state object.
			mZoomListener.setZoomControl(mZoomControl);
			mZoomView.setZoomState(mZoomControl.getZoomState());
			// A gray placeholder is shown until LoadImage delivers the real bitmap; inPurgeable
			// lets the system reclaim its pixels.
			mZoomView.setImage(BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_photo_gray, ops));
			mZoomView.setOnTouchListener(mZoomListener);
			mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());

			// Starts centred, pan (0.5, 0.5) at zoom 1, before any image is loaded.
			resetZoomState();
			
			/*
			 * Check heap value 
			 */
			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(memInfo);
			
			// The memory class is only logged here; it does not change how the image is loaded.
			int heapSize = activityManager.getMemoryClass();
			GoomeoApp.logInformation("Taille de la heap : "+heapSize);

			// Started only after mProgressIcon and mZoomView are assigned, because onPostExecute
			// uses both.
			loader.execute(new String[] { image });

			// gestion du zoom avec les boutons
			mZC.setZoomSpeed(100);
			mZC.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap multiplies the zoom by 1.1 about the view centre, so two taps give
					// 1.21.
					mZoomControl.zoom(1.1f, 0.5f, 0.5f);
				}
			});

			mZC.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each tap multiplies by 0.9, so one tap in and one out gives 0.99 rather than
					// 1.
					mZoomControl.zoom(0.9f, 0.5f, 0.5f);
				}
			});

			

		} catch (NullPointerException npe) {
			// The application is flagged to close only when the shared menu or design is gone;
			// otherwise just this screen closes.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}

	/**
	 * Runs the fetch on a background thread and hands the bitmap to onPostExecute on the main
	 * thread.
	 */
	private class LoadImage extends AsyncTask<String, Object, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... uri) {
			GoomeoApp.logInformation("Chargement de l'image : " + uri[0]);
			Bitmap img;
			if(mCache){
				ImageCache imgCache = new ImageCache();
				img = imgCache.getImage(uri[0]);
			}else{
				img = Tools.getRemoteImage(uri[0]);
			}
			// Stored so onDestroy can recycle it; a null result leaves nothing to recycle.
			mBitmap = img;
			return img;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// The spinner is hidden even when loading fails, leaving the placeholder on screen.
			mProgressIcon.setVisibility(View.GONE);
			mZoomView.setVisibility(View.VISIBLE);
			if (result != null) {
				GoomeoApp.logInformation("Image chargée");
				mZoomView.setImage(result);
				resetZoomState();
			}
		}
	}

	/**
	 * notifyObservers pushes the new pan and zoom to the view so it redraws.
	 */
	private void resetZoomState() {
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// views may be missing if onCreate failed early
		if (mZoomView != null) {
			// The view drops its reference before the bitmap is recycled, so it never draws a
			// recycled bitmap.
			mZoomView.setImage(null);
		}
		if (mBitmap != null) {
			mBitmap.recycle();
			GoomeoApp.logInformation("Bitmap recyclée");
		}
		if (mZoomView != null) {
			mZoomView.setOnTouchListener(null);
		}
		if (mZoomControl != null) {
			// Removes the view's link to the zoom state.
			mZoomControl.getZoomState().deleteObservers();
		}
		System.gc();
		System.runFinalization();

	}

	@Override
	public void setModuleDesign(ActionBar actionBar, LinearLayout llRoot, Module module) {
		try {
			// Uses a top-to-bottom gradient when the module defines one; otherwise a flat colour
			// parsed from the hex string with "#" prepended.
			if (module.hasHeadGradient()) {
				GradientDrawable hGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
						module.getHeadGradient());
				
				actionBar.setBackgroundDrawable(hGradient);
			} else {
				actionBar.setBackgroundColor(Color.parseColor("#"+ module.getHeadBgColor()));
			}
			actionBar.setTextColor(Color.parseColor("#"+ module.getHeadTxtColor()));
		} catch (NullPointerException npe) {
			// Same rule as in onCreate: a missing menu or design flags the application to close
			// before this screen finishes.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}

	}

}

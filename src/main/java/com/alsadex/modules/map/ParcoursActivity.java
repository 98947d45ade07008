/*
 * Shows one plan image at a time in a pinch-zoomable view with geolocation markers drawn on it,
 * and lets the user step between plans with previous/next buttons. onCreate reads a nested "datas"
 * bundle holding a SparseArray of per-plan marker lists and an info-bubble map, then starts
 * LoadFromBDD to fetch every plan of the current event. mPosition indexes that SparseArray, and
 * its key at that index picks the plan in mPlans. LoadImage then fetches the plan's image from the
 * local cache or the network, shows it with its markers and resets the zoom. mBitmap holds the
 * bitmap currently shown and is recycled before another takes its place.
 */
package com.alsadex.modules.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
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
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ParcoursActivity extends ModuleActivity{
	private ImageZoomView 		mZoomView;
	private ZoomControls 		mZc;
	private TextView	 		mTitreImg;
	private ProgressBar			mProgressIcon;
	private DynamicZoomControl	mZoomControl;
	private PinchZoomListener	mZoomListener;
	/**
	 * Stays null until LoadFromBDD finishes; nextMap returns early while it is null.
	 */
	private SparseArray<Map> 	mPlans;
	/**
	 * Its keys are looked up in mPlans and its values are cast to the marker lists of each plan.
	 */
	private SparseArray<?> 		loc;
	private SparseArray<ArrayList<Geoloc>> mLocations;
	private Bitmap 				mBitmap;
	/**
	 * An index into loc, not a key; it starts at 0, the first plan.
	 */
	private int					mPosition;
	/**
	 * Starts at 1 and is replaced by the cache's scale when images come from ImageCache; it is
	 * passed along with the markers.
	 */
	private int					mScale;
	private HashMap<Integer, String> 	mInfosBulle;
	/**
	 * Set only when the bundle carries a "maps" key, and it switches LoadImage to the local cache.
	 */
	private boolean				mCache		= false;
	
	private MenuSlideAction 	slideBtn;
	private SlideMenu			menuSlide;
	private Button				mPrev;
	private Button				mNext;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Tools.logHeap(this.getClass());
		
		try {
			menuSlide = new SlideMenu(this, R.layout.module_map_location);
			View app = menuSlide.getView();
			
			Bundle b1 = getIntent().getExtras();
			// All data arrives inside the "datas" bundle; if it is absent the NullPointerException
			// is caught below and the activity finishes.
			Bundle b = b1.getBundle("datas");
			final String title = b.getString("titre");

			com.alsadex.models.Module design = ModuleContainer.getModDesign();
			
			mPosition = 0;
			mScale = 1;
			loc = b.getSparseParcelableArray("geoloc");
			
			mInfosBulle = (HashMap<Integer, String>) b.get("infosBulle");
			
			if (b.containsKey("maps"))
				mCache = true;
			
			// Markers for the first plan are picked before any image is loaded.
			mLocations = (SparseArray<ArrayList<Geoloc>>) loc.valueAt(mPosition);
			
			LinearLayout mScreenBck = (LinearLayout) app.findViewById(R.id.screen_background);
			ActionBar mActionBar = (ActionBar) app.findViewById(R.id.actionbar);		
			
			mActionBar.setTitle(title);
			setModuleDesign(mActionBar, mScreenBck, design);
		
			/**
			 * Set home action
			 */
			ActionBar.IntentAction action = new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default);
			mActionBar.setHomeAction(action);
			setHomeButtonStyle(mActionBar, design);
			
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design,menuSlide.getScrollView(), menuSlide.getMenu() );
			int index = mActionBar.addAction(slideBtn);
			menuSlide.initSlide(mActionBar, index);

			menuSlide.initMenu();
			
			mZoomControl = new DynamicZoomControl();
			mZoomListener = new PinchZoomListener(getApplicationContext());
			mProgressIcon = (ProgressBar) app.findViewById(R.id.ProgressBar);
			mZc = (ZoomControls) app.findViewById(R.id.ZoomControls);
			mZoomView = (ImageZoomView) app.findViewById(R.id.zoomview);
			mTitreImg = (TextView) app.findViewById(R.id.titre);
			// Boutons précédent/suivant du layout partagé avec LocationActivity, où ils restent cachés
			mPrev = (Button) app.findViewWithTag("prevMap");
			mNext = (Button) app.findViewWithTag("nextMap");
			// Next is shown from the start; LoadFromBDD hides it again when there is only one
			// plan.
			mNext.setVisibility(View.VISIBLE);
			
			BitmapFactory.Options ops = new BitmapFactory.Options();
			ops.inPurgeable=true;
			
			mZoomListener.setZoomControl(mZoomControl);
			mZoomView.setZoomState(mZoomControl.getZoomState());
			// A gray placeholder is shown until the first plan image is loaded.
			mZoomView.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.ic_photo_gray, ops));
			mZoomView.setOnTouchListener(mZoomListener);
						
			// The aspect quotient is read only after an image has been set on the view.
			mZoomControl.setAspectQuotient(mZoomView.getAspectQuotient());
			
			resetZoomState();
			
			new LoadFromBDD().execute();
			
			mZc.setZoomSpeed(100);
			mZc.setOnZoomInClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Each press zooms by 10% around the view's center (0.5, 0.5). Zoom out uses
                	// 0.9, so one press in and one out gives 1.1 × 0.9 = 0.99, not exactly 1.
                	mZoomControl.zoom(1.1f, 0.5f, 0.5f);
                }
            });

            mZc.setOnZoomOutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	mZoomControl.zoom(0.9f, 0.5f, 0.5f);
                }
            });
		} catch(NullPointerException e) {
			//On regarde si le menu ou le module est null
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				// The application is flagged to close only when the shared menu or module design
				// is missing; otherwise the activity just finishes.
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
	
			//On ferme l'activité sans restart
			finish();
		}
	}
	
	@Override
	public void setModuleDesign(ActionBar bar, LinearLayout screenBck, com.alsadex.models.Module module) {
		// This override styles only the action bar with a gradient or a flat color and leaves
		// screenBck untouched.
		if(module.hasHeadGradient()){
			GradientDrawable gradient = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, module.getHeadGradient());
			bar.setBackgroundDrawable(gradient);
		}else{
			bar.setBackgroundColor(Color.parseColor("#"+module.getHeadBgColor()));
		}
		
		bar.setTextColor(Color.parseColor("#"+module.getHeadTxtColor()));
	}

    
	@Override
	protected void onDestroy() {
		super.onDestroy();	
		mPlans = null;
		
		if (mZoomView != null) {
			// The image is cleared from the view before mBitmap is recycled below, so the view is
			// not left holding a recycled bitmap.
			mZoomView.setImage(null);
			mZoomView.recycleBulles();
			mZoomView.stopRefresh();
			mZoomView.setOnTouchListener(null);
		}
			
		if(mBitmap != null) {
			mBitmap.recycle();
		}
		
		if (mZoomControl != null)
			mZoomControl.getZoomState().deleteObservers();
		
		System.gc();
		System.runFinalization();
	}

	private void resetZoomState() {
		// Centers the pan at (0.5, 0.5) and sets zoom to 1, then notifies the observers of the
		// zoom state.
		mZoomControl.getZoomState().setPanX(0.5f);
		mZoomControl.getZoomState().setPanY(0.5f);
		mZoomControl.getZoomState().setZoom(1f);
		mZoomControl.getZoomState().notifyObservers();
	}

	public void nextMap(View v) {
		if (mPlans == null)
			return;
		mPosition++;
		
		// With three plans, mPosition goes 0→1→2. At 2, mPosition+1 equals 3, so the check below
		// hides Next.
		if (mPosition < loc.size()) 
		{
			mZoomView.stopRefresh();
			mPrev.setVisibility(View.VISIBLE);
			LoadImage loader = new LoadImage();
			
			mLocations = (SparseArray<ArrayList<Geoloc>>) loc.valueAt(mPosition);
			Map plan = mPlans.get(loc.keyAt(mPosition));
			mTitreImg.setText(plan.getTitle());
			
			// The view drops its image before the old bitmap is recycled, which keeps it from
			// drawing a recycled bitmap.
			mZoomView.setImage(null);
			
			// mBitmap is also written by the load task on the UI thread when its image is shown.
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			System.gc();
			System.runFinalization();
			
			loader.execute(plan.getImg());
		} 
		
		if (mPosition+1 >= loc.size())
			mNext.setVisibility(View.GONE);
	}
	
	public void prevMap(View v) {
		mPosition--;

		// This mirrors nextMap: once mPosition reaches 0, mPosition-1 is below 0 and Prev is
		// hidden.
		if (mPosition >= 0) {
			mZoomView.stopRefresh();
			mNext.setVisibility(View.VISIBLE);
			LoadImage loader = new LoadImage();
			
			mLocations = (SparseArray<ArrayList<Geoloc>>) loc.valueAt(mPosition);
			Map plan = mPlans.get(loc.keyAt(mPosition));
			mTitreImg.setText(plan.getTitle());
			
			mZoomView.setImage(null);
			
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
			System.gc();
			System.runFinalization();
			
			loader.execute(plan.getImg());
		}
		
		if (mPosition-1 < 0)
			mPrev.setVisibility(View.GONE);
	}
	
	private class LoadFromBDD extends AsyncTask<Object, Object, SparseArray<Map>>{
		
		@Override
		protected SparseArray<Map> doInBackground(Object... params) {
			database = DatabaseManager.getDB(ParcoursActivity.this);
			DBMapsAdapter mDB = new DBMapsAdapter(database);
			SparseArray<Map> maps;
			
			// Fetches all plans of the current event as a SparseArray, which is queried with keys
			// from loc.
			maps = mDB.getAllMapsByIdSparse(GoomeoApp.getEventId());
			return maps;
		}
		
		@Override
		protected void onPostExecute(SparseArray<Map> plans) {
			mPlans = plans;
			// The first plan is found through loc's key at index 0. If no plan matches, a toast is
			// shown and the screen closes.
			Map plan = mPlans.get(loc.keyAt(mPosition));
			
			if (plan == null) {
				Toast.makeText(ParcoursActivity.this, getString(R.string.mv_parcours_error), Toast.LENGTH_LONG).show();
				finish();
			}
			else {
				// Prev starts hidden because the first plan is already shown.
				mPrev.setVisibility(View.GONE);
				
				if(loc.size()==1)
					mNext.setVisibility(View.GONE);
				
				mTitreImg.setText(plan.getTitle());
				
				LoadImage loader = new LoadImage();	
				loader.execute(plan.getImg());
			}
		}
	}
	
	private class LoadImage extends AsyncTask<String, Object, Bitmap> {
		@Override
		protected void onPreExecute() {
			mProgressIcon.setVisibility(View.VISIBLE);
			mZoomView.setVisibility(View.GONE);
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			
			// Image depuis le cache local ou téléchargée
			Bitmap img;
			// Cached images also provide a scale; remote images leave mScale unchanged.
			if(mCache){
				ImageCache imgCache = new ImageCache();
				img = imgCache.getImage(params[0]);
				mScale = imgCache.getScale();	
			}else{
				img = Tools.getRemoteImage(params[0]);
			}
			return img;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			mProgressIcon.setVisibility(View.GONE);
			mZoomView.setVisibility(View.VISIBLE);
			// On a null result the view is shown again, but its image, markers and zoom are left
			// as they were.
			if(result != null){
				mZoomView.setImage(result);
				// The previous bitmap is recycled only if it is a different object from the new
				// one, so the displayed bitmap is never recycled.
				if (mBitmap != null && mBitmap != result)
					mBitmap.recycle();
				mBitmap = result;
				// Markers are set after the image, using the mLocations chosen by whichever step
				// started this load.
				mZoomView.setMultipleGeolocs(mLocations, mInfosBulle, mScale);
				resetZoomState();
			}
			GoomeoApp.logInformation("Plan chargé");
		}	
	}
}

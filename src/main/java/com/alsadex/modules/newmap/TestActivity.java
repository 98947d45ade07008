/*
 * Shows one event map from the local database as a zoomable tile view, with optional vector walls,
 * booths and route finding, and a slide-out menu for picking route ends and switching to the
 * event's other maps. onCreate only reads the intent extras: the map id, optional geolocations and
 * a route flag. onResume builds the views, ties both zoom inputs to one zoom state and starts
 * LoadingTileMap. That task reads the map row and parses its JSON columns off the UI thread,
 * builds the menu and listeners, and then reveals the map in onPostExecute. onStop clears the map
 * and cancels the loader, and the static DialogPF keeps the chosen start and end across instances.
 */
package com.alsadex.modules.newmap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBMapsAdapter;
import com.alsadex.adapters.modulescache.maps.DBBoothAdapter;
import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.images.ZoomActivity;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.library.widgets.tilemap.TileMapView;
import com.alsadex.library.widgets.tilemap.TilePyramide;
import com.alsadex.library.widgets.tilemap.listeners.DynamicZoomControl;
import com.alsadex.library.widgets.tilemap.listeners.MovementListener;
import com.alsadex.library.widgets.tilemap.vector.VectorCase;
import com.alsadex.library.widgets.tilemap.vector.VectorMap;
import com.alsadex.library.widgets.tilemap.vector.pathfinding.tools.DialogPF;
import com.alsadex.models.Geoloc;
import com.alsadex.models.Map;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.io.IOException;
import java.util.ArrayList;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class TestActivity extends ModuleActivity {

	/* WIDGET MAP */
	private TileMapView map;
	/**
	 * Zoom controller whose zoom state is given to both the map view and the movement listener, so
	 * the zoom buttons and touch gestures act on the same state.
	 */
	private DynamicZoomControl control;
	/**
	 * Touch listener installed on the map; it is given the map's click adapter so taps reach the
	 * route listener.
	 */
	private MovementListener listener;
	private ZoomControls mZc;

	/* SLIDEABLE MENU */
	private SlideMenu menuSlide;
	/**
	 * Action-bar button that opens the slide menu; menu item handlers call toggleMenuOut on it to
	 * close the menu before acting.
	 */
	private MenuSlideAction slideBtn;

	/* CONTEXT */
	private Context mContext;

	/* ACTIONBAR */
	private ActionBar actionBar;

	/* ENSEMBLE DE LA PAGE */
	private View app;
	/**
	 * Module design taken from ModuleContainer; supplies the header colours and home button style.
	 */
	private com.alsadex.models.Module mDesign;

	/* TASK */
	private LoadingTileMap mLoader;

	/* LAYOUT */
	private FrameLayout loading;
	/**
	 * Swapped with the loading frame: hidden in onPreExecute and shown again in onPostExecute.
	 */
	private RelativeLayout contentTiles;

	/* MAP */
	private int mapId = 999999;

	/* DATA */
	private boolean calculPF;
	/**
	 * Optional positions from the intent, handed to the map only when present, after the listeners
	 * are installed.
	 */
	private ArrayList<Geoloc> mGeolocs;
	
	/* DIALOG */
	public static DialogPF dialog = new DialogPF();
	
	/**
	 * Views are not built here but in onResume, so this only validates the extras; a missing
	 * bundle or a mapId of zero or less shows a toast and finishes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Bundle b = getIntent().getExtras();
		if(b != null) {
			// getInt returns 0 for an absent key, and 0 also fails the greater-than-zero test, so
			// a missing key and a zero id end up in the same branch.
			if(b.containsKey("mapId") && b.getInt("mapId") > 0) {
				mapId = b.getInt("mapId");
				if(b.containsKey("geolocs")) {
					mGeolocs = (ArrayList<Geoloc>)b.get("geolocs");
				}
				// Only the presence of the key matters; its value is never read.
				if(b.containsKey("calculPF")) {
					calculPF = true;
				} else {
					calculPF = false;
				}
			} else {
				Toast.makeText(this, "map invalide", Toast.LENGTH_SHORT).show();
				finish();
			}
		} else {
			Toast.makeText(this, "map invalide", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Colours come as hex digits without a leading '#', so one is prepended; for example "FF0000"
	 * becomes "#FF0000". A head gradient takes precedence over the plain background colour, and
	 * the text colour is set either way.
	 */
	@Override
	public void setModuleDesign(ActionBar actionBar, LinearLayout layout,
			com.alsadex.models.Module design) {
		if (design.hasHeadGradient()) {
			GradientDrawable hGradient = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM,
					design.getHeadGradient());
			actionBar.setBackgroundDrawable(hGradient);
		} else {
			actionBar.setBackgroundColor(Color.parseColor("#"
					+ design.getHeadBgColor()));
		}

		actionBar.setTextColor(Color.parseColor("#"
				+ design.getHeadTxtColor()));

	}

	/**
	 * Clean-up only runs when a map exists; setting map to null means the next onResume must find
	 * the view again, which it does because it inflates a new layout each time.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(map != null) {
			GoomeoApp.logInformation("On vide la mémoire de map");
			map.clear();
			map = null;
			if (mLoader != null && !mLoader.isCancelled()) {
				mLoader.cancel(true);
				mLoader = null;
			}
			System.gc();
			GoomeoApp.logHeap(TestActivity.class);
		}
	}

	/**
	 * Rebuilds the whole screen on every resume with a new SlideMenu, so only fields such as mapId
	 * and the static dialog carry over from the previous visit.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		try {
			menuSlide = new SlideMenu(this, R.layout.tilemap_activity);
			app = menuSlide.getView();

			mDesign = ModuleContainer.getModDesign();

			LinearLayout layout = (LinearLayout) app
					.findViewById(R.id.screen_background);
			actionBar = (ActionBar) app.findViewById(R.id.actionbar);
			
			contentTiles = (RelativeLayout) app.findViewById(R.id.contentTiles);
			map = (TileMapView) app.findViewById(R.id.tileMapView1);
			loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
			
			mZc = (ZoomControls) app.findViewById(R.id.ZoomControls);
			
			listener = new MovementListener(getApplicationContext());
			control = new DynamicZoomControl();
			mContext = this;
			
			actionBar.setTitle(ModuleContainer.getMenu().getTitleModule(5));
			setModuleDesign(actionBar, layout, mDesign);
			actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent
					.createIntent(this), R.drawable.ic_title_home_default));
			setHomeButtonStyle(actionBar, mDesign);
			
			// addAction returns the button's position in the action bar, which is passed to
			// initSlide together with the bar.
			slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, mDesign, menuSlide.getScrollView(), menuSlide.getMenu());
			int index = actionBar.addAction(slideBtn);
			menuSlide.initSlide(actionBar, index);
			menuSlide.initMenu();
			
			// The controller is attached to the listener before the shared zoom state is handed
			// out, so gestures and button clicks change one state the map draws from.
			listener.setZoomControl(control);
			
			map.setZoomState(control.getZoomState());
			listener.setZoomState(control.getZoomState());
			
			mZc.setZoomSpeed(100);
			mZc.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each click zooms by 1.3 and each zoom out by 0.8, so one in then one out
					// leaves a factor of 1.04 rather than exactly 1.
					control.zoom(1.3f, 0.5f, 0.5f);					
				}
			});
			
			mZc.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					control.zoom(0.8f, 0.5f, 0.5f);					
				}
			});
			
			// A new loader on each resume; onStop cancels the one held here.
			mLoader = new LoadingTileMap();
			mLoader.execute();
		
		} catch(NullPointerException e) {
			// Tells missing global module data apart from other null pointers; only then is the
			// app flagged to close with RESTART_BUG set, and the activity finishes in both cases.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			e.printStackTrace();
			this.finish();
		}
	}

	/**
	 * Loads one map: onPreExecute hides the content and clears the menu, so a reload for another
	 * map starts from an empty menu; doInBackground fills the map and menu; onPostExecute shows
	 * the result.
	 */
	private class LoadingTileMap extends AsyncTask<Object, Object, Object> {

		@Override
		protected void onPreExecute() {
			loading.setVisibility(View.VISIBLE);
			contentTiles.setVisibility(View.GONE);
			menuSlide.clearMenu();
		}

		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Clears the previous map's content so a switch to another map does not overlay
				// the old one.
				map.clear();
				VectorMap vectoMap = null;
				
				SQLiteDatabase db = DatabaseManager.getDB(TestActivity.this);
				DBMapsAdapter mapDB = new DBMapsAdapter(db);
				
				// No moveToFirst is called here, so the columns are read at the position
				// findCompleteMap leaves: 2 map JSON, 3 path finding, 4 tiles, 5 walls, 6 booths.
				Cursor mapResult = mapDB.findCompleteMap(GoomeoApp.getEventId(), mapId);

				JsonFactory jf = new JsonFactory();
				ObjectMapper mapper = new ObjectMapper();
				String mapJson, tiles, pf, booths, walls;

				if (mapResult != null) {

					mapJson = mapResult.getString(2);
					tiles = mapResult.getString(4);
					pf = mapResult.getString(3);
					booths = mapResult.getString(6);
					walls = mapResult.getString(5);

					// All needed strings are already copied out, so the cursor is closed before
					// any parsing.
					mapResult.deactivate();
					mapResult.close();

					JsonParser jp;
					JsonNode rn;
					// The map JSON is used only for its thumbnail, and only when the thumbnail
					// name is non-empty and not the literal text "null".
					if (mapJson != null && mapJson.length() > 0) {
						jp = jf.createJsonParser(mapJson);
						rn = mapper.readTree(jp);
						Map image = new Map(rn);
						if (image.getThumbName() != null
								&& image.getThumbName().length() > 0
								&& !image.getThumbName()
										.equals("null")) {

							ImageCache imgCache = new ImageCache();
							Bitmap img = imgCache.getImage(image
									.getThumb());
							// The scale reported by the cache after getImage is passed to the map
							// together with the bitmap.
							int scale = imgCache.getScale();

							map.setThumb(img, scale);
						}
					}

					// A length above 2 skips empty JSON such as "[]" or "{}", both two characters
					// long.
					if (tiles != null && tiles.length() > 2) {
						jp = jf.createJsonParser(tiles);
						rn = mapper.readTree(jp);
						TilePyramide pyramide = new TilePyramide(rn);
						map.setTileSource(pyramide);
					}

					// The vector map is created by whichever of walls, booths or path finding
					// comes first, and all three fill the same instance.
					if (walls != null && walls.length() > 2) {
						if (vectoMap == null) {
	                        vectoMap = new VectorMap(mapId);
						}
						jp = jf.createJsonParser(walls);
						rn = mapper.readTree(jp);
						vectoMap.initWals(rn);
					}

					if (booths != null && booths.length() > 2) {
						if (vectoMap == null) {
	                        vectoMap = new VectorMap(mapId);
						}
						jp = jf.createJsonParser(booths);
						rn = mapper.readTree(jp);
						
						// Booth shapes come from the JSON and booth records from the database;
						// setSizeByBooths is called after both are set.
						DBBoothAdapter boothDB = new DBBoothAdapter(db);
						
						vectoMap.initBooths(rn);
						vectoMap.setCases(boothDB.getBooths(GoomeoApp.getEventId(), mapId));
						vectoMap.setSizeByBooths();
					}

					if (pf != null && pf.length() > 2) {
						if(vectoMap==null){
	                        vectoMap = new VectorMap(mapId);
	                    }
						jp = jf.createJsonParser(pf);
						rn = mapper.readTree(jp);
						vectoMap.initPathFinding(rn);
					}
					
					// The map gets a vector layer only if at least one of the three columns had
					// content; initListeners and onPostExecute test getVectorMap to decide on
					// route features.
					if(vectoMap!=null){
						map.setVetoriel(vectoMap);
					}

					// Listeners and the other-maps menu are built only when the map row was found.
					initListeners();
					initListMaps();
				}
			} catch(JsonParseException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			} catch(IllegalStateException e) {
				e.printStackTrace();
			} catch(NullPointerException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * Swaps the loading frame for the content and refreshes the menu; a route is started
		 * straight away only when calculPF was set and the map has vector data.
		 */
		@Override
		protected void onPostExecute(Object result) {
			loading.setVisibility(View.GONE);
			contentTiles.setVisibility(View.VISIBLE);
			menuSlide.invalidate();
			GoomeoApp.logHeap(TestActivity.class);

			if(calculPF && map.getVectorMap() != null)
				dialog.launchRoute();
		}
		
		/**
		 * Called from doInBackground after the vector map is set; it wires the shared dialog's
		 * callbacks, adds route items to the menu and installs click and touch handling.
		 */
		private void initListeners() {
			
			final ParcoursListener mapListener = new ParcoursListener();
			
			// Both ends are required; booths count as the same when their centres match after
			// truncating to int, so centres (10.2, 5.7) and (10.9, 5.1) both become (10, 5) and
			// are rejected.
			dialog.setValidateAction(new DialogPF.ValidateAction() {
				
				@Override
				public void onValidate(VectorCase start, VectorCase end, AlertDialog dialog) {
					
					if(start != null && end != null) {
						if( (int)start.getRectF().centerX() == (int)end.getRectF().centerX()
								&& (int)start.getRectF().centerY() == (int)end.getRectF().centerY()) {
							Toast.makeText(mContext, mContext.getString(R.string.map_validator_same_booth), Toast.LENGTH_SHORT).show();
						} else {
							mapListener.startPF(start, end);
							if(dialog != null) {
								dialog.dismiss();
							}
						}
					} else {
						Toast.makeText(mContext, mContext.getString(R.string.map_validator_elements), Toast.LENGTH_SHORT).show();
					}
				}
			});
			
			/* VECTEUR */
			Bitmap immutableBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_menu_slide_flag);
	        // Two mutable copies let each flag take its own colour filter; the decoded source is
	        // recycled once copied.
	        Bitmap flagGreenBmp = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        Bitmap flagRedBmp = immutableBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        immutableBitmap.recycle();
	        
	        final Drawable flagGreen = new BitmapDrawable(flagGreenBmp);
	        final Drawable flagRed = new BitmapDrawable(flagRedBmp);
	        
	        // tint the same flag icon green (start) and red (end)
	        flagGreen.setColorFilter(new LightingColorFilter(0x52D052, 0x000000));
	        flagRed.setColorFilter(new LightingColorFilter(0xD11717, 0x000000));
			
	        /* ELEMENTS DU MENUDEROULANT */
			final SlideElement menuStart = new SlideElement(flagGreen, new StringBuilder().append(getString(R.string.map_start)).append(" ").append(getString(R.string.map_choice_position)).toString(), new SlideElement.SlideElementAction() {
				
				@Override
				public void onClick(View v) {
					// Search index 0 is used for the start item and 1 for the end item.
					dialog.initDialog(mContext);
					dialog.initSearch(0, true);
				}
			});
			
			final SlideElement menuEnd = new SlideElement(flagRed, new StringBuilder().append(getString(R.string.map_end)).append(" ").append(getString(R.string.map_choice_position)).toString(), new SlideElement.SlideElementAction() {
				
				@Override
				public void onClick(View v) {
					dialog.initDialog(mContext);
					dialog.initSearch(1, true);
				}
			});
			
			// Labels start from the dialog's current choices; since the dialog is static, choices
			// made before a reload still show.
			if(dialog.getStartCase() != null ) {
				menuStart.setLabel(new StringBuilder().append(getString(R.string.map_start)).append(" ")
						.append(dialog.getStartCase().getPrintPF()).toString());
			} else {
				menuStart.setLabel(new StringBuilder().append(getString(R.string.map_start)).append(" ")
						.append(getString(R.string.map_choice_position)).toString());
			}
			if(dialog.getEndCase() != null) {
				menuEnd.setLabel(new StringBuilder().append(getString(R.string.map_end)).append(" ")
						.append(dialog.getEndCase().getPrintPF()).toString());
			} else {
				menuEnd.setLabel(new StringBuilder().append(getString(R.string.map_end)).append(" ")
						.append(getString(R.string.map_choice_position)).toString());
			}
			
			// Keeps the start and end labels in step when the dialog changes a case, then redraws
			// the menu.
			dialog.setStartChange(new DialogPF.StartChangedAction() {
				
				@Override
				public void onStartChangedAction() {
					if(dialog.getStartCase() != null ) {
						menuStart.setLabel(new StringBuilder().append(getString(R.string.map_start)).append(" ")
								.append(dialog.getStartCase().getPrintPF()).toString());
					} else {
						menuStart.setLabel(new StringBuilder().append(getString(R.string.map_start)).append(" ")
								.append(getString(R.string.map_choice_position)).toString());
					}
					menuSlide.invalidate();
				}
			});
			
			dialog.setEndChange(new DialogPF.EndChangedAction() {
				
				@Override
				public void onEndChangedAction() {
					if(dialog.getEndCase() != null) {
						menuEnd.setLabel(new StringBuilder().append(getString(R.string.map_end)).append(" ")
								.append(dialog.getEndCase().getPrintPF()).toString());
					} else {
						menuEnd.setLabel(new StringBuilder().append(getString(R.string.map_end)).append(" ")
								.append(getString(R.string.map_choice_position)).toString());
					}
					menuSlide.invalidate();
				}
			});
			
			/* CREATION DE MENU */
			if(map.getVectorMap() != null) {
				menuSlide.addSeparator(getString(R.string.route));
				menuSlide.addElement(menuStart);
				menuSlide.addElement(menuEnd);
				menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_eye), getString(R.string.map_show_route), new SlideElement.SlideElementAction() {
					
					@Override
					public void onClick(View v) {
						slideBtn.toggleMenuOut();
						menuSlide.getScrollView().smoothScrollTo(0, 0);
						dialog.launchRoute();
					}
				});
				menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_trash), getString(R.string.map_reset_route), new SlideElement.SlideElementAction() {
					
					@Override
					public void onClick(View v) {
						slideBtn.toggleMenuOut();
						menuSlide.getScrollView().smoothScrollTo(0, 0);
						// Clears the dialog's chosen ends first, then asks mapListener to remove
						// the drawn path.
						dialog.reinitDialog();
						mapListener.removePF();
					}
				});
				mapListener.setDialogPF(dialog);
			}

			// The map wraps mapListener in its click adapter, and the movement listener forwards
			// taps through that adapter once it is installed as the map's touch listener.
			map.onClickAdaptor(mapListener);
			listener.setClickAdaptor(map.getClickAdapter());
			map.setOnTouchListener(listener);
			if(mGeolocs != null) {
				map.setGeoloc(mGeolocs);
			}
		}

		/**
		 * Lists every other map of the event; exceptions propagate to the catch blocks in
		 * doInBackground.
		 */
		private void initListMaps() throws JsonParseException, IOException, IllegalStateException {
			
			SQLiteDatabase db = DatabaseManager.getDB(TestActivity.this);
			DBMapsAdapter mapDB = new DBMapsAdapter(db);
			
			Cursor mapList = mapDB.findListMapExceptOne(GoomeoApp.getEventId(), mapId);
			
			if(mapList != null && mapList.getCount() > 0) {
				mapList.moveToFirst();
				// The separator is added only when at least one other map exists.
				menuSlide.addSeparator(ModuleContainer.getMenu().getTitleModule(5));
				while (!mapList.isAfterLast()) {
					ObjectMapper mapper = new ObjectMapper();
					JsonFactory jf = new JsonFactory();
					// Column 2 holds the map JSON, as in the complete-map query.
					JsonParser jp = jf.createJsonParser(mapList.getString(2));
					JsonNode rn = mapper.readTree(jp);
					final Map itemMap = new Map(rn);

					menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_map), itemMap.getTitle(),
							new SlideElement.SlideElementAction() {
								@Override
								public void onClick(View v) {
									slideBtn.toggleMenuOut();
									menuSlide.getScrollView().smoothScrollTo(0, 0);
									// Maps with an image name open in the zoom viewer; the others
									// set mapId and rerun the loader in this activity.
									if (itemMap.getImgName() != null
											&& itemMap.getImgName().length() != 0) {
										Intent intent = new Intent(mContext,
												ZoomActivity.class);
										intent.putExtra("image",
												itemMap.getImg());
										intent.putExtra("imgName", itemMap.getTitle());
										intent.putExtra(
												"title",
												ModuleContainer
														.getMenu()
														.getTitleModule(5));
										intent.putExtra("maps",
												true);
										
										String data = Integer.toString(itemMap.getId());
										// The stat save result is only logged; the viewer opens
										// either way.
										if(StatEngine.save("PLAN", data)){
											GoomeoApp.logInformation(new StringBuilder()
													.append("Données statistiques sauvegardées avec succès (visite du plan ")
													.append(data).append(")").toString());
										} else {
											GoomeoApp.logException(new StringBuilder()
													.append("Erreur lors de la sauvegarde des données statistiques (visite du plan ")
													.append(data).append(")").toString());
										}
										startActivity(intent);
									} else {
										// mapId is changed before execute so that doInBackground
										// queries the chosen map.
										mapId = itemMap.getId();
										new LoadingTileMap().execute();
									}

								}
							});
					mapList.moveToNext();
				}
				mapList.deactivate();
				mapList.close();
			}
		}
		
	}
}

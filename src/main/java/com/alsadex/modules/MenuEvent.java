/*
 * Shows the event's home menu: a swipeable set of icon grids built from the Menu held in
 * ModuleContainer, with either a header bar or a floating search button, an optional badge button
 * and a rotating advert. onCreate reads the shared menu and design and sets up notifications. It
 * then calls initMenu for the background and header and initGridMenu for the pages; a click on an
 * icon opens the activity for its module id. The lifecycle methods keep the stat counter, the
 * advert thread and the background update check in step, and backward clears the shared event data
 * before finishing.
 */
package com.alsadex.modules;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alsadex.Credit;
import com.alsadex.Main;
import com.alsadex.PartnersLoading;
import com.alsadex.Settings;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.goomeo.tool.Measures;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.adapter.DashboardAdapter;
import com.alsadex.library.viewflow.CircleFlowIndicator;
import com.alsadex.library.viewflow.ViewFlow;
import com.alsadex.models.Event;
import com.alsadex.models.Menu;
import com.alsadex.models.MenuButton;
import com.alsadex.modules.adverts.ThreadAdvert;
import com.alsadex.modules.badge.BadgeDialog;
import com.alsadex.modules.exhibitor.ListCategorie;
import com.alsadex.modules.infos.TabHostInfo;
import com.alsadex.modules.live.LiveTabHost;
import com.alsadex.modules.live.notification.NewsNotificationReceiver;
import com.alsadex.modules.map.MapsActivity;
import com.alsadex.modules.media.TabHostMedia;
import com.alsadex.modules.poll.msges.MsgesReceiver;
import com.alsadex.modules.product.ProductCategoriesActivity;
import com.alsadex.modules.qrcode.QRCodeActivity;
import com.alsadex.modules.scheduler.CategoryActivity;
import com.alsadex.modules.speaker.SpeakerListActivity;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.modules.visit.VisitMenuActivity;
import com.alsadex.modules.weblink.WebLinkActivity;
import com.alsadex.orthotec.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MenuEvent extends Activity implements
		AdapterView.OnItemClickListener {

	private int mNbGrid;
	private ViewFlow mViewstack;
	private Menu mMonMenu;
	private com.alsadex.models.Module mDesign;
	private Button mBadge;
	/**
	 * Toggled by onRestart, so the partner splash is launched only on every other qualifying
	 * restart.
	 */
	private boolean mSplash = false;
	private ThreadAdvert threadAdv;
	private RelativeLayout mFondMenuImg;
	private ActionBar mActionBar;

	/**
	 * Set by onStop and cleared by onStart and onRestart; onCreate starts the update check only
	 * while it is false.
	 */
	protected boolean stopMaj = false;

	/**
	 * The running update check, kept so onStop can cancel it.
	 */
	protected CheckMajMenuTask checkMaj = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// The homeButton extra is set to true by createIntent; such a launch starts a menu
			// update check instead of re-initialising the stat engine.
			Bundle b = getIntent().getExtras();
			boolean home = false;
			if (b != null) {
				if (b.containsKey("homeButton")) {
					home = b.getBoolean("homeButton");
				}
				if (home) {
					if (!stopMaj) {
						checkMaj = new CheckMajMenuTask();
						checkMaj.execute(this);
					}
				} else {
					StatEngine.init();
				}
			} else {
				StatEngine.init();
			}
			WindowManager w = getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			w.getDefaultDisplay().getMetrics(dm);

			Tools.logHeap(this.getClass());
			// The title feature has to be requested before setContentView below, which Android
			// requires for requestWindowFeature.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = getWindow();
			window.setFormat(PixelFormat.OPAQUE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

			// Both values come from the shared store; if either is null a later call throws
			// NullPointerException and the catch below handles it.
			mMonMenu = ModuleContainer.getMenu();
			mDesign = ModuleContainer.getModDesign();
			SharedPreferences prefs = getSharedPreferences(
					GoomeoApp.getPreferencesFilename(), Context.MODE_PRIVATE);
			// Notifications default to on and the poll interval to 10 minutes when the preferences
			// hold no value.
			boolean notifs = prefs.getBoolean("notif_status", true);
			int timeRefresh = prefs.getInt("notif_refresh", 10);
			
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("terminal_id", GoomeoApp.getTerminalID());
			edit.commit();

			
			AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

			if (notifs) {
				// Push registration on API 8+, periodic polling alarms otherwise
				if(Build.VERSION.SDK_INT >= 8){
					
					// Registers with the C2DM push service, passing a broadcast PendingIntent that
					// identifies the app and the sender account taken from GoomeoApp.
					Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");

					registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));

					registrationIntent.putExtra("sender", GoomeoApp.getContactEmail());

					startService(registrationIntent);
				}else{
					// The news poll is scheduled only when the menu contains module id 4, the id
					// that onItemClick maps to LiveTabHost.
					if (mMonMenu.hasModule(4)) {
						Intent intent = new Intent(this, NewsNotificationReceiver.class);

						PendingIntent pendingIntent = PendingIntent.getBroadcast(this, GoomeoApp.POLL_NEWS_CODE, intent,
								0);
						// With the default of 10, the first alarm fires 10 * 60 * 1000 = 600000 ms
						// from now and then repeats at that interval; RTC_WAKEUP wakes the device
						// for it.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis() + timeRefresh * 60 * 1000, timeRefresh * 60 * 1000,
								pendingIntent);
						GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".Services", "Alarme lancée");
					}

					// The message poll is scheduled whenever notifications are on, whatever
					// modules the menu contains.
					Intent intent = new Intent(this, MsgesReceiver.class);

					PendingIntent pendingIntent = PendingIntent.getBroadcast(this, GoomeoApp.POLL_MSGES_CODE, intent, 0);
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
							System.currentTimeMillis() + timeRefresh * 60 * 1000, timeRefresh * 60 * 1000,
							pendingIntent);

					GoomeoApp.logInformation(GoomeoApp.getApplicationName() + ".Services", "Alarme lancée msges");
				}
			}
			
			setContentView(R.layout.menu_barre);

			// mActionBar has to be found before initMenu, which hides or styles it.
			mActionBar = (ActionBar) findViewById(R.id.actionbar);

			initMenu(mMonMenu);
			initGridMenu(mMonMenu);
			System.gc();
		} catch(NullPointerException e){
			// Missing menu or design data marks the app to close and flags a restart; the block
			// below then clears both flags and relaunches Main before this activity finishes.
			if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			if (GoomeoApp.RESTART_BUG) {
				GoomeoApp.setCloseApplication(false);
				GoomeoApp.RESTART_BUG = false;
				Intent i = new Intent(this, Main.class);
				startActivity(i);
			}
			this.finish();
		}
	}

	/**
	 * Applies the background (image first, then gradient, then plain color) and either a header
	 * bar or a floating search button, each with an optional badge. Any RuntimeException stops the
	 * rest of this setup without a message.
	 */
	private void initMenu(Menu monMenu) {
		try{
			if (monMenu.hasbackImage()) {
				mFondMenuImg = (RelativeLayout) findViewById(R.id.backgroundMenu);
				// A recycled bitmap cannot be drawn, so the background is left unset in that case.
				if (!monMenu.getBackgroundImage().isRecycled()) {
					mFondMenuImg.setBackgroundDrawable(new BitmapDrawable(monMenu.getBackgroundImage()));
				}
			} else {
				RelativeLayout mFondMenu = (RelativeLayout) findViewById(R.id.backgroundMenu);

				if (monMenu.hasGradient()) {
					GradientDrawable mGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, monMenu.getGradient());
					mFondMenu.setBackgroundDrawable(mGradient);
				} else {
					String color;
					// Only the first six hex digits are kept: "FF8800AA" becomes "FF8800" and is
					// parsed as "#FF8800"; shorter strings are used whole, and a
					// NumberFormatException falls back to gray.
					if (monMenu.getBackgroundColor().length() > 5) {
						color = monMenu.getBackgroundColor().substring(0, 6);
					} else {
						color = monMenu.getBackgroundColor();
					}
					try {
						mFondMenu.setBackgroundColor(Color.parseColor("#" + color));
					} catch (NumberFormatException e) {
						mFondMenu.setBackgroundColor(Color.GRAY);
					}
				}
			}

			ImageButton imgB = (ImageButton) findViewById(R.id.search);
			// Without a menu bar the action bar is hidden and the standalone search button and its
			// own badge button take its place.
			if(!monMenu.hasMenuBar()){
				mActionBar.setVisibility(View.GONE);
				imgB.setVisibility(View.VISIBLE);
				imgB.setOnClickListener(this.searchListener);
				if(monMenu.hasBadge()){
					mBadge = (Button) findViewById(R.id.buttonBadge_nobar);
					initBadge();
				}
			}else{
				imgB.setVisibility(View.GONE);
				if (monMenu.hasHeadGradient()) {
					GradientDrawable hGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, monMenu.getHeadGradient());
					mActionBar.setBackgroundDrawable(hGradient);
				} else {
					mActionBar.setBackgroundColor(Color.parseColor("#" + monMenu.getHeadBgColor()));
				}
				if (!monMenu.hasTitleImage()) {
					mActionBar.setTitle(monMenu.getTitle());
					mActionBar.setTextColor(Color.parseColor("#" + monMenu.getHeadTxtColor()));
					mActionBar.setAlignTextView(1);
				} else {
					// When the menu has a title image, the bar shows the fixed text "Menu" instead
					// of the menu title.
					mActionBar.setTitle("Menu");
					mActionBar.setTextColor(Color.parseColor("#" + monMenu.getHeadTxtColor()));
					mActionBar.setAlignTextView(1);
				}
				if(monMenu.hasBadge()){
					// Each layout variant has its own badge button; mBadge must be assigned before
					// initBadge runs.
					mBadge = (Button) findViewById(R.id.buttonBadge_bar);
					initBadge();
				}
				mActionBar.addAction(new SearchAction(R.drawable.ic_search_default, monMenu));
			}
		} catch(RuntimeException e){
		}
	}

	@SuppressWarnings("unchecked")
	private void initGridMenu(Menu monMenu) {
		MenuButton[] boutons = monMenu.getBoutons();
		int nbLignes = monMenu.getNbLignes();
		int nbIconsMax = nbLignes * 4;

		// With no buttons nothing is built and mViewstack stays null.
		if (boutons.length > 0) {

			List<MenuButton[]> boutonsGrid = new ArrayList<MenuButton[]>();
			MenuButton[] boutonsgridFor = null;

			int nbRest = boutons.length;
			int i = 0;
			for (i = 0; i < boutons.length; i++) {
				// A new page starts at each multiple of nbIconsMax; the previous page is stored
				// first and the new one is sized to the buttons that remain.
				if (i % nbIconsMax == 0) {
					if (boutonsgridFor != null) {
						boutonsGrid.add(boutonsgridFor);
						if (nbRest < nbIconsMax) {
							boutonsgridFor = new MenuButton[nbRest];
						} else {
							boutonsgridFor = new MenuButton[nbIconsMax];
						}
					} else {
						if (boutons.length < nbIconsMax)
							boutonsgridFor = new MenuButton[boutons.length];
						else
							boutonsgridFor = new MenuButton[nbIconsMax];
					}
				}
				// A null button leaves a null entry at that index of the page.
				if (boutons[i] != null) {
					boutonsgridFor[i % nbIconsMax] = boutons[i];
				}
				nbRest--;
			}
			// Appends the page still being filled when the loop ends.
			if (i % nbIconsMax != nbIconsMax)
				boutonsGrid.add(boutonsgridFor);

			mViewstack = (ViewFlow) findViewById(R.id.viewflow);
			mNbGrid = boutonsGrid.size();
			ArrayList<RelativeLayout> liste = new ArrayList<RelativeLayout>();
			for (int j = 0; j < boutonsGrid.size(); j++) {
				LayoutInflater inflater = getLayoutInflater();
				RelativeLayout layoutGrid = (RelativeLayout) inflater.inflate(R.layout.menu_grid, null);
				GridView grid = (GridView) layoutGrid.findViewById(R.id.gridview);
				grid.setPadding(0, 0, 0, Measures.DpToPx(2));
				MenuButton[] gridElemns = boutonsGrid.get(j);
				// Every page shares this activity as click listener; onItemClick looks the button
				// up in the page currently shown.
				grid.setOnItemClickListener(this);
				grid.setAdapter(new DashboardAdapter(this, gridElemns, monMenu.getTxtColor()));
				grid.setSelector(android.R.color.transparent);
				liste.add(layoutGrid);
			}
			mViewstack.setAdapter(new MenuAdapter(MenuEvent.this, liste));

			CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.viewflowindic);

			// Both indicator colors use the design's average color.
			indic.setColors(mDesign.getAVGColor(), mDesign.getAVGColor());

			mViewstack.setFlowIndicator(indic);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		stopMaj = true;
		if (checkMaj != null) {
			checkMaj.cancel(true);
		}
		if (threadAdv != null) {
			threadAdv.stopThread();
			threadAdv.stop();
			threadAdv = null;
		}
		
		StatEngine.decrement();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (StatEngine.getRunningActivities() == 0 && GoomeoApp.SPLASH_PART_ALL) {
			StatEngine.init();
			Event evt = ModuleContainer.getEvt();
			if (!mSplash) {
				mSplash = true;
				if (evt != null && evt.getSplashPart().length() > 0) {
					Intent intent = new Intent(this, PartnersLoading.class);
					startActivity(intent);
				}

			} else {
				mSplash = false;
			}
		}

		stopMaj = false;
		checkMaj = null;
		if(GoomeoApp.mustCloseApplication()){
			GoomeoApp.setCloseApplication(false);
			this.backward();
			this.onDestroy();
		} else if (!stopMaj) {
			checkMaj = new CheckMajMenuTask();
			checkMaj.execute(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		stopMaj = false;
		checkMaj = null;
		
		StatEngine.increment();
	}

	/**
	 * Stops the advert thread, clears all shared event data in ModuleContainer and finishes; a
	 * failure from the reset with UnsupportedOperationException is only logged.
	 */
	public void backward() {
		if (threadAdv != null) {
			threadAdv.stopThread();
			threadAdv = null;
		}
		try {
			ModuleContainer.resetDatasEvent();
		} catch (UnsupportedOperationException e) {
			GoomeoApp.logException(e.getMessage());
		}
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keydown = false;
		// Only the first back press (no key repeat) leaves the menu through backward, and false is
		// returned in that case; other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 ) {
			backward();
		} else {
			keydown = super.onKeyDown(keyCode, event);
		}
		return keydown;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The button is read from the grid of the page currently shown in the ViewFlow, at the
		// clicked position within that page.
		GridView grid = (GridView) mViewstack.getSelectedView().findViewById(R.id.gridview);
		MenuButton bouton = (MenuButton) grid.getAdapter().getItem(position);
		if (bouton != null) {
			Class<?> cl = null;
			int modID = bouton.getIdModule();
			// Maps each module id to its activity; the chosen activity receives the button title
			// in the "title" extra.
			switch (modID) {
			case 3:
				cl = TabHostInfo.class;
				break;
			case 11:
				cl = SpeakerListActivity.class;
				break;
			case 2:
				cl = CategoryActivity.class;
				break;
			case 9:
				cl = ListCategorie.class;
				break;
			case 6:
				cl = TabHostMedia.class;
				break;
			case 4:
				cl = LiveTabHost.class;
				break;
			case 5:
				cl = MapsActivity.class;
				break;
			case 15:
				cl = QRCodeActivity.class;
				break;
			case 14:
				cl = ProductCategoriesActivity.class;
				break;
			case 10:
				cl = WebLinkActivity.class;
				break;
			case 7:
				cl = VisitMenuActivity.class;
				break;
			}
			// If the module id matches no case, cl stays null and nothing is opened.
			if (cl != null) {
				final Intent intent = new Intent(MenuEvent.this, cl);
				intent.putExtra("title", bouton.getTitle());
				startActivity(intent);
			}
		}
	}

	/**
	 * CLEAR_TOP removes activities above an existing MenuEvent in the task, and the homeButton
	 * extra makes onCreate start an update check.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, MenuEvent.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("homeButton", true);
		return i;
	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_home, menu);
	    return true;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		// Settings and credits are handled here; any other item is passed to the default handler.
		boolean consumed = true;
        switch (item.getItemId()) {
        	case R.id.menu_pref:
        	Intent i = new Intent(MenuEvent.this, Settings.class);
        	startActivity(i);
        	break;
        	case R.id.menu_credit:
        	Intent c = new Intent(MenuEvent.this, Credit.class);
        	startActivity(c);
        	break;
        default:
        	consumed = super.onOptionsItemSelected(item);
        	break;
        }
        return consumed;
    }

	@Override
	protected void onPause() {
		super.onPause();
		if (threadAdv != null) {
			threadAdv.stopThread();
			threadAdv = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout mFondMenu = (RelativeLayout) findViewById(R.id.backgroundMenu);

		// The advert thread gets the menu background layout and runs at minimum thread priority.
		threadAdv = new ThreadAdvert(this, 12, mFondMenu);
		threadAdv.setPriority(Thread.MIN_PRIORITY);
		threadAdv.start();
	}

	@Override
	public boolean onSearchRequested() {
		return super.onSearchRequested();
	}

	/**
	 * Shows the badge button labelled with the menu badge's name; a click opens a BadgeDialog for
	 * that badge. Does nothing when initMenu assigned no badge button.
	 */
	public void initBadge(){
		if(mBadge != null){
			mBadge.setVisibility(View.VISIBLE);
			mBadge.setText(mMonMenu.getBadge().getName());
			mBadge.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new BadgeDialog(MenuEvent.this, mMonMenu.getBadge()).showDialog(true);
				}
			});
		}
	}

	/**
	 * Checks in the background whether the menu has an update and, back on the UI thread, offers a
	 * reload dialog when it does.
	 */
	protected class CheckMajMenuTask extends AsyncTask<Object, Object, Object[]> {
		
		@Override
		protected Object[] doInBackground(Object... params) {
			Object[] results = new Object[2];
			// The check is skipped and reported as false when the app is closing, when the network
			// subtype is unknown, or when it is GPRS.
			if(!GoomeoApp.mustCloseApplication()){
				if(Tools.getSubTypeNetwork() != null && !Tools.getSubTypeNetwork().equals("GPRS")){
					results[0] = JCacheEngine.checkMajMenu();
				}else{
					results[0] = false;
					GoomeoApp.logWarning("GPRS détecté ou pas de réseau, on ne cherche pas de MAJ");
				}
			}else{
				results[0] = false;
			}
			// The second slot carries the activity passed to execute; onPostExecute reads only the
			// first.
			results[1] = params[0];
			return results;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// Choosing reload relaunches this activity through createIntent, which rebuilds the
			// menu; cancel just closes the dialog. A failure to show the dialog is only printed.
			if ((Boolean) result[0]) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MenuEvent.this);
				builder.setMessage(MenuEvent.this.getString(R.string.load_module_success)).setCancelable(
						true).setPositiveButton("Recharger", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent i = MenuEvent.createIntent(MenuEvent.this);
						MenuEvent.this.startActivity(i);
					}
				}).setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				try {
					alert.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	 /**
	  * Header bar action that routes a tap to the system search, as searchListener does for the
	  * floating button.
	  */
	 private class SearchAction extends ActionBar.MenuStyledAction {

		 public SearchAction(int drawable, Menu design) {
			 super(drawable, design);
		 }

		 @Override
		 public void performAction(View view) {
			 super.performAction(view);
			 MenuEvent.this.onSearchRequested();
		 }
	 }
	 
	 /**
	  * Click handler for the floating search button shown when the menu has no bar.
	  */
	 public View.OnClickListener searchListener = new View.OnClickListener() {

		 public void onClick(View v) {
			 MenuEvent.this.onSearchRequested();
		 }
	 };
}

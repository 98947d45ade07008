package com.alsadex.library.goomeo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsadex.PartnersLoading;
import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.models.Event;
import com.alsadex.models.Menu;
import com.alsadex.models.Module;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.adverts.ThreadAdvert;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

/**
 * Base activity for modules: pairs StatEngine increment in onStart with decrement in onStop,
 * starts an advert thread on resume and stops it on pause or stop, and can run a background module
 * update check.
 */
public class ModuleActivity extends Activity {

	public static final String EXTRA_ACTIVITY_TITLE = "title";
	protected Cursor cursor;
	protected SQLiteDatabase database;
	private int mModuleId;
	private View mAdvertLayout;
	protected ThreadAdvert threadAdv;
	protected boolean stopMaj = false;

	/** Classe asynchrone de MAJ de module **/
	protected CheckMajModuleTask checkMaj = null;

	
	private boolean mSplash = false;
	
	/**
	 * Affichage du chargement du module
	 */
	private ProgressDialog dialog = null;
	
	/**
	 * A message whose "dialog" boolean is true shows the loading dialog; false dismisses it. The
	 * dialog only exists once a CheckMajModuleTask has been constructed, so a true message sent
	 * earlier ends in the swallowed NullPointerException.
	 */
	public Handler dialogHandler = new Handler() {
		public void handleMessage(Message msg) {
			boolean d = msg.getData().getBoolean("dialog");
			if(d) {
				runOnUiThread(new Runnable() {
					public void run() {
						try{ 
							dialog.setCancelable(true);
							dialog.setIndeterminate(true);
							dialog.setMessage(getString(R.string.load_module));
							if(!dialog.isShowing()) dialog.show();
						} catch(WindowManager.BadTokenException e) {
							// cas ou la fenetre est déjà fermé
						} catch(NullPointerException e)  {
							// cas ou la fenetre est déjà fermé
						} catch(IllegalStateException e) {
							// cas ou la fenetre est déjà fermé
						} catch(Exception e) {
						} 
					}
				});
			} else {
				if(dialog != null) {
					final Runnable run = new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					};
					// The dismiss runs directly on the thread that handles this message, not
					// through runOnUiThread like the show branch.
					run.run();
				}
			}
		}
	};
	
	
	/**
	 * Restaure le bundle au redémarrage de l'activité.
	 * 
	 * @param savedInstanceState Vient de la saveInstanceState si Android en a décidé ainsi.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Appelé quand l'application n'est plus visible pour
	 * l'utilisateur car l'onPause() de l'application a été
	 * appelée. Exécuté sur le thread UI.
	 * </p>
	 * La clôture des stats et autres services considérés comme
	 * inutiles en arrière-plan se fait ici.
	 */
	@Override public void onStop() {
		super.onStop();

		// arret du thread de l'advert
		if(threadAdv != null) {
			// Called from both onPause and onStop; clearing the field after stopping makes the
			// second call a no-op, so the thread is stopped once.
			threadAdv.stopThread();
			threadAdv = null;
		}
		
		// arret du tracking (Stats)
		StatEngine.decrement();
	}
	
	/**
	 * Appelé quand le module va être détruit : la vérification
	 * de MAJ en cours est annulée
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		// The flag and the cancel together stop an update check still in flight once the activity
		// is gone.
		stopMaj = true;
		if(checkMaj != null) checkMaj.cancel(true);
	}

	/**
	 * Appelé quand l'application a été stoppée
	 * et qu'elle est maintenant résumée par
	 * l'utilisateur.
	 * </p>
	 * Ce n'est pas exécuté en tâche de fond.
	 */
	public void onRestart() {
		super.onRestart();
		
		// A count of zero means every module activity was stopped, so the app is coming back from
		// the background; only then is tracking restarted and the partner splash considered.
		if((StatEngine.getRunningActivities()==0)&&(GoomeoApp.SPLASH_PART_ALL)) {
			// réinitialisation du tracking (lancement de la boucle des stats)
			StatEngine.init();
			
			Event evt = ModuleContainer.getEvt();
			// mSplash toggles on each qualifying restart, so the partner splash opens at most
			// every other time the app returns to the foreground.
			if(!mSplash) {
				mSplash = true;
				
				if(evt != null) {
					// vérification si un splash screen partenaris existe
					if(evt.getSplashPart().length() > 0) {
						Intent partenariesIntent = new Intent(this,PartnersLoading.class);
						startActivity(partenariesIntent);
					}
				}
			} else {
				mSplash = false;
			}
		}
	}

	/**
	 * Appelé quand l'activité commence a être visible par l'utilisateur.
	 */
	@Override public void onStart() {
		super.onStart();

		// réinitialisation de la vérification de MAJ
		stopMaj = false;
		// A task from an earlier start is dropped here; a subclass must build a new
		// CheckMajModuleTask, since an AsyncTask runs only once.
		checkMaj = null;
		
		// initialisation du tracking (Stats)
		StatEngine.increment();
	}

	/**
	 * Permet de parametrer le header listview + background Activity
	 * @param actionBar
	 * @param layout
	 * @param design
	 */
	public void setModuleDesign(ActionBar actionBar, LinearLayout layout, Module design) {
		// A NullPointerException anywhere in this block means the design or the views are missing.
		// If the shared menu or module design is also gone, the app is flagged to close and
		// restart; in every case this activity finishes.
		try {
			if( design.hasbackImage()) {
				layout.setBackgroundDrawable(design.getBackgroundImage());
			} else {
				try {
					if(design.hasGradient()) {
						GradientDrawable mGradient = new GradientDrawable(Orientation.TOP_BOTTOM,design.getGradient());
						layout.setBackgroundDrawable(mGradient);
					}
					else {
						// Colours are stored without the leading '#', for example "FF0000" becomes
						// "#FF0000". A malformed value falls back to grey, but only for the body
						// background; a bad header colour throws IllegalArgumentException, which
						// is not caught.
						layout.setBackgroundColor(Color.parseColor("#"+design.getBackgroundColor()));
					}
				}catch (NumberFormatException e) {
					layout.setBackgroundColor(Color.GRAY);
				}
			}
			
			if(design.hasHeadGradient()) {
				GradientDrawable hGradient = new GradientDrawable(Orientation.TOP_BOTTOM,design.getHeadGradient());
				actionBar.setBackgroundDrawable(hGradient);
			}
			else {
				actionBar.setBackgroundColor(Color.parseColor("#"+design.getHeadBgColor()));
			}
			actionBar.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
		}catch (NullPointerException e) {
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}
	
	/**
	 * Permet de parametrer le header listview + background Activity
	 * @param actionBar
	 * @param layout
	 * @param design
	 */
	public void setModuleDesign(ActionBar actionBar, RelativeLayout layout, Module design) {
		// Same as the LinearLayout overload, except a malformed body colour is not caught here and
		// propagates.
		try {
			if( design.hasbackImage()) {
				layout.setBackgroundDrawable(design.getBackgroundImage());
			} else {
				if(design.hasGradient()) {
					GradientDrawable mGradient = new GradientDrawable(Orientation.TOP_BOTTOM,design.getGradient());
					layout.setBackgroundDrawable(mGradient);
				}
				else {
					layout.setBackgroundColor(Color.parseColor("#"+design.getBackgroundColor()));
				}
			}
			
			if(design.hasHeadGradient()) {
				GradientDrawable hGradient = new GradientDrawable(Orientation.TOP_BOTTOM,design.getHeadGradient());
				actionBar.setBackgroundDrawable(hGradient);
			}
			else {
				actionBar.setBackgroundColor(Color.parseColor("#"+design.getHeadBgColor()));
			}
			actionBar.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
		}catch (NullPointerException e) {
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}
	
	/**
	 * Permet de parametrer le header listview
	 * @param actionBar
	 * @param design
	 */
	public void setBarTitleDesign(ActionBar actionBar, Module design) {
		try {
			if(design.hasHeadGradient()) {
				GradientDrawable hGradient = new GradientDrawable(Orientation.TOP_BOTTOM,design.getHeadGradient());
				actionBar.setBackgroundDrawable(hGradient);
			}
			else {
				actionBar.setBackgroundColor(Color.parseColor("#"+design.getHeadBgColor()));
			}
			actionBar.setTextColor(Color.parseColor("#"+design.getHeadTxtColor()));
		}catch (NullPointerException e) {
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}
	
	/**
	 * The list now shows this managed cursor: the one it replaces is no longer requeried with the
	 * screen, and is closed.
	 */
	protected void showListCursor(Cursor c) {
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = c;
	}
	
	protected void setModuleId(int moduleId) {
		mModuleId = moduleId;
	}
	
	protected void setAdvertLayout(LinearLayout advertLayout) {
		mAdvertLayout = advertLayout;
	}

	public void backward(View v) {
		backward();
	}

	protected void backward() {
		finish();
	}

	/**
	 * Permet de parametrer le bouton home du header listview
	 */
	public void setHomeButtonStyle(ActionBar actionbar, Module design) {
		try {
			ImageButton home = actionbar.getHomeButton();
			Drawable backgroundSelector;
			Drawable selector;
			
			// Pressed or selected states use the inverted gradient, or the pressed solid colour;
			// every other state uses the normal header background.
			if(design.hasHeadGradient()) {
				backgroundSelector = new GradientDrawable(Orientation.TOP_BOTTOM,design.getHeadGradient());
				selector = new GradientDrawable(Orientation.TOP_BOTTOM,design.getInvertHeadGradient());
			}
			else {
				 backgroundSelector = new ColorDrawable(Color.parseColor("#"+design.getHeadBgColor()));
				 selector = new ColorDrawable(design.getPressedHeadUniColor());
			}
			
			StateListDrawable s1 = new StateListDrawable();
			s1.addState(new int[]{ android.R.attr.state_selected }, selector);
			s1.addState(new int[]{ android.R.attr.state_pressed }, selector);
			// The empty state set matches everything, so it must be added last or it would hide
			// the pressed and selected entries.
			s1.addState(new int[]{}, backgroundSelector);
			actionbar.setHomeSeparator(backgroundSelector);
			home.setBackgroundDrawable(s1);
		}catch (NullPointerException e) {
			if(ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null){
				GoomeoApp.setCloseApplication(true);
				GoomeoApp.RESTART_BUG = true;
			}
			finish();
		}
	}
	
	@Override protected void onPause() {
		super.onPause();
		if(threadAdv != null) {
			threadAdv.stopThread();
			threadAdv = null;
		}
	}

	@Override protected void onResume() {
		super.onResume();
		if(mAdvertLayout != null) {
			// Built anew on each resume because onPause discards the previous thread; nothing is
			// started unless setAdvertLayout was called first.
			threadAdv = new ThreadAdvert(this,mModuleId,mAdvertLayout); 
			threadAdv.setPriority(Thread.MIN_PRIORITY);
			threadAdv.start();
		}
	}
	
	@Override public boolean onSearchRequested() {
		System.out.println("recherche");
		
		return super.onSearchRequested();
	}
	
	/**
	 * Classe vérifiant en tâche de fond la mise à jour du module
	 */
	protected class CheckMajModuleTask extends  AsyncTask<Object,Object, Object[]> {
		
		public CheckMajModuleTask() {
			// Creates the shared loading dialog that dialogHandler shows and dismisses.
			dialog = new ProgressDialog(ModuleActivity.this);
		}
		

		/**
		 * params[0] is the module id (Integer), params[1] a Context passed back to onPostExecute,
		 * and an optional params[2] int[] lists other module ids to check as well. Only the first
		 * module's result is reported.
		 */
		@Override protected Object[] doInBackground(Object... params) {
			Object[] results = new Object[2];
			// No network (null) or GPRS skips the check, and the result is false.
			if(Tools.getSubTypeNetwork()!=null && !Tools.getSubTypeNetwork().equals("GPRS")) {

					results[0] = JCacheEngine.checkMajModule((Integer) params[0],ModuleActivity.this,database);
				
			}
			else{
				results[0] = false;
				GoomeoApp.logWarning("GPRS détecté ou pas de réseau, on ne cherche pas de MAJ");
			}
			results[1] = (Context) params[1];
			if(params.length==3){
				int[] othersmodules = (int[]) params[2];
				for (int i = 0; i < othersmodules.length; i++) {
					try{
						Menu menu = ModuleContainer.getMenu();
						int module = othersmodules[i];
						// Other modules are refreshed only if they are in the current menu. A
						// missing menu is logged for each id and the loop continues.
						if(menu.hasModule(module)){
							JCacheEngine.checkMajModule(module, ModuleActivity.this, database);
						}
					}catch (NullPointerException e) {
						GoomeoApp.logException("Menu à vide : application déchargée de la mémoire");
					}
				}
			}
			return results;
		}

		protected void onPostExecute(Object[] result) {
			final Context context = (Context) result[1];
			// True means the module was updated; the user may close this screen and restart it
			// with the same intent. The cast assumes params[1] was a ModuleActivity.
			if((Boolean) result[0]) {
					AlertDialog.Builder  builder = new AlertDialog.Builder(context);
					builder.setMessage(getString(R.string.load_module_success))
					.setCancelable(true)
					.setPositiveButton("Recharger", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((ModuleActivity)context).backward();
							context.startActivity(getIntent());
						}
					})
					.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					try{
						alert.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}


}

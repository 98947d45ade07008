package com.alsadex.library.goomeo.app;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.widget.RadioStateDrawable;
import com.alsadex.library.goomeo.widget.TabBarButton;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

/**
 * Hôte d'onglets : chaque onglet est une activité enfant affichée dans la zone de contenu, la
 * barre d'onglets défile en bas de l'écran. Les onglets sont ajoutés par addTab puis construits
 * par commit.
 */
@SuppressWarnings("deprecation")
public class ScrollableTabActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	private LinearLayout mContentViewLayout;
	private RadioGroup mBottomRadioGroup;
	private ArrayList<String> mTitleList = new ArrayList<String>();
	private ArrayList<Integer> mIconList = new ArrayList<Integer>();
	private ArrayList<Intent> mIntentList = new ArrayList<Intent>();
	private int mOffShade;
	private int mOnShade;
	private SliderBarActivityDelegate mDelegate;

	/**
	 * Set in onDestroy so that background work can tell the screen is gone.
	 */
	protected boolean stopMaj = false;

	/** Classe asynchrone de MAJ de module **/
	protected CheckMajModuleTask mCheckMaj = null;

	/**
	 * Affichage du chargement du module
	 */
	private ProgressDialog dialog = null;

	/**
	 * Un message dont le booléen "dialog" est vrai affiche le chargement, faux le ferme
	 * (même fonctionnement que ModuleActivity.dialogHandler)
	 */
	public Handler dialogHandler = new Handler() {
		// dialog exists only once a CheckMajModuleTask has been constructed. Before that, showing
		// throws NullPointerException, which is swallowed like a closed window.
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
				// The dismiss runs directly on the handler's thread, the thread that created the
				// activity.
				if(dialog != null) {
					final Runnable run = new Runnable() {
						public void run() {
							dialog.dismiss();
						}
					};
					run.run();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customslidingtabhost);
		mContentViewLayout = (LinearLayout) findViewById(R.id.contentViewLayout);
		mBottomRadioGroup = (RadioGroup) findViewById(R.id.bottomMenu);
		mBottomRadioGroup.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the update check keeps its onPostExecute, and so its alert, from running
		// after destruction.
		stopMaj = true;
		if(mCheckMaj != null) mCheckMaj.cancel(true);
	}

	public void setDelegate(SliderBarActivityDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Teintes des onglets non sélectionnés et de l'onglet sélectionné
	 */
	public void setDefaultShade(int offShade, int onShade) {
		mOffShade = offShade;
		mOnShade = onShade;
	}

	public void addTab(String title, int iconRes, Intent intent) {
		mTitleList.add(title);
		mIconList.add(iconRes);
		mIntentList.add(intent);
	}

	/**
	 * Construit la barre avec les onglets ajoutés et affiche le premier
	 */
	public void commit() {
		mBottomRadioGroup.removeAllViews();
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// Tabs split the screen width equally, and max(1, …) avoids a division by zero with no
		// tabs. For example, 480 px and 3 tabs gives 160 px each.
		int width = screenWidth / Math.max(1, mTitleList.size());
		// These are static, so every RadioStateDrawable sizes itself from the tab bar committed
		// last.
		RadioStateDrawable.width = width;
		RadioStateDrawable.screen_width = screenWidth;
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < mTitleList.size(); i++) {
			TabBarButton btn = new TabBarButton(this);
			btn.setState(mTitleList.get(i), mIconList.get(i), mOffShade, mOnShade);
			// The view id is the tab index, and onCheckedChanged uses it to pick the intent.
			btn.setId(i);
			btn.setGravity(Gravity.CENTER);
			mBottomRadioGroup.addView(btn, i, layoutParams);
		}
		if (mTitleList.size() > 0) {
			// Checking fires onCheckedChanged, which starts the first tab's activity.
			mBottomRadioGroup.check(0);
		}
	}

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Ignores -1 from a cleared selection and any id with no added tab.
		if (checkedId < 0 || checkedId >= mIntentList.size()) {
			return;
		}
		// Child activities are keyed "tab0", "tab1", …, one key per tab index.
		Window window = getLocalActivityManager().startActivity("tab" + checkedId, mIntentList.get(checkedId));
		mContentViewLayout.removeAllViews();
		mContentViewLayout.addView(window.getDecorView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if (mDelegate != null) {
			mDelegate.onTabChanged(checkedId);
		}
	}

	/**
	 * Prévenu du changement d'onglet
	 */
	public static abstract class SliderBarActivityDelegate {
		protected void onTabChanged(int tabIndex) {
		}
	}

	/**
	 * Classe vérifiant en tâche de fond la mise à jour du module (copie de celle de ModuleActivity)
	 */
	public class CheckMajModuleTask extends AsyncTask<Object,Object, Object[]> {

		/**
		 * The constructor creates the shared dialog, so dialogHandler can show it only after a
		 * task exists.
		 */
		public CheckMajModuleTask() {
			dialog = new ProgressDialog(ScrollableTabActivity.this);
		}

		/**
		 * params[0] : id du module, params[1] : contexte rendu à onPostExecute
		 */
		@Override protected Object[] doInBackground(Object... params) {
			Object[] results = new Object[2];
			// On GPRS, or when no network subtype is known, the check is skipped and the result is
			// false.
			if(Tools.getSubTypeNetwork()!=null && !Tools.getSubTypeNetwork().equals("GPRS")) {
				results[0] = JCacheEngine.checkMajModule((Integer) params[0],ScrollableTabActivity.this,null);
			}
			else{
				results[0] = false;
				GoomeoApp.logWarning("GPRS détecté ou pas de réseau, on ne cherche pas de MAJ");
			}
			// The context is passed through so that onPostExecute builds the alert on it.
			results[1] = (Context) params[1];
			return results;
		}

		/**
		 * "Recharger" finishes this screen and starts it again with the same intent.
		 */
		protected void onPostExecute(Object[] result) {
			final Context context = (Context) result[1];
			// Vrai : le module a été mis à jour, l'utilisateur peut recharger l'écran
			if((Boolean) result[0]) {
					AlertDialog.Builder  builder = new AlertDialog.Builder(context);
					builder.setMessage(getString(R.string.load_module_success))
					.setCancelable(true)
					.setPositiveButton("Recharger", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							context.startActivity(getIntent());
						}
					})
					.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					// show can fail once the window is gone. The error is only printed.
					try{
						alert.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
			}
		}
	}
}

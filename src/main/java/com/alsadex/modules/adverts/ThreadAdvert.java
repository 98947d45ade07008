/*
 * Runs on its own thread. It loads the module's adverts from the database once, then cycles
 * through them in order. Each image is fetched through an ImageCache, and its display is posted to
 * the main thread. Each advert stays for its delay in seconds, with a minimum of one. stopThread
 * clears mRunning and interrupts the sleep, which ends the loop; show checks the flag again so
 * that a display posted before the stop is dropped.
 */
package com.alsadex.modules.adverts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsadex.adapters.DBAdvertAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.adverts.Advert;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

/**
 * Fait tourner les publicités d'un module (table t_adverts) en haut ou en bas de l'écran, chacune
 * pendant sa durée (en secondes). Une tape ouvre la cible de la publicité dans le navigateur.
 */
public class ThreadAdvert extends Thread {

	private Context mContext;
	private int mModuleId;
	private View mLayout;
	/**
	 * volatile because stopThread and run execute on different threads.
	 */
	private volatile boolean mRunning = true;
	/**
	 * Bound to the main looper so show touches the views on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ThreadAdvert(Context context, int moduleId, View layout) {
		mContext = context;
		mModuleId = moduleId;
		mLayout = layout;
	}

	public void stopThread() {
		mRunning = false;
		interrupt();
	}

	@Override
	public void run() {
		try {
			int evtId = GoomeoApp.getEventId();
			ArrayList<Advert> adverts = new DBAdvertAdapter(DatabaseManager.getDB(mContext)).getAdvByMod(evtId, mModuleId);
			ImageCache cache = new ImageCache(String.valueOf(evtId));
			// With no adverts the loop never starts. i % size wraps around, so 3 adverts show
			// indexes 0, 1, 2, 0 and so on.
			for (int i = 0; mRunning && adverts.size() > 0; i++) {
				final Advert adv = adverts.get(i % adverts.size());
				final Bitmap img = cache.getImage(GoomeoApp.getCurrentHost() + "/data/" + evtId + "/design/" + adv.getImg());
				// An image that cannot be loaded is skipped, but its delay is still waited.
				if (img != null && mRunning) {
					mHandler.post(new Runnable() {
						public void run() {
							show(adv, img);
						}
					});
				}
				// une seule publicité : elle reste affichée
				if (adverts.size() == 1) {
					break;
				}
				// A delay of 0 or less becomes 1, so 0 gives a 1000 ms pause; the long literal
				// makes the multiplication run in long.
				Thread.sleep(Math.max(1, adv.getDelay()) * 1000L);
			}
		} catch (InterruptedException e) {
			// arrêt demandé par stopThread
		} catch (Exception e) {
			GoomeoApp.logException("Erreur thread Pub", e);
		}
	}

	private void show(final Advert adv, Bitmap img) {
		if (!mRunning) {
			return;
		}
		// "top" picks the top view; any other location, null included, uses the bottom one.
		ImageView view = getAdvertView("top".equals(adv.getLoc()));
		view.setImageBitmap(img);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only targets starting with "http" open; NEW_TASK lets the intent start from a
				// context that need not be an Activity.
				if (adv.getTg() != null && adv.getTg().startsWith("http")) {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(adv.getTg()));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(i);
				}
			}
		});
	}

	/**
	 * Vue de la publicité du haut (adv_top) ou du bas (adv_bottom), ajoutée au layout du module
	 * la première fois
	 */
	private ImageView getAdvertView(boolean top) {
		int id = top ? R.id.adv_top : R.id.adv_bottom;
		ImageView view = (ImageView) mLayout.findViewById(id);
		if (view == null) {
			view = new ImageView(mContext);
			view.setId(id);
			view.setAdjustViewBounds(true);
			view.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// In a RelativeLayout the view is pinned to the top or bottom edge. Otherwise it is
			// inserted first or, with index -1, appended last.
			if (mLayout instanceof RelativeLayout) {
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				p.addRule(top ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
				((RelativeLayout) mLayout).addView(view, p);
			} else {
				((ViewGroup) mLayout).addView(view, top ? 0 : -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		return view;
	}
}

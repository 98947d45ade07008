package com.alsadex.library.images;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Charge les images des listes en tâche de fond, depuis une URL (cache fichier ImageCache) ou
 * depuis une ressource, et les garde en mémoire. L'image d'attente (setStuId) est affichée
 * pendant le chargement, ou seule quand il n'y a pas d'image.
 */
public class ImageLoader {

	private Context mContext;
	private int mStubId = 0;
	/**
	 * Keyed by URL string or Integer resource id. Entries stay until recycleBitmaps.
	 */
	private final Map<Object, Bitmap> mMemoryCache = Collections.synchronizedMap(new HashMap<Object, Bitmap>());
	// dernière image demandée pour chaque vue : une vue recyclée ne reçoit pas une ancienne image
	private final Map<ImageView, Object> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
	// un seul fil de chargement pour toutes les listes
	private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageLoader");
			// Daemon, so the loader thread never keeps the process alive. Minimum priority leaves
			// the UI thread ahead of it.
			t.setDaemon(true);
			t.setPriority(Thread.MIN_PRIORITY);
			return t;
		}
	});

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void setStuId(int stubId) {
		mStubId = stubId;
	}

	public void DisplayImage(String url, Activity activity, ImageView imageView) {
		if (url == null) {
			// Forgetting the view makes any pending load for it drop its result, so the stub
			// stays.
			mImageViews.remove(imageView);
			showStub(imageView);
		} else {
			display(url, activity, imageView);
		}
	}

	public void DisplayImage(int resId, Activity activity, ImageView imageView) {
		display(Integer.valueOf(resId), activity, imageView);
	}

	private void display(final Object key, final Activity activity, final ImageView imageView) {
		// Recorded before the cache lookup so the latest request for a view always wins.
		mImageViews.put(imageView, key);
		Bitmap bitmap = mMemoryCache.get(key);
		// A recycled bitmap cannot be drawn, so it counts as a cache miss and is loaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		showStub(imageView);
		sExecutor.submit(new Runnable() {
			public void run() {
				// Skips the decode if the view was rebound to another key while the task was
				// queued.
				if (!key.equals(mImageViews.get(imageView))) {
					return;
				}
				final Bitmap bmp = load(key);
				if (bmp != null) {
					mMemoryCache.put(key, bmp);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// Checked again on the UI thread, because the view may have been rebound
						// during the load.
						if (bmp != null && key.equals(mImageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap load(Object key) {
		try {
			if (key instanceof Integer) {
				return BitmapFactory.decodeResource(mContext.getResources(), (Integer) key);
			}
			// Any failure is logged and yields null, which leaves the stub in place.
			return new ImageCache().getImage((String) key);
		} catch (Exception e) {
			GoomeoApp.logException("Chargement de l'image impossible : " + key, e);
			return null;
		}
	}

	private void showStub(ImageView imageView) {
		if (mStubId != 0) {
			imageView.setImageResource(mStubId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/**
	 * Libère les images gardées en mémoire (à l'arrêt de l'écran qui les affiche)
	 */
	public void recycleBitmaps() {
		// Iterating a synchronizedMap's values requires holding the map's lock.
		synchronized (mMemoryCache) {
			for (Bitmap bitmap : mMemoryCache.values()) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			mMemoryCache.clear();
		}
		mImageViews.clear();
	}
}

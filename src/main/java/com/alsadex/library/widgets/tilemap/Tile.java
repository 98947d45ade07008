/*
 * Holds one map tile image, fetched from a URL or looked up as a drawable resource by name, and
 * loads it lazily on a low-priority background thread. getImage returns whatever is cached and
 * starts a loader if nothing usable is there; the loader then posts an invalidate so the next draw
 * picks up the bitmap. clear asks a running loader to stop and starts a thread that recycles the
 * bitmap, while starting a loader cancels a pending recycle. Two pairs of flags, shared across
 * these threads, let getImage and clear skip starting another loader or recycler while one is
 * flagged as running.
 */
package com.alsadex.library.widgets.tilemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.View;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.tilemap.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Tile {

	private String _urlTile;
	private String _urlRessourceIdName;
	private Bitmap _cachedDrawable;
	private Context mContext;

	private boolean _launchThread = false;
	private boolean _interruptThread = false;

	private boolean _lanchRecycleThread = false;
	private boolean _interruptRecycleThread = false;

	public static final int TYPE_WEB = 0;
	public static final int TYPE_RESSOURCE = 1;

	private BitmapFactory.Options options = new BitmapFactory.Options();

	public Tile(final String urlXYZ_or_RessourceXYZ, Context context, final int type) {
		// Any type other than the two constants leaves both sources null, so the loader finds
		// nothing to decode.
		if (type == TYPE_WEB)
			_urlTile = urlXYZ_or_RessourceXYZ;
		else if (type == TYPE_RESSOURCE)
			_urlRessourceIdName = urlXYZ_or_RessourceXYZ;
		mContext = context;
	}

	public Bitmap getImage(final View vue) {
		if ((_cachedDrawable == null || _cachedDrawable.isRecycled()) && !_launchThread) {
			_launchThread = true;
			new LoadImage(vue).start();
		}
		// Returns null until the first load finishes; the loader's postInvalidate triggers the
		// redraw that fetches the bitmap.
		return _cachedDrawable;
	}

	public static final int DEFAULT_WIDTH = 256;
	public static final int DEFAULT_HEIGHT = 256;

	public int width() {
		// Before a bitmap is loaded, the size falls back to 256 by 256.
		return (_cachedDrawable != null) ? _cachedDrawable.getWidth() : DEFAULT_WIDTH;
	}

	public int height() {
		return (_cachedDrawable != null) ? _cachedDrawable.getHeight() : DEFAULT_HEIGHT;
	}

	public void clear() {
		_interruptThread = true;
		if (_cachedDrawable != null && !_lanchRecycleThread) {
			_lanchRecycleThread = true;
			new RecycledThread().start();
		}
	}

	public void setCachedBitmap(final Bitmap cache) {
		_cachedDrawable = cache;
	}

	private class LoadImage extends Thread {

		private View vue;
		private final String DIRNAME = GoomeoApp.getApplicationPackageName();
		private File cacheDir;

		public LoadImage(final View obj) {
			vue = obj;
			this.setPriority(MIN_PRIORITY);
			// Starting a load cancels a recycle that has not yet run, and clears any stop request
			// left by an earlier clear.
			_interruptRecycleThread = true;
			_interruptThread = false;
		}

		@Override
		public void run() {
			try {
				testInterrupt();

				// A bitmap already present, for example one given through setCachedBitmap, skips
				// decoding; the view is still invalidated.
				if (_cachedDrawable == null) {
					testInterrupt();

					@SuppressWarnings("deprecation")
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inScaled = false;
					testInterrupt();

					if (_urlTile != null) {
						testInterrupt();
						initCache(vue.getContext());
						_cachedDrawable = getBitmap(_urlTile);
						testInterrupt();
					} else if (_urlRessourceIdName != null) {
						testInterrupt();

						int ressourceId = mContext.getResources().getIdentifier(_urlRessourceIdName, "drawable", mContext.getPackageName());

						_cachedDrawable = BitmapFactory.decodeResource(mContext.getResources(), ressourceId, options);
						testInterrupt();
					}
				}

				testInterrupt();
				vue.postInvalidate();
				_interruptThread = false;
				_launchThread = false;

			} catch (InterruptedException e) {
				_interruptThread = false;
				_launchThread = false;
			}
		}

		private synchronized void testInterrupt() throws InterruptedException {
			if (_interruptThread)
				throw new InterruptedException();
		}

		private void initCache(Context context) throws InterruptedException {
			// When external storage is mounted, the cache sits there in a folder named after the
			// app package; otherwise it uses the app's private cache directory.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator + DIRNAME + File.separator + "cache");
			else
				cacheDir = context.getCacheDir();
			testInterrupt();
			if (!cacheDir.exists())
				cacheDir.mkdirs();
		}

		private Bitmap getBitmap(String url) throws InterruptedException {
			// The file name is the decimal string of the URL's hashCode, so a hash of -42 gives
			// the file "-42".
			String filename = String.valueOf(url.hashCode());
			File f = new File(cacheDir, filename);

			testInterrupt();
			Bitmap b = decodeFile(f);
			if (b != null)
				return b;

			// Si on ne l'a pas déjà en cache, on va le chercher sur le web
			try {
				Bitmap bitmap = null;
				InputStream is = new URL(url).openStream();
				testInterrupt();
				OutputStream os = new FileOutputStream(f);
				testInterrupt();
				Utils.CopyStream(is, os);
				is.close();
				os.flush();
				os.close();
				System.gc();
				testInterrupt();
				bitmap = decodeFile(f);
				return bitmap;
			} catch (Exception ex) {
				return null;
			}
		}

		// décode l'image depuis le fichier de cache
		private Bitmap decodeFile(File f) throws InterruptedException {
			testInterrupt();

			// A missing cache file is treated as a miss and yields null, which sends getBitmap to
			// download it.
			Bitmap b = null;
			try {
				FileInputStream fis = new FileInputStream(f);
				// These settings go into the tile-wide options field, not the local one set with
				// inScaled=false in run, and decode the image as ARGB_8888.
				options.inPurgeable = true;
				options.inDither = false;
				options.inInputShareable = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				testInterrupt();
				b = BitmapFactory.decodeStream(fis, null, options);

				fis.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
				e.printStackTrace();
			}

			testInterrupt();
			return b;

		}
	}

	private class RecycledThread extends Thread {

		public RecycledThread() {
			this.setPriority(MIN_PRIORITY);
		}

		@Override
		public void run() {
			try {
				testInterrupt();
				// Nulling after recycling means the next getImage sees no bitmap and reloads it.
				if (_cachedDrawable != null && !_cachedDrawable.isRecycled()) {
					_cachedDrawable.recycle();
					_cachedDrawable = null;
					// Explicit garbage collection is requested only below Froyo (API 8).
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
						System.gc();
					}
				}
				_interruptRecycleThread = false;
				_lanchRecycleThread = false;
			} catch (InterruptedException e) {
				_interruptRecycleThread = false;
				_lanchRecycleThread = false;
			}
		}

		private synchronized void testInterrupt() throws InterruptedException {
			// This checks the recycle flag, which a new LoadImage sets, not the loader's flag.
			if (_interruptRecycleThread)
				throw new InterruptedException();
		}
	}

	public String getTag() {
		// Resource tiles have no URL, so this returns null for them.
		return _urlTile;
	}
}

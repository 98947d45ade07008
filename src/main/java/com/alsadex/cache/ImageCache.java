/*
 * Downloads images by URL into a file cache and decodes them as bitmaps. Each URL maps to a file
 * in mCacheDir named by the decimal string of its hashCode(). getImage decodes that file first and
 * goes to the network only when decoding yields nothing, then decodes the new copy. Decoding uses
 * the sample size in mScale. It starts at 1 and rises to 2 for the rest of the instance's life the
 * first time a decode runs out of memory.
 */
package com.alsadex.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class ImageCache {

    private File mCacheDir;
    private int mScale;

    public ImageCache(String evt_id) {
        final String state = Environment.getExternalStorageState();
        // With external storage mounted, the cache lives under
        // <external>/<package>/events/<evt_id>; otherwise every instance uses the app's internal
        // cache directory.
        final String PATH = Environment.getExternalStorageDirectory() + File.separator + GoomeoApp.getApplicationPackageName() + File.separator + "events" + File.separator + evt_id;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mCacheDir = new File(PATH);
        } else {
            mCacheDir = GoomeoApp.getContext().getCacheDir();
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        mScale = 1;
    }

    public ImageCache() {
        final String state = Environment.getExternalStorageState();
        // Same storage choice as the event constructor, but under a fixed "cache" folder.
        final String PATH = Environment.getExternalStorageDirectory() + File.separator + GoomeoApp.getApplicationPackageName() + File.separator + "cache";
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mCacheDir = new File(PATH);
        } else {
            mCacheDir = GoomeoApp.getContext().getCacheDir();
        }
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }
        mScale = 1;
    }

    /**
     * Returns 1 until decodeFile has hit an OutOfMemoryError, then 2, so callers can tell that
     * images now decode at half size.
     */
    public int getScale() {
        return mScale;
    }

    public Bitmap getImage(String url) {
        final String filename = String.valueOf(url.hashCode());
        File file = new File(mCacheDir, filename);

        // A missing file makes decodeFile return null, and that null is what triggers the download
        // below.
        Bitmap bitmap = decodeFile(file);
        if (null == bitmap) {
            // Any failure while opening the URL, copying to the file or decoding is printed, and
            // the method then returns null.
            try {
                final InputStream is = new URL(url).openStream();
                final OutputStream os = new FileOutputStream(file);

                Utils.CopyStream(is, os);
                is.close();
                os.flush();
                os.close();

                System.gc();
                bitmap = decodeFile(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    private Bitmap decodeFile(File file) {
        Bitmap bitmap = null;

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        ops.inTempStorage = new byte[16 * 1024];
        // RGB_565 uses two bytes per pixel instead of four, and inSampleSize 2 halves each
        // dimension, so a 1000x800 image retried at scale 2 decodes to 500x400.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;
        ops.inDither = false;
        ops.inInputShareable = true;
        ops.inSampleSize = mScale;

        try {
            FileInputStream stream = new FileInputStream(file);

            try {
                bitmap = BitmapFactory.decodeStream(stream, null, ops);
            } catch (OutOfMemoryError e) {
                GoomeoApp.logInformation("Pas assez de mémoire pour charger l'image, réduction de sa taille");
                ops.inSampleSize = 2;
                mScale = 2;
                // The failed decode has already consumed part of the stream, so the file is
                // reopened before retrying.
                stream.close();
                stream = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(stream, null, ops);
            } finally {
                stream.close();
            }
        } catch (FileNotFoundException e) {
            GoomeoApp.logInformation("L'image n'est pas en cache, récupération depuis le web");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    public boolean isInCache(String url) {
        final String filename = String.valueOf(url.hashCode());
        File file = new File(mCacheDir, filename);

        boolean exist = file.exists();
        return exist;
    }

}

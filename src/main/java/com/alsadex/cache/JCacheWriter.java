/*
 * Serializes a sequence of strings into <dir>/<name>Json, the file JCacheReader reads, with the
 * same choice between external storage and the app's cache directory. A caller constructs the
 * writer, calls open() to truncate any previous file, calls write() once per element and calls
 * close() to flush. write() does nothing unless open() fully succeeded.
 */
package com.alsadex.cache;

import android.os.Environment;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class JCacheWriter {

    private File mDir;
    private String mName;
    private boolean mOpen;
    private File mFile;
    private BufferedOutputStream mBufferedOutputStream;
    private FileOutputStream mFileOutputStream;
    private ObjectOutputStream mObjectOutputStream;

    public JCacheWriter(String event, String name) {
        final String state = Environment.getExternalStorageState();
        String PATH = Environment.getExternalStorageDirectory() + File.separator + GoomeoApp.getApplicationPackageName();

        // A null event writes to the shared "events" folder, matching JCacheReader's null-event
        // case.
        if (event != null)
            PATH += File.separator + "events" + File.separator + event;
        else
            PATH += File.separator + "events";

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            mDir = new File(PATH);
        } else {
            mDir = GoomeoApp.getContext().getCacheDir();
        }
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        mName = name;

        GoomeoApp.logInformation("Mise en cache du JSON : " + mName);

        mFile = new File(mDir, mName + "Json");
        mOpen = false;
    }

    public JCacheWriter(String name) {
        this(null, name);
    }

    public void open() {
        mOpen = false;
        try {
            // Append is false, so an existing cache file is replaced rather than extended.
            mFileOutputStream = new FileOutputStream(mFile, false);
        } catch (FileNotFoundException e1) {
            GoomeoApp.logException("Erreur lors de l'ouverture du fichier pour l'écriture du cache : " + mName, e1);
            return;
        }

        try {
            // The file output stream is open here; a failure while writing the header leaves the
            // writer closed.
            mBufferedOutputStream = new BufferedOutputStream(mFileOutputStream, 8192);
            // ObjectOutputStream writes its stream header into the buffer at construction.
            mObjectOutputStream = new ObjectOutputStream(mBufferedOutputStream);
        } catch (FileNotFoundException e) {
            GoomeoApp.logException("Erreur lors de l'ouverture du fichier pour l'écriture du cache : " + mName, e);
            return;
        } catch (IOException e) {
            GoomeoApp.logException("Erreur lors de l'ouverture du fichier pour l'écriture du cache : " + mName, e);
            return;
        }

        // Set only when opening succeeded, so isOpen() means the streams exist.
        mOpen = true;
    }

    public void close() {
        try {
            // Closing the object stream flushes buffered data to the file; the later closes act on
            // streams already closed through it.
            mObjectOutputStream.close();
            mObjectOutputStream = null;
            mBufferedOutputStream.close();
            mBufferedOutputStream = null;
            mFileOutputStream.close();
            mFileOutputStream = null;
        } catch (IOException e) {
            GoomeoApp.logException("Erreur lors de l'arrêt de l'écriture du cache : " + mName, e);
        } catch (NullPointerException e) {
            GoomeoApp.logException("Erreur (null) lors de l'arrêt de l'écriture du cache : " + mName, e);
        }
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void write(String element) {
        // Nothing is written when open() failed.
        if (!mOpen) {
            return;
        }
        try {
            // Writing null stores a null reference, which JCacheReader.read() reports by setting
            // end().
            mObjectOutputStream.writeObject(element);
            // reset() clears the stream's handle table, so the same String object written twice is
            // stored in full both times rather than as a back-reference, and the table does not
            // grow with every element.
            mObjectOutputStream.reset();
        } catch (IOException e) {
            GoomeoApp.logException("Erreur d'écriture lors de l'écriture du cache : " + mName, e);
        }
    }

    public String getName() {
        return mName;
    }

}

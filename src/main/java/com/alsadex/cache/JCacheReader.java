/*
 * Reads back the strings that JCacheWriter serialized into <dir>/<name>Json, using the same
 * directory rules so both sides find the same file. A caller constructs the reader, calls open()
 * to create the object stream, calls read() repeatedly and finishes with close(). Deserialization
 * is limited to String: any other class, and any proxy class, is rejected before it is loaded.
 */
package com.alsadex.cache;

import android.os.Environment;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;

public class JCacheReader {

    private File mDir;
    private String mName;
    private boolean mOpen;
    private boolean mEndOfFile;
    private File mFile;
    private FileInputStream mFileInputStream;
    private ObjectInputStream mObjectInputStream;

    public JCacheReader(String event, String name) {
        final String state = Environment.getExternalStorageState();
        String PATH = Environment.getExternalStorageDirectory() + File.separator + GoomeoApp.getApplicationPackageName();

        // A null event reads from the shared "events" folder instead of an event subfolder.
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
        mEndOfFile = false;

        GoomeoApp.logInformation("Récupération depuis le cache du JSON : " + mName);

        // The "Json" suffix matches JCacheWriter's, so the reader opens the file the writer
        // produced.
        mFile = new File(mDir, mName + "Json");
        mOpen = false;
    }

    public JCacheReader(String name) {
        this(null, name);
    }

    public boolean open() {
        boolean b = false;

        try {
            mFileInputStream = new FileInputStream(mFile);
            // Constructing ObjectInputStream reads the serialization header, so an empty or
            // truncated file fails here with an IOException and open() returns false.
            mObjectInputStream = new ObjectInputStream(mFileInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // Only java.lang.String may be resolved; a rejected class raises
                    // InvalidClassException, which read() handles like any other IOException by
                    // returning null.
                    if (!String.class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "Type non pris en charge dans le cache");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("Type non pris en charge dans le cache");
                }
            };
            b = true;
            mOpen = true;
        } catch (FileNotFoundException e) {
            GoomeoApp.logException("Erreur (fichier non trouvé) lors du chargement du JSON : " + mName, e);
        } catch (IOException e) {
            GoomeoApp.logException("Erreur de lecture lors du chargement du JSON : " + mName, e);
        }

        return b;
    }

    public String read() {
        String json = null;

        try {
            // Returns null on every failure, at end of file, and when a stored null is read; only
            // the stored-null case sets end(), so an EOFException leaves end() false.
            json = (String) mObjectInputStream.readObject();
            if (json == null) {
                mEndOfFile = true;
            }
        } catch (OptionalDataException e) {
            GoomeoApp.logException("Erreur de type lors de la lecture du cache : " + mName, e);
        } catch (ClassNotFoundException e) {
            GoomeoApp.logException("Erreur de cast lors de la lecture du cache : " + mName, e);
        } catch (EOFException e) {
            // se produit en fin de fichier (toutes les données ont été lues)
        } catch (IOException e) {
        } catch (NullPointerException e) {
            // Reached when open() was not called or failed, because mObjectInputStream is then
            // still null.
            GoomeoApp.logException("Erreur fichier non trouvé : " + mName, e);
        }

        return json;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public boolean end() {
        return mEndOfFile;
    }

    public void close() {
        try {
            // Closing the object stream also closes the file stream beneath it; if open() never
            // succeeded, the null stream raises the NullPointerException logged below.
            mObjectInputStream.close();
            mObjectInputStream = null;
            mFileInputStream.close();
            mFileInputStream = null;
        } catch (IOException e) {
            GoomeoApp.logException("Erreur lors de l'arrêt de la lecture du cache : " + mName, e);
        } catch (NullPointerException e) {
            GoomeoApp.logException("Erreur lors de l'arrêt de la lecture du cache", e);
        }
        mOpen = false;
        // File, directory and name are cleared, so this instance cannot be reopened and a new
        // reader is needed.
        mFile = null;
        mDir = null;
        mName = null;
        System.gc();
    }

}

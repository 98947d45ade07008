/*
 * Records microphone audio through MediaRecorder into <external
 * storage>/media/record/<fileName>.3gp. onRecord(true) creates and starts a recorder, and
 * onRecord(false) stops and releases it. closeRecorder() releases any recorder still held without
 * stopping it.
 */
package com.alsadex.library.audio;

import android.media.MediaRecorder;
import android.os.Environment;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {

    public static final String LOG_TAG = GoomeoApp.getApplicationName() + ".AudioRecorder";

    private MediaRecorder mRecorder = null;
    private String mFileName = null;

    /**
     * Constructeur
     */

    public AudioRecorder(String fileName) {
        // The directory and an empty file are created up front, so the path exists before
        // recording starts unless creation failed, which is only logged.
        mFileName = Environment.getExternalStorageDirectory().getAbsolutePath();
        mFileName += "/media/record/";

        File dir = new File(mFileName);
        if (!dir.exists())
            dir.mkdirs();

        mFileName += fileName + ".3gp";

        File file = new File(mFileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                GoomeoApp.logException(LOG_TAG, "Create file failed (" + mFileName + ")");
            }
        }
    }

    /**
     * Déclencheur de lancement ou d'arrêt de l'enregistrement ; false si l'enregistrement n'a pas
     * pu démarrer
     */

    public boolean onRecord(boolean start) {
        if (start) {
            // The start result is passed through; stopping always reports true.
            return startRecording();
        } else {
            stopRecording();
        }
        return true;
    }

    /**
     * Mise en route de l'enregistrement
     */

    private boolean startRecording() {
        mRecorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, then prepare() and start().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        // On failure false is returned; the recorder stays allocated until closeRecorder() releases
        // it.
        try {
            mRecorder.prepare();
            mRecorder.start();
            return true;
        } catch (IllegalStateException e) {
            GoomeoApp.logException(LOG_TAG, "start() failed", e);
        } catch (IOException e) {
            GoomeoApp.logException(LOG_TAG, "prepare() failed", e);
        }
        return false;
    }

    /**
     * Arret de l'enregistrement
     */

    private void stopRecording() {
        if (mRecorder != null) {
            try {
                // stop() finalizes the file before release() frees the recorder.
                mRecorder.stop();
                mRecorder.release();
                mRecorder = null;
            } catch (IllegalStateException e) {
                mRecorder = null;
            }
        }
    }

    /**
     * Chemin du fichier record
     */

    public String getFileName() {
        return mFileName;
    }

    /**
     * Fermeture forcée de l'enregistrement
     */

    public void closeRecorder() {
        // Does nothing when no recorder is held, so it can follow a normal stop as well as a
        // failed start.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }
}

/*
 * Plays an audio file, whose path is given at construction, through a MediaPlayer held by the
 * instance. onPlay(true) creates a player, prepares it synchronously and starts it. onPlay(false)
 * stops and releases it, and closePlayer releases it without stopping. Errors are logged rather
 * than thrown.
 */
package com.alsadex.library.audio;

import android.media.MediaPlayer;

import com.alsadex.library.goomeo.app.GoomeoApp;

import java.io.IOException;

/**
 * Lecture d'une note audio enregistrée par AudioRecorder.
 */
public class AudioPlayer {

	public static final String LOG_TAG = GoomeoApp.getApplicationName() + ".AudioPlayer";

	private MediaPlayer mPlayer = null;
	private String mFileName = null;

	public AudioPlayer(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Déclencheur de lancement ou d'arrêt de la lecture
	 */
	public void onPlay(boolean start) {
		if (start) {
			startPlaying();
		} else {
			stopPlaying();
		}
	}

	private void startPlaying() {
		// Each start replaces the player reference, so stop or close before starting again.
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(mFileName);
			// prepare() blocks the calling thread until the file is ready; an IOException here
			// means start() is never reached.
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			GoomeoApp.logException(LOG_TAG, "prepare() failed", e);
		} catch (IllegalStateException e) {
			GoomeoApp.logException(LOG_TAG, "start() failed", e);
		}
	}

	private void stopPlaying() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
				mPlayer.release();
			} catch (IllegalStateException e) {
				GoomeoApp.logException(LOG_TAG, "stop() failed", e);
			}
			// Cleared even when stop() threw, so later calls see no player.
			mPlayer = null;
		}
	}

	/**
	 * Durée du fichier en millisecondes
	 */
	public int getDuration() {
		// Only valid while a player exists, that is after onPlay(true) and before stopping or
		// closing.
		return mPlayer.getDuration();
	}

	/**
	 * Fermeture forcée du lecteur
	 */
	public void closePlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}

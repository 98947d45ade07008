/*
 * Builds an AlertDialog for recording a short voice note and playing it back, with a Rec button, a
 * Play button, a progress bar and a chronometer. mStartRecording and mStartPlaying hold what the
 * next press of each button does, and every stop path flips them back so the next press starts
 * again. Recording goes through AudioRecorder, and its file path becomes mSource, which Play hands
 * to AudioPlayer. The chronometer tick updates the clock text and progress bar, ends a recording
 * after mLimitSong seconds and ends playback once its duration has elapsed.
 */
package com.alsadex.library.audio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alsadex.orthotec.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioDialog {

    private Context mContext;
    private AlertDialog.Builder mBuilder;
    private String mDialogTitle;
    private int mDialogIcon;
    private String mFilename;
    /**
     * Path of the audio to play, set by the five-argument constructor or by each successful Rec
     * press; while it is null, the Play button only shows its label.
     */
    private String mSource;
    private AudioPlayer player;
    private AudioRecorder recorder;
    private Button mButtonRec;
    private Button mButtonPlay;
    private ProgressBar mProgressBar;
    private Chronometer mChrono;
    private boolean mStartRecording = true;
    private boolean mStartPlaying = true;
    /**
     * Recording limit in seconds, also used as the progress bar maximum while recording.
     */
    private int mLimitSong = 15;

    /**
     * Listener du bouton pressé pour la lecture
     */

    public View.OnClickListener mPlayClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSource == null) {
                mButtonPlay.setText(mContext.getString(R.string.play));
            } else {
                // Resetting the base makes the chronometer and the tick checks count from this
                // press.
                mChrono.setBase(SystemClock.elapsedRealtime());
                if (player == null) {
                    player = new AudioPlayer(mSource);
                }

                player.onPlay(mStartPlaying);
                if (mStartPlaying) {
                    mButtonPlay.setText(mContext.getString(R.string.stop));
                    // The bar counts whole seconds, so the duration is divided by 1000; the tick
                    // listener compares elapsed milliseconds against the same getDuration() value.
                    mProgressBar.setMax(player.getDuration() / 1000);
                    mChrono.start();
                } else {
                    mButtonPlay.setText(mContext.getString(R.string.play));
                    mChrono.stop();
                    mChrono.setText("00:00");
                    mProgressBar.setProgress(0);
                    // The player is released and dropped, so the next Play press builds a fresh
                    // AudioPlayer from mSource.
                    player.closePlayer();
                    player = null;
                }
                mStartPlaying = !mStartPlaying;
            }
        }
    };

    /**
     * Listener du bouton pressé pour l'enregistrement
     */

    public View.OnClickListener mRecClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (recorder == null) {
                recorder = new AudioRecorder(mFilename);
            }
            mChrono.setBase(SystemClock.elapsedRealtime());
            // onRecord(false) always returns true, so this early return can only follow a failed
            // start.
            if (!recorder.onRecord(mStartRecording)) {
                // The microphone did not start: nothing is recorded and the button stays on "Rec".
                recorder.closeRecorder();
                recorder = null;
                return;
            }
            // Taken on every successful press, so Play uses the file just recorded.
            mSource = recorder.getFileName();
            if (mStartRecording) {
                mButtonRec.setText(mContext.getString(R.string.stop));
                mProgressBar.setMax(mLimitSong);
                mChrono.start();
            } else {
                mButtonRec.setText(mContext.getString(R.string.rec));
                mChrono.stop();
                mChrono.setText("00:00");
                mProgressBar.setProgress(0);
                recorder.closeRecorder();
                recorder = null;
            }
            mStartRecording = !mStartRecording;
        }
    };

    private long elapsedTime = 0;
    private String currentTime = "";

    /**
     * Listener pour le chrono
     */

    public Chronometer.OnChronometerTickListener mChronoListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            // Minutes and seconds come from the time since the chronometer base: at 75 s elapsed
            // this gives 1 and 15, shown as "01:15", and the bar shows 15 because seconds wrap
            // every minute.
            Long minutes = ((SystemClock.elapsedRealtime() - mChrono.getBase()) / 1000) / 60;
            Long seconds = ((SystemClock.elapsedRealtime() - mChrono.getBase()) / 1000) % 60;
            SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
            // Only the minute and second fields of a current Date are set, since the "mm:ss"
            // pattern reads nothing else.
            Date resultdate = new Date();
            resultdate.setMinutes(minutes.intValue());
            resultdate.setSeconds(seconds.intValue());
            currentTime = sdf.format(resultdate);
            chronometer.setText(currentTime);
            elapsedTime = SystemClock.elapsedRealtime();

            mProgressBar.setProgress(seconds.intValue());

            // The Long is unboxed to compare with the int limit; with mLimitSong at 15, a
            // recording stops on the first tick that shows 00:15.
            if ((recorder != null) && (seconds == mLimitSong)) {
                mStartRecording = !mStartRecording;
                mChrono.stop();
                mChrono.setText("00:00");
                mProgressBar.setProgress(0);
                // closeRecorder releases the MediaRecorder without calling stop().
                recorder.closeRecorder();
                recorder = null;
                mButtonRec.setText(mContext.getString(R.string.rec));
            }

            // Stops playback on the first tick at or after the file length in milliseconds.
            if ((player != null) && ((SystemClock.elapsedRealtime() - mChrono.getBase()) >= player.getDuration())) {
                mStartPlaying = !mStartPlaying;
                mChrono.stop();
                mChrono.setText("00:00");
                mProgressBar.setProgress(0);
                player.closePlayer();
                player = null;
                mButtonPlay.setText(mContext.getString(R.string.play));
            }
        }
    };

    /**
     * Starts with no source, so Play stays inactive until something is recorded under
     * fileNameEdit.
     */
    public AudioDialog(Context c, String title, int icon, String fileNameEdit) {
        this.mContext = c;
        this.mDialogTitle = title;
        this.mDialogIcon = icon;
        this.mFilename = fileNameEdit;
        this.mBuilder = new AlertDialog.Builder(mContext);
        this.initDialog();
    }

    public AudioDialog(Context c, String title, int icon, String fileName, String filenameRec) {
        this.mContext = c;
        this.mDialogTitle = title;
        this.mDialogIcon = icon;
        this.mFilename = fileName;
        this.mBuilder = new AlertDialog.Builder(mContext);
        // An existing recording can be played before anything new is recorded.
        this.mSource = filenameRec;
        this.initDialog();
    }

    private void initDialog() {
        LinearLayout ll = this.initLayout();
        // Not cancelable, so the dialog closes only through its buttons unless setCancelable(true)
        // is called.
        mBuilder.setCancelable(false);
        mBuilder.setView(ll);
        mBuilder.setTitle(mDialogTitle);
        mBuilder.setIcon(mDialogIcon);
        // Placeholder OK and Cancel buttons; setPositiveButton and setNegativeButton replace them,
        // and must run before show() to take effect.
        mBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        mBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
    }

    private LinearLayout initLayout() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_audio_note, null);
        mButtonRec = (Button) layout.findViewById(R.id.rec);
        mButtonPlay = (Button) layout.findViewById(R.id.play_pause);
        mProgressBar = (ProgressBar) layout.findViewById(R.id.progress);
        mChrono = (Chronometer) layout.findViewById(R.id.timer);

        mButtonRec.setOnClickListener(mRecClick);
        mButtonPlay.setOnClickListener(mPlayClick);
        mChrono.setOnChronometerTickListener(mChronoListener);

        mProgressBar.setMax(mLimitSong);

        return layout;
    }

    public void show() {
        // Each call creates a new AlertDialog from the builder and shows it.
        mBuilder.show();
    }

    public void setPositiveButton(String textButton, DialogInterface.OnClickListener listener) {
        mBuilder.setPositiveButton(textButton, listener);
    }

    public void setNegativeButton(String textButton, DialogInterface.OnClickListener listener) {
        mBuilder.setNegativeButton(textButton, listener);
    }

    public String getFile() {
        return mSource;
    }

    public AlertDialog.Builder getBuilder() {
        return mBuilder;
    }

    public void setCancelable(boolean arg0) {
        mBuilder.setCancelable(arg0);
    }

    /**
     * Runs the same stop steps as the tick listener for whichever of recording and playback is
     * active, leaving both buttons ready to start again.
     */
    public void stopAll() {
        if (recorder != null) {
            mStartRecording = !mStartRecording;
            mChrono.stop();
            mChrono.setText("00:00");
            mProgressBar.setProgress(0);
            recorder.closeRecorder();
            recorder = null;
            mButtonRec.setText(mContext.getString(R.string.rec));
        }

        if (player != null) {
            mStartPlaying = !mStartPlaying;
            mChrono.stop();
            mChrono.setText("00:00");
            mProgressBar.setProgress(0);
            player.closePlayer();
            player = null;
            mButtonPlay.setText(mContext.getString(R.string.play));
        }
    }
}

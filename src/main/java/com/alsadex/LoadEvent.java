/*
 * Runs the start-up sequence for one event on a fullscreen splash screen. LoadStandAlone fetches
 * the event record into ModuleContainer, and then a disclaimer dialog, the partner splash
 * (SplashPartners, kept on screen by PartnersTimerTask) or nothing comes before LoadEventTask.
 * LoadEventTask downloads the event content, menu and module design and opens MenuEvent. Task
 * results arrive on the main thread, and timer callbacks are posted through the shared handler, so
 * UI work and task starts stay on that thread. Every path ends by starting the single
 * mWelcomeThread instance, and a failure in either loading task shows alertNetwork, whose retry
 * restarts the activity with the same intent.
 */
package com.alsadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.cache.ImageCache;
import com.alsadex.json.JCacheEngine;
import com.alsadex.json.JRequester;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.validator.editText.UrlValidator;
import com.alsadex.models.Event;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.Installation;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoadEvent extends Activity {

    private ImageView mScreen;
    private Bitmap mSplashEvent;
    /**
     * Last partner splash downloaded by SplashPartners; kept so that LoadEventTask and onDestroy
     * can detach it from mScreen and drop the reference.
     */
    private Bitmap mImgSplash;
    /**
     * Only the instance held here is cancelled by the back key and onDestroy; the SplashPartners
     * started from LoadStandAlone or the disclaimer are new objects that are not stored in this
     * field.
     */
    private SplashPartners mTaskSP;
    private LoadStandAlone mTaskStandAlone;
    /**
     * The one LoadEventTask for this activity. An AsyncTask can be executed only once, and a
     * second execute throws IllegalStateException, so the splash, disclaimer and timer paths must
     * together lead to exactly one call.
     */
    private LoadEventTask mWelcomeThread;
    private String mEvtId;
    
    /**
     * Created while the activity is built on the main thread, so runnables posted to it from Timer
     * threads run on the main thread, where views and AsyncTask.execute may be used.
     */
    private Handler handler = new Handler();

    /**
     * Shows the splash window and starts loading the stand-alone event
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_begin);
        mScreen = (ImageView) findViewById(R.id.SplashScreenImageView);

        // Evénement choisi dans ListEvents : c'est lui qui est chargé
        HashMap<?, ?> infosEvent = (HashMap<?, ?>) getIntent().getSerializableExtra("infosEvent");
        // The extra is present only when the activity is started from an event list; Main starts
        // it without extras, and then the event id already held in GoomeoApp is used.
        if (infosEvent != null) {
            // The extra maps "event" to an Event, and its id selects the event that later
            // requests, cache paths and preference keys refer to.
            GoomeoApp.setEventId(((Event) infosEvent.get("event")).getEvt_id());
        }

        //Thread splash
        mTaskSP = new SplashPartners();
        //Thread event
        mWelcomeThread = new LoadEventTask();
        //Thread gérant le stand-alone
        mTaskStandAlone = new LoadStandAlone();
        if(mTaskStandAlone != null) {
        	// Only this task starts here; the splash and content tasks are executed later, from
        	// its onPostExecute or from the disclaimer.
        	mTaskStandAlone.execute();
        } else {
        	finish();
        }
    }

    /**
     * This sends a toaster showing the loadingError
     */
    public void errorMessage() {
        // Shows a short load-error toast and then closes the activity.
        Toast errorMsg = Toast.makeText(this, getString(R.string.loadError), Toast.LENGTH_SHORT);
        errorMsg.show();
        finish();
    }

    /**
     * Cancels the running tasks and closes the activity when the back button is pressed
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled; auto-repeats fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            // Cancelled tasks get onCancelled instead of onPostExecute, so neither can open
            // MenuEvent or a dialog after this. LoadStandAlone is not cancelled here; it is
            // cancelled in onDestroy.
            if (mTaskSP != null) {
                mTaskSP.cancel(true);
                mTaskSP = null;
            }
            if (mWelcomeThread != null) {
                mWelcomeThread.cancel(true);
                mWelcomeThread = null;
            }
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Libère mémoire et thread
     */
    @Override
    public void onDestroy() {
    	Log.v("DESTROY",this.toString());
        super.onDestroy();
        // Each bitmap is detached from the view before its reference is dropped so it can be
        // collected; the gc calls only request a collection.
        if (mSplashEvent != null) {
            mScreen.setImageBitmap(null);
            mSplashEvent = null;
            System.gc();
            System.runFinalization();
        }
        if (mImgSplash != null) {
            mScreen.setImageBitmap(null);
            mImgSplash = null;
            System.gc();
            System.runFinalization();
        }
        // Nulling each field after cancelling drops the task, which, as an inner class, holds a
        // reference to this activity.
        if (mWelcomeThread != null && !mWelcomeThread.isCancelled()) {
            mWelcomeThread.cancel(true);
            mWelcomeThread = null;
        }
        if (mTaskSP != null && !mTaskSP.isCancelled()) {
            mTaskSP.cancel(true);
            mTaskSP = null;
        }
        
        if (mTaskStandAlone != null && !mTaskStandAlone.isCancelled()) {
            mTaskStandAlone.cancel(true);
            mTaskStandAlone = null;
        }

        // Walks the layout from RootView so that drawables stop referring to the destroyed views.
        unbindDrawables(findViewById(R.id.RootView));
        System.gc();
    }

    /**
     * Works depth-first: children are visited before removeAllViews runs on their parent, because
     * removing them first would leave them unreached. Clearing each background callback stops the
     * drawable from holding its view.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Relaunch this activity
     */
    public void reload() {
        // Reuses the launching intent, so the infosEvent extra, and with it the chosen event,
        // survives the restart.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    /**
     * Show a network error message
     */
    public void alertNetwork() {
    	// The dialog cannot be cancelled, so the user must pick retry, which restarts through
    	// reload, or close, which finishes. A StackOverflowError while building or showing it also
    	// finishes the activity.
    	try {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.InternetError)).setCancelable(false)
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            reload();
                        }
                    }).setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
                        
            alert.show();
            // The main thread's own message loop delivers the dialog's button clicks.
            
        } catch (StackOverflowError e) {
        	finish();
        }
    }
    
    /**
     * Asks once per event. Confirming records the disclaimer flag and then continues with the
     * splash or loading step, just as LoadStandAlone would; denying closes the activity.
     */
    private void showDisclaimer(String dsc, String dst) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(dst);
    	builder.setMessage(dsc).setCancelable(false)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //mettre a jour le fichier de preference pour pas revenir
                    	 SharedPreferences prefs = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
                         SharedPreferences.Editor edit = prefs.edit();
                         // The key is built from the current event id, e.g. event 42 gives
                         // disclaimer_42, which is the key LoadStandAlone reads to skip this
                         // dialog.
                         edit.putBoolean("disclaimer_"+GoomeoApp.getEventId(), true);
                         // commit writes synchronously, so the flag is stored before loading
                         // continues.
                         edit.commit();
                         
                    	
                    	// A non-empty partner splash name shows the splash first; a null or empty
                    	// one starts content loading directly.
                    	String sp = ModuleContainer.getEvt().getSplashPart();
                        if (sp != null && sp.length() > 0) {
                        	//Windows splash
                            new SplashPartners().execute(sp);
                        } else {
                        	if (mWelcomeThread != null) {
                            	//Windows loading event
                                mWelcomeThread.execute();
                            }
                        }
                    }
                }).setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
    	AlertDialog alert = builder.create();
        alert.show();
    
    }
    
    
    /**
     * Task of downloading event content and modules content
     */
    public class LoadEventTask extends AsyncTask<Object, Object, Boolean> {

        /**
         * Charge le contenu de l'événement, puis le menu et le design des modules
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            // The shared database is held only around getEventContent and is closed before the
            // menu step, whether or not the request succeeded.
            SQLiteDatabase db = DatabaseManager.getDB(LoadEvent.this);
            
            boolean retour = JRequester.getEventContent(db);
            
            DatabaseManager.closeDb();
            try {
                // A cancelled task skips the menu step, and because it was cancelled,
                // onPostExecute does not receive its result.
                if (!isCancelled()) {
                    com.alsadex.models.Menu menu = JCacheEngine.getMenuEvent();
                    // A missing menu counts as failure even when the content request succeeded,
                    // and so does any NullPointerException from the cache reads: content true with
                    // no menu returns false and shows the network alert.
                    if( menu != null) {
                    	ModuleContainer.setMenu(menu);
                    	ModuleContainer.setModDesign(JCacheEngine.getModuleDesign());
                    } else {
                    	retour = false;
                    }
                } 
            } catch (NullPointerException e) {
                retour = false;
            }
            return retour;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The splash is released here because either MenuEvent or the alert replaces this
            // screen.
            if (mSplashEvent != null) {
                mScreen.setImageBitmap(null);
                mSplashEvent = null;
                System.gc();
                System.runFinalization();
            }
            if (mImgSplash != null) {
                mScreen.setImageBitmap(null);
                mImgSplash = null;
                System.gc();
                System.runFinalization();
            }
            GoomeoApp.logHeap(this.getClass());

            if (!isCancelled()) {
                // On success, MenuEvent opens marked firstscreen and this activity finishes, so
                // back does not return to the splash; on failure the retry dialog is shown.
                if (result){
                    Intent menuEvent = new Intent(LoadEvent.this, MenuEvent.class);
                    menuEvent.putExtra("firstscreen", true);
                    startActivity(menuEvent);
                    finish();
                } else {
                    alertNetwork();
                }
            }
        }
    }  
    
    public class LoadStandAlone extends AsyncTask<Object, Object, Boolean> {
    	
        @Override
        protected Boolean doInBackground(Object... params) {
        	//reinitialisation de l'id de la session des stats-users
    		Installation.reinitSId();
    		
            // The terminal id is computed only when GoomeoApp has none yet, from the window
            // manager and the current event id.
            if (GoomeoApp.getTerminalID() == null) {
                String id = Installation.id(LoadEvent.this, LoadEvent.this.getWindowManager(),GoomeoApp.getEventId());
                GoomeoApp.setTerminalID(id);
                GoomeoApp.logInformation("L'ID du téléphone a bien été récupérée (ID : "+GoomeoApp.getTerminalID()+" )");
            }
        	// The request's result is returned, but onPostExecute checks only
        	// ModuleContainer.getEvt(), so a cached event lets loading continue even when this
        	// request reports failure.
        	boolean response = JRequester.getEventSA();
        
        	try{
        		// A NullPointerException while reading the cached event makes the result false and
        		// leaves the previous ModuleContainer event in place.
        		ModuleContainer.setEvt(JCacheEngine.getEvent());	
        	}catch(NullPointerException ex){
        		response = false;
        	}
            
        	return response;
        }

        @Override
        protected void onPostExecute(Boolean result) {
        	// With no event in ModuleContainer there is nothing to load, so the network alert is
        	// shown.
        	if(ModuleContainer.getEvt() != null){
        		String dst = ModuleContainer.getEvt().getDisclaimerTitle();
        		String dsc = ModuleContainer.getEvt().getDisclaimerContent();
        		
        		SharedPreferences prefs = getSharedPreferences(GoomeoApp.getPreferencesFilename(), 0);
                boolean disclaimer = prefs.getBoolean("disclaimer_"+GoomeoApp.getEventId(), false);
        		    
        		// The disclaimer appears only when both title and content exist and this event's
        		// flag is unset; once it is accepted, later launches go straight to the splash or
        		// loading step.
        		if (dst != null && dsc != null && !disclaimer ) {
        			showDisclaimer(dsc,dst);
        		}else{
        			String sp = ModuleContainer.getEvt().getSplashPart();
                    if (sp != null && sp.length() > 0) {
                    	//Windows splash
                        new SplashPartners().execute(sp);
                    } else {
                    	if (mWelcomeThread != null && !isCancelled()) {
                        	//Windows loading event
                            mWelcomeThread.execute();
                        }
                    }
        		}
        	} else {
        		//print the error
        		GoomeoApp.logException("Erreur réseau");
        		alertNetwork();
        	}
            GoomeoApp.logHeap(LoadEvent.this.getClass());
        }
           
    }  

    /**
     * Timer qui va executer un thread pour afficher les splashs sans que ça interrompe le reste ...
     * 
     * @see PartnersTimerTask
     *
     */  
    public class MyTimerTask extends TimerTask{  
        /**
         * Runs on the main thread through the handler, and starts a fresh SplashPartners for the
         * current event's splash name. It stores the task in mTaskSP so that the back key and
         * onDestroy can cancel it.
         */
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
            	String sp = ModuleContainer.getEvt().getSplashPart();
                mTaskSP = new SplashPartners();
                mTaskSP.execute(sp);
            }
        };  
      
        @Override  
        public void run() {  
            // TimerTask.run executes on the Timer's own thread, so the work is posted to the
            // main-thread handler instead of being done here.
            handler.post(runnable);  
        }  
    }  
      
    /**
     * TimerTask gérant le timer pendant l'affichage du splash
     */
    public class PartnersTimerTask extends TimerTask {
           
        private Runnable runnable = new Runnable() {
            public void run() {
                // Removes the splash link when the display time ends, so a tap during loading no
                // longer opens it.
                mScreen.setOnClickListener(null);
                System.out.println("Temps d'attente fini");
                // Hands over to content loading; if the back key has already cleared
                // mWelcomeThread, the activity closes instead.
                if (mWelcomeThread != null) {
                    mWelcomeThread.execute();
                } else {
                    finish();
                }
            }
        };
           
        public void run() {  
            handler.post(runnable);  
        }  
    }  
    
    
    /**
     * Tâche réalisant la capture du splashscreen et son affichage
     */
    public class SplashPartners extends AsyncTask<Object, Object, Bitmap> {

        @Override
        protected Bitmap doInBackground(Object... serchables) {
            // Reset before each download, so a failed fetch returns null rather than an older
            // bitmap.
            mImgSplash = null;
            // Expects exactly one argument, the splash file name; any other count returns null,
            // and loading then continues without a splash.
            if (serchables.length == 1) {
                    
                String nameSplashPart = (String)serchables[0];
                try {
                    String evt_id = String.valueOf(GoomeoApp.getEventId());
                    ImageCache imgCache = new ImageCache(evt_id);
                    // E.g. event 42 with the name partners.png gives /data/42/design/partners.png,
                    // which is appended to the current host and fetched through the ImageCache for
                    // that event id.
                    String path = "/data/"+evt_id+"/design/"+nameSplashPart;
                    String url = GoomeoApp.getCurrentHost() + path;
                    mImgSplash = imgCache.getImage(url);
                } catch (NullPointerException ex) {
                    System.err.println("Pas de splash");
                }
            }
            return mImgSplash;
        }
        
        
        @Override
        protected void onPostExecute(Bitmap result) {
            // When there is no splash bitmap, no timer is scheduled and LoadEventTask is started
            // directly.
            if (result != null) {
                // The shown splash can be tapped to follow SPLASH_LINK, and it stays up for
                // GoomeoApp.getSplashDuration() milliseconds before PartnersTimerTask starts
                // loading.
                mScreen.setImageBitmap(result);
                mScreen.setOnClickListener(SplashClickListener);
                if (mSplashEvent != null) {
                    mSplashEvent = null;
                    System.gc();
                    System.runFinalization();
                }

                Timer t=new Timer();  
                //Windows loading event
                
                t.schedule(new PartnersTimerTask(),GoomeoApp.getSplashDuration());
                   
            } else if (mWelcomeThread != null) {
                //Windows loading event
                mWelcomeThread.execute();
            }
        }
    }
    
    private View.OnClickListener SplashClickListener =new View.OnClickListener() {
        
        public void onClick(View v) {
            // An empty link disables the tap; a non-empty one opens only if UrlValidator accepts
            // it, and otherwise the tap does nothing.
            if(GoomeoApp.SPLASH_LINK.length() > 0) {
                UrlValidator validator = new UrlValidator();
                if(validator.isValid(GoomeoApp.SPLASH_LINK)) {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(GoomeoApp.SPLASH_LINK));
                    startActivity(i);
                }
            }
            
        }
    };
  
}

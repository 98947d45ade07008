/*
 * Shows the current event's partner splash full screen for GoomeoApp.getSplashDuration()
 * milliseconds and then closes, returning to whatever started it. SplashTask downloads the image
 * off the main thread from the event's design folder on the current host. If an exception occurs
 * or no image comes back, the activity finishes at once. While the image is shown, a tap opens
 * SPLASH_LINK when it is a valid URL, and MyTimerTask posts finish through the handler so that it
 * runs on the main thread.
 */
package com.alsadex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.validator.editText.UrlValidator;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.util.Timer;
import java.util.TimerTask;

public class PartnersLoading extends Activity {

    /**
     * Bound to the main thread when the activity is built, so finish from the Timer thread runs
     * there.
     */
    private Handler handler = new Handler();
    private ImageView mScreen;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash_begin);
        mScreen = (ImageView) findViewById(R.id.SplashScreenImageView);
        new SplashTask().execute();
    }
    
    public class MyTimerTask extends TimerTask {
        
        private Runnable runnable = new Runnable() {
            public void run() {
                finish();
            }
        };
        
        public void run() {  
            handler.post(runnable);  
        }  
    }  
    
    private class SplashTask extends AsyncTask<Object, Object, Bitmap> {
        
        @Override
        protected Bitmap doInBackground(Object... arg0) {
            Bitmap mImgSplash=null;
                
            try {
                String evt_id = String.valueOf(GoomeoApp.getEventId());
                // The splash name comes from the event in ModuleContainer: event 42 with
                // partners.png fetches the host followed by /data/42/design/partners.png through
                // that event's cache.
                String nameSplashPart = ModuleContainer.getEvt().getSplashPart();
                ImageCache imgCache = new ImageCache(evt_id);
                String path = "/data/"+evt_id+"/design/"+nameSplashPart;
                String url = GoomeoApp.getCurrentHost() + path;
                mImgSplash = imgCache.getImage(url);
            } catch (Exception e) {
                System.err.println("Pas de splash");
            }
            return mImgSplash;
        }
        
        
        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                mScreen.setImageBitmap(result);
                mScreen.setOnClickListener(SplashClickListener);
                Timer t=new Timer();  
                // The delay is in milliseconds, and the splash is dismissed whether or not the
                // user taps it.
                t.schedule(new MyTimerTask(),GoomeoApp.getSplashDuration());
                
            } else {
                finish();
            }
        }
    }
    
    private View.OnClickListener SplashClickListener =new View.OnClickListener() {
        
        public void onClick(View v) {
            // An empty link or one that UrlValidator rejects makes the tap do nothing.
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

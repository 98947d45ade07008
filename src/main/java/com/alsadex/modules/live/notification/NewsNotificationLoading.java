/*
 * Shown when a news notification is tapped. It displays a full-screen splash and reloads the
 * event, menu and module design from JCacheEngine into ModuleContainer on a background thread.
 * Only after that does it open LiveTabHost, flagged as coming from a notification, and finish
 * itself, so ModuleContainer is filled before the tab host starts.
 */
package com.alsadex.modules.live.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alsadex.json.JCacheEngine;
import com.alsadex.models.Menu;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.live.LiveTabHost;
import com.alsadex.orthotec.R;

public class NewsNotificationLoading extends Activity{
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, and Android throws if it is
        // called later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash_begin); // display the splash
        new LoadStandAlone().execute();
	}
	
	public class LoadStandAlone extends AsyncTask<Object, Object, Boolean> {

	    @Override
	    protected Boolean doInBackground(Object... params) {

        	ModuleContainer.setEvt(JCacheEngine.getEvent());
            ModuleContainer.setMenu(JCacheEngine.getMenuEvent());
            ModuleContainer.setModDesign(JCacheEngine.getModuleDesign());
	        
	        
	        return true;
	    }

	    @Override
	    protected void onPostExecute(Boolean result) { // loaded
	    	Menu menu = ModuleContainer.getMenu();
	    	Intent news = new Intent(NewsNotificationLoading.this, LiveTabHost.class);
	    	// The title is the one the menu reports for module 4, and notif=true marks the launch
	    	// as coming from this notification path.
	    	news.putExtra("title",menu.getTitleModule(4));
	    	news.putExtra("notif", true);
			NewsNotificationLoading.this.startActivity(news);
			NewsNotificationLoading.this.finish(); // finish the current activity
	    }
	}
}

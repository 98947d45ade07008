/*
 * Shows a web page inside the app, taking its URL from the module cache, and wraps it in a
 * slide-menu screen with a styled action bar and an "open in browser" entry. onCreate builds
 * everything in one pass and calls setModuleDesign to colour the bar. The two inner clients share
 * the activity's progress fields and keep link navigation inside the embedded view. A
 * NullPointerException during setup closes the screen, and also flags the app to close when the
 * shared menu or design is missing.
 */
package com.alsadex.modules.weblink;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.BrowserAction;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

public class WebLinkActivity extends ModuleActivity {
	
	/**
	 * Used for the cache lookup of the URL, as the module id given to the base class, and for the
	 * update check.
	 */
	private static final int MOD_ID = 10;
	
	private SlideMenu menuSlide;
	private MenuSlideAction slideBtn;
	private WebView mWebView;
	private ProgressBar loading;
	private LinearLayout progressLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before any content view exists, so this comes
        // before the slide menu builds its layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        try {
    		Tools.logHeap(this.getClass());
    		// The boolean result of the stat save only chooses between the success log and the
    		// error log; the screen opens either way.
    		if (StatEngine.save("MWLNK","null"))
    			GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (Visite module : Weblink)");
    		else
    			GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (Visite module : Weblink)");
	        // Every later findViewById runs on the view returned by getView, not on the activity.
	        menuSlide = new SlideMenu(this, R.layout.module_weblink);
	        View app = menuSlide.getView();
	        
	        String title = getIntent().getExtras().getString("title");
	        com.alsadex.models.Module md = ModuleContainer.getModDesign();
	        // database is inherited from ModuleActivity; the cached value for this module is
	        // expected to be the URL string.
	        String url = (String) JCacheEngine.getModule(MOD_ID, database); 
	        LinearLayout screenBackground = (LinearLayout) app.findViewById(R.id.screen_background);
	        
	        ActionBar bar = (ActionBar) app.findViewById(R.id.actionbar);
	        bar.setTitle(title);
	        // Calls the override below, so a missing design ends the activity there too.
	        this.setModuleDesign(bar, screenBackground, md);
	        bar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
	        this.setHomeButtonStyle(bar, md);
	        
	        slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, md, menuSlide.getScrollView(), menuSlide.getMenu());
	        // addAction returns the button's position in the bar, which initSlide needs to tie
	        // that button to the menu.
	        int menuSlideIndex = bar.addAction(slideBtn);
	        menuSlide.initSlide(bar, menuSlideIndex);
	        
			/* AJOUT DES ELEMENTS DU MENU DE DROITE */
	        menuSlide.addSeparator(getString(R.string.actions));
	        // The browser entry opens the same URL that the embedded view loads.
	        BrowserAction elementBrowser = new BrowserAction(menuSlide, slideBtn, url, this);
	        menuSlide.addElement(Integer.valueOf(R.drawable.ic_menu_slide_link), getString(R.string.on_browser), elementBrowser);
			// Must run after every addSeparator/addElement call so the listed entries are built
			// into the menu.
			menuSlide.initMenu();
			
			this.setAdvertLayout(screenBackground);
			this.setModuleId(MOD_ID);
			
			// Webview
	        loading = (ProgressBar)app.findViewById(R.id.loading);
	        // WebChromeClient reports progress from 0 to 100, so this max makes the bar track it
	        // directly.
	        loading.setMax(100);
	        progressLine = (LinearLayout)app.findViewById(R.id.progressLine);
	        
			mWebView = (WebView) app.findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.loadUrl(url);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
			mWebView.getSettings().setSupportZoom(true);
			mWebView.setWebChromeClient(new HelloChromeViewClient());
			mWebView.setWebViewClient(new HelloWebViewClient());
			
			// stopMaj and checkMaj are inherited; the update check runs only when updates are not
			// disabled.
			if (!this.stopMaj) {
				checkMaj = new CheckMajModuleTask();
				checkMaj.execute(MOD_ID, this);
			}
			
		} catch(NullPointerException npEx) {
        	// Missing shared menu or design data marks the whole app for closing and restart; in
        	// every case this screen finishes.
        	if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
        		GoomeoApp.setCloseApplication(true);
        		GoomeoApp.RESTART_BUG = true;
        	}
			this.finish();
		}
    }
    
    @Override
    public void setModuleDesign(ActionBar ab, LinearLayout screenBackground, com.alsadex.models.Module md) {
    	try {
			if (md.hasHeadGradient()) {
				GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, md.getHeadGradient());
				ab.setBackgroundDrawable(gd);
			} else {
				ab.setBackgroundColor(Color.parseColor("#" + md.getHeadBgColor()));
			}
			ab.setTextColor(Color.parseColor("#" + md.getHeadTxtColor()));
    	} catch(NullPointerException npEx) {
        	if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
        		GoomeoApp.setCloseApplication(true);
        		GoomeoApp.RESTART_BUG = true;
        	}
			this.finish();
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back walks the web history while it has entries; once it is empty, the default handling
	    // applies.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
	        mWebView.goBack();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
    }
    
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
    
	private class HelloChromeViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged (WebView view, int newProgress) {
            progressLine.setVisibility(LinearLayout.VISIBLE);
            loading.setProgress(newProgress);
            if(newProgress == 100){
                loading.setProgress(0);
                progressLine.setVisibility(LinearLayout.GONE);
            }

        }
    }
}

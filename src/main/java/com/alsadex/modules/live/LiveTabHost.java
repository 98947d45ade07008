/*
 * Builds the tab bar of the live module from the cached module settings. It reads the title from
 * the launching intent and loads the Live module from JCacheEngine. It always adds a News tab,
 * adds Wall and Twitter tabs when the module enables them, and adds a sessions tab when the
 * preference "confi_" plus the event id is true. After commit() it starts the inherited
 * module-update check unless stopMaj is set. The context and title are static, so each new
 * instance overwrites them for every class that reads them.
 */
package com.alsadex.modules.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.alsadex.json.JCacheEngine;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ScrollableTabActivity;
import com.alsadex.library.goomeo.app.Tools;
import com.alsadex.models.live.Live;
import com.alsadex.modules.live.interactive.conference.ConferenceListActivity;
import com.alsadex.modules.live.news.NewsActivity;
import com.alsadex.modules.live.twitter.TimelineActivity;
import com.alsadex.modules.live.wall.WallActivity;
import com.alsadex.orthotec.R;

/**
 * Classe représentant une activité qui permet d'afficher les
 * différentes tabs du module "Live".
 * 
 */

public class LiveTabHost extends ScrollableTabActivity {

    /**
     * Overwritten in every onCreate; holds the most recently created instance.
     */
    public static Context context;
    /**
     * Used both for the cache lookup and for the update check, so the two always refer to the same
     * module.
     */
    private static final int MODULE_ID = 4;
    public static String title;

    /** Création de l'activité */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setDelegate(new SliderBarActivityDelegateImpl());
        setDefaultShade(0, 1);

        try {

            // If the intent has no extras or the module is not cached, the NullPointerException
            // caught below ends the activity with finish().
            Bundle extras = getIntent().getExtras();
            title = (String) extras.get("title");

            Tools.logHeap(getClass());
            Live live = (Live) JCacheEngine.getModule(MODULE_ID, null);

            Intent News = new Intent(this, NewsActivity.class);
            News.putExtra("title", title);
            addTab("News", R.drawable.ic_tabhost_news, News);

            if (live.isWallEnabled()) {
                Intent Wall = new Intent(this, WallActivity.class);
                Wall.putExtra("title", title);
                // putExtra needs Live to be Serializable or Parcelable; Wall and Twitter receive
                // the whole module object.
                Wall.putExtra("live", live);
                addTab("Wall", R.drawable.ic_tabhost_wall, Wall);
            }

            if (live.isTwitterEnabled()) {
                Intent Twitter = new Intent(this, TimelineActivity.class);
                Twitter.putExtra("title", title);
                Twitter.putExtra("live", live);
                addTab("Twitter", R.drawable.ic_tabhost_twitter, Twitter);
            }

            SharedPreferences prefs = GoomeoApp.getPreference();
            boolean conf = prefs.getBoolean("confi_" + GoomeoApp.getEventId(), false);
            if (conf) {
                Intent ConferenceList = new Intent(this, ConferenceListActivity.class);
                ConferenceList.putExtra("title", title);
                addTab(getString(R.string.live_sessions), R.drawable.ic_tabhost_guillemet, ConferenceList);
            }

            // Ensuite on vérifie s'il y a une MAJ du module
            System.gc();
            // Must follow every addTab call so that all added tabs are shown.
            commit();

            // stopMaj and mCheckMaj come from ScrollableTabActivity; the task gets the module id
            // and this activity.
            if (!stopMaj) {
                mCheckMaj = new ScrollableTabActivity.CheckMajModuleTask();
                mCheckMaj.execute(MODULE_ID, context);
            }
        } catch (NullPointerException e) {
            // Impossible de lancer l'activité (titre ou module introuvable)
            this.finish();
        }

    }

    /**
     * Tab changes are only written to the debug log; no other state changes.
     */
    private class
            SliderBarActivityDelegateImpl
                    extends com.alsadex.library.goomeo.app.ScrollableTabActivity.SliderBarActivityDelegate {

        @Override
        protected void onTabChanged(int currentTabIndex) {
            Log.d("onTabChanged", Integer.toString(currentTabIndex));
        }
    }
}

/*
 * Lists the albums passed in the launching intent and opens the Files screen for the album the
 * user taps. onCreate records a statistic, reads the "album" extra and the shared design, and
 * styles the action bar and slide menu. It then starts LoadList, which shows the loading frame,
 * builds an AlbumAdapter, attaches it with the tap listener and reveals the list. The tap handler
 * reads the adapter field, which LoadList fills before attaching that listener.
 */
package com.alsadex.modules.media;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.media.Album;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class AlbumFiles extends ModuleActivity
{
    private ArrayList<Album> albums;
    private com.alsadex.models.Module design;

    private ListView list;
    private FrameLayout loading;
    private AlbumAdapter adapter;

    private AdapterView.OnItemClickListener goAlbum = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The item is taken from the adapter field, so this handler relies on LoadList having
            // assigned it.
            Album selected = adapter.getItem(position);
            Intent album = new Intent(AlbumFiles.this, Files.class);
            // Files reads its album back under this same key.
            album.putExtra("com.alsadex.models.media.Album", selected);
            startActivity(album);
        }
    };

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            SlideMenu menuSlide = new SlideMenu(this, R.layout.module_info_partners);
            View app = menuSlide.getView();
            // Statistiques
            if (StatEngine.save("TMEDF", "null"))
                GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (visite du module média, onglet fichiers)");
            else
                GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (visite du module média, onglet fichiers)");

            // CHARGEMENT DES DONNEES
            Bundle extras = getIntent().getExtras();
            design = ModuleContainer.getModDesign();
            String title = TabHostMedia.title;
            // The "album" extra must hold an ArrayList of Album; the cast is unchecked.
            albums = (ArrayList<Album>) extras.get("album");

            LinearLayout layout = (LinearLayout) app.findViewById(R.id.screen_background);
            ActionBar actionBar = (ActionBar) app.findViewById(R.id.actionbar);
            actionBar.setTitle(title);
            setModuleDesign(actionBar, layout, design);
            actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
            setHomeButtonStyle(actionBar, design);

            MenuSlideAction slideBtn = new MenuSlideAction(R.drawable.ic_title_slide_default, design, menuSlide.getScrollView(), menuSlide.getMenu());
            int index = actionBar.addAction(slideBtn);
            menuSlide.initSlide(actionBar, index);
            menuSlide.initMenu();
            setModuleId(6);
            setAdvertLayout(layout);

            list = (ListView) app.findViewById(R.id.listviewperso);
            loading = (FrameLayout) app.findViewById(R.id.loadingScreen);

            LoadList listLoader = new LoadList();
            listLoader.execute();
        }
        catch (NullPointerException e)
        {
            // Any NullPointerException during setup closes this screen; when ModuleContainer has
            // no menu or no design it also sets the application close flag and RESTART_BUG before
            // finishing.
            if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null)
            {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();
        }
    }

    public class LoadList extends AsyncTask<Object, Object, AlbumAdapter>
    {

        protected void onPreExecute()
        {
            loading.setVisibility(View.VISIBLE);
            // The list stays hidden behind the loading frame until onPostExecute swaps them back.
            list.setVisibility(View.GONE);
        }

        protected AlbumAdapter doInBackground(Object... params)
        {
            // The adapter is also kept in the field because goAlbum reads it from there, not from
            // the task result.
            adapter = new AlbumAdapter(AlbumFiles.this, albums, design);
            return adapter;
        }

        protected void onPostExecute(AlbumAdapter result)
        {
            // On définit la liste des items, qui vont apparaître dans la ListView, en faisant appel à notre adapter
            // On specifie une tache à réaliser en cas d'action sur un item de la ListView
            list.setAdapter(adapter);
            // Set only after the adapter is attached, so a tap cannot reach goAlbum before the
            // adapter field exists.
            list.setOnItemClickListener(goAlbum);
            loading.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows one album's files in a grid under a header with the album name and file count, and opens a
 * tapped file's link in an app that can view it. onCreate configures the window, reads the extras
 * and design, and derives the background color. It then styles the action bar and slide menu and
 * starts LoadList. LoadList hides the grid behind the loading frame, builds a FilesAdapter from
 * the album's items, then fills the header and reveals the grid.
 */
package com.alsadex.modules.media;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.File;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

public class Files extends ModuleActivity
{

    private Bundle bundle;
    private com.alsadex.models.Module design;

    private FrameLayout loading;
    private GridView grid;
    private int backColor;

    private AdapterView.OnItemClickListener launchMovie = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The File comes from the grid's current adapter, which is the FilesAdapter LoadList
            // attaches together with this listener.
            File mov = ((File) grid.getAdapter().getItem(position));
            // Any installed app able to handle the link's URI takes it; if none can, the tap is
            // ignored.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mov.getLink()));
            try
            {
                startActivity(intent);
            }
            catch (ActivityNotFoundException e)
            {
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before any content is added, so this
        // stays ahead of the view setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try
        {
            Window window = getWindow();
            window.setFormat(PixelFormat.OPAQUE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);
            
            SlideMenu menuSlide = new SlideMenu(this, R.layout.module_media_movie_grid);
            View app = menuSlide.getView();
            bundle = getIntent().getExtras();

            design = ModuleContainer.getModDesign();

            String title = TabHostMedia.title;
            // The first two characters of the list-pair value are dropped, e.g. "FF336699" becomes
            // "#336699", which parseColor reads as an opaque color; this value goes to both the
            // header background and the FilesAdapter.
            backColor = Color.parseColor("#" + design.getListPair().substring(2, design.getListPair().length()));

            loading = (FrameLayout) app.findViewById(R.id.loadingScreen);
            grid = (GridView) app.findViewById(R.id.gridview);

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

            LoadList listLoader = new LoadList();
            listLoader.execute();

        }
        catch (NullPointerException e)
        {
            // A NullPointerException during setup finishes the screen; when ModuleContainer has no
            // menu or no design, the close flag and RESTART_BUG are set first.
            if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null)
            {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();
        }
    }

    private class LoadList extends AsyncTask<Object, Object, FilesAdapter>
    {
        /**
         * Assigned in doInBackground and read in onPostExecute, which AsyncTask runs only after
         * the background step has returned.
         */
        private Album album;

        protected void onPreExecute()
        {
            loading.setVisibility(View.VISIBLE);
            grid.setVisibility(View.GONE);
        }

        protected FilesAdapter doInBackground(Object... params)
        {
            // AlbumFiles puts the tapped Album under this key when it starts this screen.
            album = (Album) bundle.get("com.alsadex.models.media.Album");
            FilesAdapter adapter = new FilesAdapter(Files.this, album.getItems(), backColor);

            return adapter;
        }

        protected void onPostExecute(FilesAdapter result)
        {
            // These header views are looked up on the activity itself, not on the SlideMenu view.
            TextView titleAlbum = (TextView) findViewById(R.id.titrealbum);
            TextView subTitreAlbum = (TextView) findViewById(R.id.nbElems);
            LinearLayout bckTitre = (LinearLayout) findViewById(R.id.titre_album_bck);

            bckTitre.setBackgroundColor(backColor);
            titleAlbum.setTextColor(Color.parseColor("#" + design.getTxtColor()));
            String name = album.getName();
            // Names over 40 characters are cut to exactly 40 with no ellipsis, unlike the
            // 35-plus-"..." rule in AlbumAdapter.
            if (name.length() > 40)
                name = name.substring(0, 40);
            titleAlbum.setText(name);

            subTitreAlbum.setTextColor(Color.parseColor("#" + design.getTxtColor()));
            // The x_files string is a format pattern filled with the album's element count.
            subTitreAlbum.setText(String.format(getString(R.string.x_files), album.getNbElements()));

            // The result is the FilesAdapter built in doInBackground; the tap listener is attached
            // right after it.
            grid.setAdapter(result);
            grid.setOnItemClickListener(launchMovie);

            loading.setVisibility(View.GONE);
            grid.setVisibility(View.VISIBLE);
        }
    }
}

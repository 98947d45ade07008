/*
 * Shows the detail sheet for one product. It takes a Product from the launching intent's extras,
 * refreshes it from the local database, and builds an action bar, a slide menu, a coloured title
 * box and a list of info rows: description, price, website, contact, documents, linked exhibitors
 * and a picture gallery. A row that carries an "intent" entry starts that intent when tapped, and
 * a tap on a gallery picture opens it in ZoomActivity. The favorite checkbox and the three
 * slide-menu actions (rating, text note, audio note) change the shared mProduct and write to the
 * product visit table through DBProductsVisiteAdapter, and saving any note also ticks the favorite
 * box. If setup throws a NullPointerException, the screen closes, and the app is flagged for
 * restart when the shared menu or design is missing.
 */
package com.alsadex.modules.product;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.adapters.modulescache.DBExhibitorCacheAdapter;
import com.alsadex.adapters.modulescache.DBProductsAdapter;
import com.alsadex.library.audio.AudioDialog;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.goomeo.widget.ActionBar.IntentAction;
import com.alsadex.library.goomeo.widget.LoaderImageView;
import com.alsadex.library.goomeo.widget.adapter.InfosAdapter;
import com.alsadex.library.images.ZoomActivity;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.library.widgets.slidemenu.menu.SlideElement;
import com.alsadex.library.widgets.slidemenu.menu.SlideMenu;
import com.alsadex.models.Module;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.media.Album;
import com.alsadex.models.media.Picture;
import com.alsadex.models.product.Product;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.product.images.ProductImagesAdapter;
import com.alsadex.modules.stats.StatEngine;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Activity for one product sheet. mProduct is the shared state: onCreate fills it, and the
 * favorite listener and the note dialogs later change it in place.
 */
public class ProductFicheActivity extends ModuleActivity {

    /**
     * Actionbar
     */
    private ActionBar actionBar;

    /**
     * Menu slide
     */
    private SlideMenu menuSlide;

    /**
     * Liste action
     */
    private MenuSlideAction visiteAction;

    /**
     * Design module
     */
    private Module mDesign;
    /**
     * Set to this in onCreate. The listeners and dialogs use it as their Context, so they depend
     * on onCreate having run.
     */
    private Context mContext;

    /**
     * Produit à afficher
     */
    private Product mProduct;

    /**
     * Liste info
     */
    private ListView mInfos;

    /**
     * Title of module id 14 from the shared menu. It is used for the action bar and passed as the
     * "title" extra when a picture is zoomed.
     */
    private String title;

    /**
     * Galerie d'images (si images associé au produit)
     */
    private Gallery mGallery;

    /**
     * Click sur une image de la galerie d'image, passage en plein écran
     */
    private OnItemClickListener selImg = new OnItemClickListener() {
        // The position indexes the gallery adapter. That adapter is built in onCreate from the
        // product's image strings, so position 0 is the first entry of getImgs().
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // The cast expects the adapter to return the Picture objects it was built from. The
            // link is sent to ZoomActivity with an empty "imgName" extra.
            Picture img = (Picture) mGallery.getAdapter().getItem(position);
            Intent intent = new Intent(mContext, ZoomActivity.class);
            intent.putExtra("image", img.getLink());
            intent.putExtra("imgName", "");
            intent.putExtra("title", title);
            startActivity(intent);

        }
    };

    /**
     * Sur le click d'une info, gestion des action à réalisé sur cet info
     * (téléphone, site, ...)
     */
    private OnItemClickListener SelectedInfos = new OnItemClickListener() {
        // Every list row is a HashMap made in onCreate. Only rows that have an "intent" key do
        // anything on tap, so separators and plain text rows are ignored. If no activity can
        // handle the intent, the ActivityNotFoundException is caught and the tap has no effect.
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            HashMap<String, Object> map = (HashMap<String, Object>) mInfos
                    .getItemAtPosition(position);
            if (map.containsKey("intent")) {
                try {
                    startActivity((Intent) map.get("intent"));
                } catch (ActivityNotFoundException e) {
                }
            }

        }
    };

    /**
     * Kept as a field because the note dialogs read and set it, which keeps the visible favorite
     * state in step with mProduct.
     */
    private CheckBox favorite;

    /**
     * Builds the whole sheet once. Any NullPointerException thrown during setup ends in the catch
     * at the bottom, which closes the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before any content view is set, so this comes
        // before the slide menu is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setFormat(PixelFormat.OPAQUE);
        window.addFlags(WindowManager.LayoutParams.FLAG_DITHER);

        try {

        // SlideMenu inflates module_product_fiche. Every widget below is therefore looked up
        // through app, not through the activity.
        menuSlide = new SlideMenu(this, R.layout.module_product_fiche);
        View app = menuSlide.getView();

        // Récupération des paramêtres
        Bundle b = getIntent().getExtras();
        // The module design can be null when the shared container was not loaded. The first use of
        // it then throws, and the catch below handles that case.
        mDesign = ModuleContainer.getModDesign();
        title = ModuleContainer.getMenu().getTitleModule(14);
        mContext = this;

        // getExtras() returns null when the intent has no extras. In that case this call throws a
        // NullPointerException and the catch closes the screen.
        if (b.containsKey("product")) {
            mProduct = (Product) b.get("product");
        }
        // Si product null, on ferme la vue
        if (mProduct == null) {
            // finish() does not stop onCreate from running. The else branch is what keeps the rest
            // of the setup from using a null product.
            finish();

        } else {
            // The database handle is kept in a field. The favorite listener and the dialogs fetch
            // it again before each write.
            database = DatabaseManager.getDB(mContext);

            // getAndMajProduct takes the event id, the product id and the passed product, and the
            // result replaces mProduct. Every row below is built from this refreshed copy.
            DBProductsAdapter pdtDB = new DBProductsAdapter(database);

            // Récupération des données mis à jours depuis la DB
            // /!\ Doit être similaire au product passé en paramètres !!!
            mProduct = pdtDB.getAndMajProduct(GoomeoApp.getEventId(),
                    mProduct.getId(), mProduct);

            // Récupération widget
            mInfos = (ListView) app.findViewById(R.id.listviewInfos);
            LinearLayout layout = (LinearLayout) app
                    .findViewById(R.id.screen_background);

            // Actionbar

            actionBar = (ActionBar) app.findViewById(R.id.actionbar);
            // The action bar gets the same module title that is later passed to the zoom screen.
            actionBar.setTitle(title);

            // Applies the module design to the action bar and the screen background layout.
            this.setModuleDesign(actionBar, layout, mDesign);
            // navigation
            actionBar.setHomeAction(new IntentAction(this, MenuEvent
                    .createIntent(this), R.drawable.ic_title_home_default));
            this.setHomeButtonStyle(actionBar, mDesign);

            this.setAdvertLayout(layout);
            // Module id 14 is the same id used above to read the title.
            setModuleId(14);
            // action (menu slide);
            visiteAction = new MenuSlideAction(
                    R.drawable.ic_title_slide_default, mDesign,
                    menuSlide.getScrollView(), menuSlide.getMenu());
            visiteAction.setActionBar(actionBar, mContext);
            // addAction returns the slot index of the slide action. initSlide needs that index to
            // tie the slide menu to the button.
            int index = actionBar.addAction(visiteAction);

            menuSlide.initSlide(actionBar, index);

            // actions
            menuSlide.addSeparator(getString(R.string.actions));
            // Each entry gets its own SlideElementAction subclass, defined below, as its click
            // handler. initMenu runs only after all of them are added.
            menuSlide.addElement(R.drawable.ic_menu_slide_note5,
                    getString(R.string.mv_note_sheet), new Note5());
            menuSlide.addElement(R.drawable.ic_menu_slide_pen,
                    getString(R.string.mv_manuscrit), new NoteM());
            menuSlide.addElement(R.drawable.ic_menu_slide_micro,
                    getString(R.string.mv_audio), new NoteA());

            menuSlide.initMenu();

            // Encart titre
            LinearLayout cadreTitre = (LinearLayout) app
                    .findViewById(R.id.encar_titre_fiche);
            // Eight radii give an x and y value for each of the four corners, so every corner is
            // rounded by 8 pixels. With null inner arguments the shape is drawn filled.
            RoundRectShape rect = new RoundRectShape(new float[]{8, 8, 8,
                    8, 8, 8, 8, 8}, null, null);
            ShapeDrawable bg = new ShapeDrawable(rect);
            bg.getPaint().setColor(mDesign.getAVGColor());
            cadreTitre.setBackgroundDrawable(bg);

            LoaderImageView icon = (LoaderImageView) app
                    .findViewById(R.id.logo);
            favorite = (CheckBox) app.findViewById(R.id.favorite_button);
            TextView name = (TextView) app.findViewById(R.id.titre);
            TextView description = (TextView) app
                    .findViewById(R.id.description);

            // The design stores the colour without a leading '#'. For example "1A2B3C" becomes
            // "#1A2B3C" before parseColor reads it.
            name.setTextColor(Color.parseColor("#" + mDesign.getHeadTxtColor()));
            name.setText(mProduct.getName());
            // The header description view is hidden. The product description is shown as the first
            // list row instead.
            description.setVisibility(View.GONE);

            icon.setImageDrawable(mProduct.getIcon());

            // Favoris
            if (mProduct.getFavorite() == 1) {
                // Only the value 1 counts as favorite. Any other value leaves the box unchecked.
                favorite.setChecked(true);
            } else {
                favorite.setChecked(false);
            }

            // The listener is attached after the initial state is set, and setChecked does not
            // fire an OnClickListener, so nothing is written at startup.
            favorite.setOnClickListener(favoriteListener);
            // Rows appear in the order they are added. Each row is a map with "name", an optional
            // "description" and an optional "intent", and headings go through addSeparatorItem.
            InfosAdapter infos = new InfosAdapter(this, mDesign);

            HashMap<String, Object> map;
            Intent i;
            Uri u;

            // Description
            if (mProduct.getDescription() != null) {
                // Each block checks its own field for null, so a missing value adds no row at all.
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.description));
                map.put("description", mProduct.getDescription());
                infos.addItem(map);
            }

            // Prix
            if (mProduct.getPrice() != null) {
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.price));
                map.put("description", mProduct.getPrice());
                infos.addItem(map);
            }

            // Site Web
            if (mProduct.getWebsite() != null) {
                map = new HashMap<String, Object>();
                i = new Intent(Intent.ACTION_VIEW);
                u = Uri.parse(mProduct.getWebsite());
                i.setData(u);
                map.put("name", getString(R.string.site));
                map.put("description", mProduct.getWebsite());
                map.put("intent", i);
                infos.addItem(map);
            }

            // Contact
            if (mProduct.hasContact()) {
                // The heading depends on hasContact(), while each contact row below checks its own
                // field on its own.
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.contact));
                infos.addSeparatorItem(map);
            }
            if (mProduct.getcName() != null) {
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.Name));
                map.put("description", mProduct.getcName());
                infos.addItem(map);
            }
            if (mProduct.getcFunction() != null) {
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.function));
                map.put("description", mProduct.getcFunction());
                infos.addItem(map);
            }

            if (mProduct.getcPhone() != null) {
                map = new HashMap<String, Object>();
                // The number is prefixed with "tel:", so "0123" becomes "tel:0123". ACTION_CALL
                // starts the call directly instead of opening the dialer.
                Uri telUri = Uri.parse("tel:" + mProduct.getcPhone());
                i = new Intent(Intent.ACTION_CALL, telUri);
                map.put("name", getString(R.string.telephone));
                map.put("description", mProduct.getcPhone());
                map.put("intent", i);
                infos.addItem(map);
            }

            if (mProduct.getcMail() != null) {
                map = new HashMap<String, Object>();
                Uri emailUri = Uri.parse("mailto:" + mProduct.getcMail());

                // ACTION_SENDTO with a "mailto:" URI opens a mail composer addressed to the
                // contact.
                i = new Intent(Intent.ACTION_SENDTO, emailUri);
                map.put("name", getString(R.string.email));
                map.put("description", mProduct.getcMail());
                map.put("intent", i);
                infos.addItem(map);
            }

            // Documentations
            if (mProduct.hasDocumentations()) {
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.Documentations));
                infos.addSeparatorItem(map);
            }
            // The three document slots are handled the same way. Each row opens its link with
            // ACTION_VIEW and is labelled with the doc string plus its slot number, for example
            // "<doc> 1".
            if (mProduct.getDoc1() != null) {
                map = new HashMap<String, Object>();
                i = new Intent(Intent.ACTION_VIEW);
                u = Uri.parse(mProduct.getDoc1());
                i.setData(u);
                map.put("name", getString(R.string.doc) + " " + 1);
                map.put("description", mProduct.getDoc1());
                map.put("intent", i);
                infos.addItem(map);
            }
            if (mProduct.getDoc2() != null) {
                map = new HashMap<String, Object>();
                i = new Intent(Intent.ACTION_VIEW);
                u = Uri.parse(mProduct.getDoc2());
                i.setData(u);
                map.put("name", getString(R.string.doc) + " " + 2);
                map.put("description", mProduct.getDoc2());
                map.put("intent", i);
                infos.addItem(map);
            }
            if (mProduct.getDoc3() != null) {
                map = new HashMap<String, Object>();
                i = new Intent(Intent.ACTION_VIEW);
                u = Uri.parse(mProduct.getDoc3());
                i.setData(u);
                map.put("name", getString(R.string.doc) + " " + 3);
                map.put("description", mProduct.getDoc3());
                map.put("intent", i);
                infos.addItem(map);
            }

            // Exposants associés
            if (ModuleContainer.getMenu().hasModule(9) && mProduct.hasExhibitors()) {
                // Exhibitor rows are added only when the menu contains module id 9 and the product
                // has exhibitors. The heading reuses that module's title.
                map = new HashMap<String, Object>();
                map.put("name", ModuleContainer.getMenu().getTitleModule(9));
                infos.addSeparatorItem(map);

                DBExhibitorCacheAdapter exhDB = new DBExhibitorCacheAdapter(
                        database);
                // The exhibitors are looked up for the current event from the product's exhibitor
                // list. Each one becomes a row whose intent opens FicheExhibitor with the
                // Exhibitor under the extra key "com.alsadex.models.Exhibitor".
                Iterator<Exhibitor> ite = exhDB.getListeSpeakerForEvtSchedul(
                        GoomeoApp.getEventId(), mProduct.getExhibitors())
                        .iterator();
                while (ite.hasNext()) {
                    Exhibitor exh = ite.next();
                    Intent ficheExhib = new Intent(this, FicheExhibitor.class);
                    ficheExhib.putExtra("com.alsadex.models.Exhibitor", exh);
                    HashMap<String, Object> spekInfos = new HashMap<String, Object>();
                    spekInfos.put("name", exh.getName());
                    spekInfos.put("intent", ficheExhib);
                    infos.addItem(spekInfos);
                }

            }

            // The visit is recorded with the key "FPDT" and the product id as text, so id 42 gives
            // "42". The boolean result only chooses between an info log and an error log, and the
            // screen loads either way.
            String data = Integer.toString(mProduct.getId());
            if (StatEngine.save("FPDT", data)) {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder
                        .append("Données statistiques sauvegardée avec succès (visite de l'exposant ");
                strBuilder.append(data);
                strBuilder.append(")");
                GoomeoApp.logInformation(strBuilder.toString());

            } else {
                StringBuilder strBuilder = new StringBuilder();
                strBuilder
                        .append("Erreur lors de la sauvegarde des données statistiques (visite de l'exposant ");
                strBuilder.append(data);
                strBuilder.append(")");
                GoomeoApp.logException(strBuilder.toString());
            }

            // Image
            if (mProduct.getImgs() != null) {
                // The picture heading and the gallery are added only when getImgs() is non-null.
                map = new HashMap<String, Object>();
                map.put("name", getString(R.string.pictures));
                infos.addSeparatorItem(map);
                Album ap = new Album(mProduct.getName());
                String[] photos = mProduct.getImgs();
                // Each image string becomes one Picture, in array order. That same order is the
                // gallery order and the meaning of position in selImg.
                for (int p = 0; p < photos.length; p++) {
                    Picture pic = new Picture(photos[p]);
                    ap.addItem(pic);
                }
                ProductImagesAdapter adapter = new ProductImagesAdapter(this,
                        ap.getItems());

                // The view is inflated with no parent because the ListView takes it as a footer.
                View galleryView = getLayoutInflater().inflate(
                        R.layout.module_product_images_gallery, null);

                LinearLayout galleryLayout = (LinearLayout) galleryView
                        .findViewById(R.id.layoutg);
                mGallery = (Gallery) galleryLayout.findViewById(R.id.gridview);
                mGallery.setAdapter(adapter);
                mGallery.setOnItemClickListener(selImg);
                // The first picture is selected only when there is at least one. An empty array
                // gives an empty gallery with nothing selected.
                if (adapter.getCount() > 0) {
                    mGallery.setSelection(0);
                }

                // On older Android versions a ListView footer must be added before setAdapter,
                // which is why this comes before the adapter is set.
                mInfos.addFooterView(galleryView);

            }

            // The click listener is set after all rows and the footer are in place.
            mInfos.setAdapter(infos);
            mInfos.setOnItemClickListener(SelectedInfos);

        }

        // PB mDesign non chargé correctement, on re-initialise l'application
        // et on redirige vers le menu
        } catch (NullPointerException e) {
            // The application is marked for closing and RESTART_BUG is set only when the shared
            // menu or design is missing. Any other null ends in a plain finish().
            if ((ModuleContainer.getMenu() == null)
                    || (ModuleContainer.getModDesign() == null)) {
                GoomeoApp.setCloseApplication(true);
                GoomeoApp.RESTART_BUG = true;
            }
            finish();

        }

    }

    /**
     * Persists a favorite toggle from the checkbox.
     */
    private OnClickListener favoriteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The database handle is fetched again on each click instead of relying on the value
            // set in onCreate.
            database = DatabaseManager.getDB(mContext);
            DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);
            try {
                // The box has already toggled when onClick runs, so isChecked() gives the new
                // state. true writes 1 and false writes 0 through addFavoris.
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    // mProduct changes before the database write. If addFavoris throws a
                    // SQLException, the in-memory value and the box keep the new state and only a
                    // log entry is written.
                    mProduct.setFavorite(1);
                    db.addFavoris(mProduct.getId(), GoomeoApp.getEventId(), 1);
                    if (visiteAction != null)
                        visiteAction.addFavoris();
                } else {
                    mProduct.setFavorite(0);
                    db.addFavoris(mProduct.getId(), GoomeoApp.getEventId(), 0);
                    if (visiteAction != null)
                        visiteAction.deleteFavoris();
                }

            } catch (SQLException e) {
                GoomeoApp.logException(DBExhibitorAdapter.TAG,
                        "Erreur ouverture BDD");
            }

        }
    };

    /**
     * Ajout d'une note5
     */
    private class Note5 extends SlideElement.SlideElementAction {

        /**
         * Closes the slide menu, scrolls it to the top and opens a 0–5 rating dialog for the
         * product.
         */
        @Override
        public void onClick(View v) {

            // Fermeture du menu
            visiteAction.toggleMenuOut();

            menuSlide.getScrollView().smoothScrollTo(0, 0);

            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View layout = layoutInflater.inflate(
                    R.layout.dialog_rating, null);
            RatingBar note = (RatingBar) layout.findViewById(R.id.ratingbar);
            // A stored note of 0 or less counts as "no rating", and the bar keeps the default
            // value from the layout.
            if (mProduct.getNote5() > 0) {
                note.setRating(mProduct.getNote5());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            builder.setTitle(getString(R.string.mv_note_sheet));
            builder.setIcon(R.drawable.ic_alert_menu_award);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The RatingBar is looked up again from the captured layout, because
                            // the local variable from the outer method is not final.
                            RatingBar note = (RatingBar) layout
                                    .findViewById(R.id.ratingbar);
                            // The cast drops any fraction. For example, a 3.5 rating is stored as
                            // 3.
                            int rating = (int) note.getRating();
                            mProduct.setNote5(rating);
                            // Rating a product also marks it favorite in memory. The database call
                            // here is addNote only.
                            mProduct.setFavorite(1);
                            database = DatabaseManager.getDB(mContext);
                            DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(
                                    database);
                            try {
                                db.addNote(mProduct.getId(),
                                        GoomeoApp.getEventId(), rating);
                                // Si pas en favoris, on l'ajoute
                                if (!favorite.isChecked() && visiteAction != null) {
                                    visiteAction.addFavoris();
                                }
                                // setChecked does not fire the OnClickListener, so
                                // favoriteListener does not run and addFavoris is not written
                                // again.
                                favorite.setChecked(true);
                            } catch (SQLException e) {
                                GoomeoApp.logException(
                                        DBExhibitorAdapter.TAG,
                                        "Erreur ouverture BDD");
                            }

                        }
                    });

            // Cancel closes the dialog without changing mProduct or the database.
            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }

    }

    /**
     * Ajout d'une note audio
     */
    private class NoteA extends SlideElement.SlideElementAction {

        /**
         * Opens an audio note dialog for the product, keyed by "products_" plus the id, so id 42
         * gives "products_42".
         */
        @Override
        public void onClick(View v) {

            // Fermeture du menu
            visiteAction.toggleMenuOut();
            menuSlide.getScrollView().smoothScrollTo(0, 0);

            AudioDialog audio;
            // The constructor that takes an existing note is used only when the product already
            // has one.
            if (mProduct.getNoteA() != null) {
                audio = new AudioDialog(mContext,
                        getString(R.string.mv_audio),
                        R.drawable.ic_alert_menu_audio, "products_"
                        + mProduct.getId(), mProduct.getNoteA());

            } else {
                audio = new AudioDialog(mContext,
                        getString(R.string.mv_audio),
                        R.drawable.ic_alert_menu_audio, "products_"
                        + mProduct.getId());
            }
            // A final copy is made so that the button listener below can capture it.
            final AudioDialog audioDialog = audio;

            audio.setPositiveButton(getString(R.string.close),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Playback and recording are stopped before the dialog's file is read.
                            audioDialog.stopAll();
                            // Si un fichier a été enregistré, on le sauvegarde
                            if (audioDialog.getFile() != null) {

                                // A recorded file marks the product favorite and becomes its audio
                                // note. When there is no file, nothing is written.
                                mProduct.setFavorite(1);
                                mProduct.setNoteA(audioDialog.getFile());
                                database = DatabaseManager.getDB(mContext);
                                DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(
                                        database);
                                try {
                                    // mProduct.getNoteA() is read only after setNoteA above, so
                                    // the new file is what gets stored.
                                    db.addAudioCommentaire(mProduct.getId(),
                                            GoomeoApp.getEventId(),
                                            mProduct.getNoteA());
                                    // Si pas en favoris, on l'ajoute
                                    if (!favorite.isChecked() && visiteAction != null) {
                                        // The same guard as in the rating dialog prevents a second
                                        // addFavoris on the slide action.
                                        visiteAction.addFavoris();
                                    }
                                    favorite.setChecked(true);
                                } catch (SQLException e) {
                                    GoomeoApp.logException(
                                            DBExhibitorAdapter.TAG,
                                            "Erreur ouverture BDD");
                                }
                            }

                            System.out.println("sauv audio");

                        }
                    });
            audio.setNegativeButton(null, null);
            audio.show();

        }

    }

    /**
     * Ajout d'une note manuscrite
     */
    private class NoteM extends SlideElement.SlideElementAction {

        /**
         * Opens a free-text note dialog that is pre-filled with the current note.
         */
        @Override
        public void onClick(View v) {

            // Fermeture du menu
            visiteAction.toggleMenuOut();
            menuSlide.getScrollView().smoothScrollTo(0, 0);

            LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View layout = layoutInflater.inflate(
                    R.layout.dialog_commentaires, null);
            EditText commentaire = (EditText) layout
                    .findViewById(R.id.commentaire);
            // The field keeps the layout's default text when there is no note yet.
            if (mProduct.getNoteM() != null) {
                commentaire.setText(mProduct.getNoteM());
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setView(layout);
            builder.setTitle(getString(R.string.mv_manuscrit));
            builder.setIcon(R.drawable.ic_alert_menu_text);

            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // OK saves whatever text is in the field, including an empty string,
                            // and that text replaces the product's previous note.
                            EditText commentaire = (EditText) layout
                                    .findViewById(R.id.commentaire);
                            // As with the other notes, saving a comment marks the product favorite
                            // and ticks the checkbox.
                            mProduct.setFavorite(1);
                            mProduct.setNoteM(commentaire.getText().toString());
                            database = DatabaseManager.getDB(mContext);
                            DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(
                                    database);
                            try {
                                db.addCommentaire(mProduct.getId(),
                                        GoomeoApp.getEventId(),
                                        mProduct.getNoteM());
                                // Si pas en favoris, on l'ajoute
                                if (!favorite.isChecked() && visiteAction != null) {
                                    visiteAction.addFavoris();
                                }

                                // setChecked does not fire the click listener, so favoriteListener
                                // does not run again here.
                                favorite.setChecked(true);
                            } catch (SQLException e) {
                                GoomeoApp.logException(DBExhibitorAdapter.TAG,
                                        "Erreur ouverture BDD");
                            }

                        }
                    });

            builder.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });

            // builder.show() creates and shows the dialog in one call.
            builder.show();

        }

    }
}

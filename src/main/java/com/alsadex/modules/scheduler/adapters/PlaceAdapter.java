/*
 * Lists scheduler events from a database cursor grouped by place. getItem rebuilds each
 * EventScheduler from the row's JSON plus its note, rating and favourite columns, and getView
 * shows a place header above the first row of each run of equal places. Rows are recycled through
 * ViewHolder, painted with alternating rounded backgrounds from the Module design colours, and
 * carry a favourite checkbox. A click on that checkbox stores the flag through DBSchedulerAdapter,
 * notifies the optional MenuSlideAction, then requeries the cursor and redraws the list.
 */
package com.alsadex.modules.scheduler.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBSchedulerAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.models.Module;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.orthotec.R;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

public class PlaceAdapter extends CursorAdapter {

    /**
     * Place key of the row above, overwritten by isNewGroup and used only inside that method.
     */
    private String prevPlace = "";
    private Context mContext;
    private Module mDesign;
    private LayoutInflater inflate;
    private MenuSlideAction visite;

    public PlaceAdapter(Context context, Cursor c, Module design) {
        super(context, c);
        mContext = context;
        mDesign = design;

        inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Left empty because getView below handles inflation and binding itself; CursorAdapter's
     * default getView, the caller of bindView and newView, is bypassed.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Compares places without regard to case by upper-casing both, so "Hall B" after "HALL B"
     * stays in the same group while "Hall C" starts a new one. Position 0 always opens a group,
     * and an unparsable previous row counts as "", so the current row opens one. getPlace must not
     * return null, and fetching the previous item leaves the shared cursor on position-1.
     */
    private boolean isNewGroup(EventScheduler evt, int position) {
        boolean isNew = true;
        String curplace = evt.getPlace().toUpperCase();
        if (position > 0) {
            EventScheduler prev = getItem(position - 1);
            prevPlace = prev != null ? prev.getPlace().toUpperCase() : "";
            if (curplace.equals(prevPlace)) {
                isNew = false;
            }
        }
        return isNew;
    }

    /**
     * Moves the shared cursor to position and reads column 2 as event JSON, 3 and 4 as note
     * strings, 5 as the rating and 6 as the favourite flag. The JSON is parsed with Jackson into a
     * tree for EventScheduler, and the other columns are set on it afterwards. A
     * JsonParseException or IOException is logged with the raw JSON and null is returned.
     */
    @Override
    public EventScheduler getItem(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        String json = cursor.getString(2);
        String noteM = cursor.getString(3);
        String noteA = cursor.getString(4);
        int rating = cursor.getInt(5);
        int fav = cursor.getInt(6);
        //recuperation de la chaine JSON à parser


        JsonFactory jf = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper();

        try {
            JsonParser jp = jf.createJsonParser(json);
            JsonNode node = mapper.readTree(jp);
            jp.close();
            EventScheduler scheduler = new EventScheduler(node);
            scheduler.setNoteM(noteM);
            scheduler.setNoteA(noteA);
            scheduler.setNote5(rating);
            scheduler.setFavorite(fav);
            return scheduler;
        } catch (JsonParseException e) {
            GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON des plans (" + json + ")", e);
        } catch (IOException e) {
            GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON des plans (" + json + ")", e);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions, so an id does not identify an event once the cursor contents
        // shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Only a new row is inflated and its child views looked up; reused rows get the same
        // holder back from their tag.
        if (convertView == null) {
            //Si la cellule n'existait pas avant, il nous faut l'inflater
            holder = new ViewHolder();
            //La fonction qui inflate les cellules selon les données du layout
            convertView = inflate.inflate(R.layout.list_item_button_title_description, null);

            holder.title = (TextView) convertView.findViewById(R.id.titre);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.favoris = (CheckBox) convertView.findViewById(R.id.favorite_button);
            holder.position = position;
            holder.separator = (TextView) convertView.findViewById(R.id.header);

            convertView.setTag(holder);

        } else {
            //Si la cellule existe, on réupère les données de la cellule pour les réutiliser
            holder = (ViewHolder) convertView.getTag();

        }

        EventScheduler item = getItem(position);

        // When the row's JSON could not be parsed, this clears everything a recycled row might
        // still show, including the previous click listener.
        if (item == null) {
            holder.separator.setVisibility(View.GONE);
            holder.title.setText("");
            holder.description.setText("");
            holder.favoris.setChecked(false);
            holder.favoris.setOnClickListener(null);
            return convertView;
        }

        if (isNewGroup(item, position)) {
            holder.separator.setVisibility(View.VISIBLE);
            // The header shows the place as stored, not the upper-cased key used for comparison.
            holder.separator.setText(item.getPlace());
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        RoundRectShape rect = new RoundRectShape(new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                null, null);

        ShapeDrawable bg = new ShapeDrawable(rect);
        ShapeDrawable hl = new ShapeDrawable(rect);

        // Highlight colour for selected and pressed states; the design strings carry no "#", so it
        // is prepended, and Color.parseColor throws IllegalArgumentException for a value it cannot
        // read.
        hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

        // Positions 1, 3, 5 and so on use getListPair and 0, 2, 4 use getListImpair, giving
        // alternating backgrounds.
        if (position % 2 == 1) {
            bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
        } else {
            bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
        }

        // Order matters: the empty state set matches every state, so placing it before the others
        // would stop the highlight from ever showing.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, hl);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, hl);
        stateDrawable.addState(new int[]{}, bg);

        LinearLayout itemContaint = (LinearLayout) convertView.findViewById(R.id.itemList);
        itemContaint.setBackgroundDrawable(stateDrawable);

        String title = item.getName();
        // A 40-character name is shown as its first 25 characters followed by "...", 28 in all;
        // names of up to 30 characters pass unchanged.
        if (title.length() > 30)
            title = new StringBuilder(title.substring(0, 25)).append("...").toString();

        holder.title.setText(title);
        holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

        holder.description.setText(item.getDescriptionListe());
        holder.description.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

        if (item.getFavorite() == 0)
            holder.favoris.setChecked(false);
        else
            holder.favoris.setChecked(true);


        // Bound to the position of this call; each getView replaces the listener, so a recycled
        // row never keeps the previous event's handler.
        holder.favoris.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventScheduler item = getItem(position);

                SQLiteDatabase database = DatabaseManager.getDB(mContext);
                DBSchedulerAdapter dbA = new DBSchedulerAdapter(database);
                try {
                    // By the time onClick runs the checkbox has already changed, so a checked box
                    // writes 1 and an unchecked one 0, keyed by the event's id and GoomeoApp's
                    // current event id.
                    if (((CheckBox) v).isChecked()) {
                        dbA.addFavoris(item.getId(), GoomeoApp.getEventId(), 1);
                        item.setFavorite(1);
                        if (visite != null)
                            visite.addFavoris();
                    } else {
                        dbA.addFavoris(item.getId(), GoomeoApp.getEventId(), 0);
                        item.setFavorite(0);
                        if (visite != null)
                            visite.deleteFavoris();

                    }
                    // Reloading the cursor picks up the new favourite column, and the data-change
                    // notice rebinds the visible rows from it.
                    getCursor().requery();

                    //rafraichissement
                    PlaceAdapter.this.notifyDataSetChanged();
                } catch (SQLException e) {
                    // On a database failure the error is logged, the checkbox keeps its toggled
                    // state and the list is not refreshed.
                    GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD", e);
                }


            }
        });

        return convertView;
    }

    /**
     * Sets the listener told about favourite changes; leaving it null means clicks only update the
     * database.
     */
    public void setVisiteAction(MenuSlideAction visite) {
        this.visite = visite;

    }


    //C'est ici qu'on met toutes les variables de la cellule à afficher
    public static class ViewHolder {
        /**
         * Child views cached per inflated row; position is filled only at inflation time.
         */
        public TextView title;
        public TextView description;
        public TextView separator;
        public CheckBox favoris;
        public int position;
    }
}

/*
 * Displays scheduler events read from a database cursor as list rows, with getItem parsing each
 * row's JSON column into an EventScheduler. getView reuses inflated rows through ViewHolder and
 * shows an hour header whenever a row's start hour differs from the row above. It paints
 * alternating rounded backgrounds from the Module design colours and binds a favourite checkbox.
 * Ticking that checkbox writes the flag through DBSchedulerAdapter, tells the optional
 * MenuSlideAction, then requeries the cursor and refreshes the list. getItem moves the one shared
 * cursor, so every row read goes through it.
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

public class EventDateAdapter extends CursorAdapter {

    /**
     * Hour key of the previous row, rewritten by isNewGroup for every row after the first; it is a
     * scratch value read only inside that method.
     */
    private String prevDate = "";
    private Context mContext;
    private Module mDesign;
    private LayoutInflater inflate;
    /**
     * Optional listener told when a favourite is added or removed; it stays null until
     * setVisiteAction is called, and the click handler checks for that.
     */
    private MenuSlideAction visite;

    public EventDateAdapter(Context context, Cursor c, Module design) {
        super(context, c);
        mContext = context;
        mDesign = design;

        inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * getView is overridden below and inflates and fills rows itself, so CursorAdapter's own
     * getView, which is what calls bindView and newView, is not used by this adapter.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Decides whether a row opens a new hour group by comparing its key, the first two characters
     * of the start hour plus "h", with the key of the row above. For a start of "09:30" the key is
     * "09h"; if row position-1 starts at "09:00" both keys match and no header is shown. Row 0
     * always opens a group, and an unreadable previous row yields "", so the current row opens one
     * too. Start hours need at least two characters or substring throws, and fetching the previous
     * item leaves the cursor on position-1.
     */
    private boolean isNewGroup(EventScheduler evt, int position) {
        boolean isNew = true;
        String curdate = new StringBuilder(evt.getHourBegin().substring(0, 2)).append("h").toString();
        if (position > 0) {
            EventScheduler prev = getItem(position - 1);
            prevDate = prev == null ? "" : new StringBuilder(prev.getHourBegin().substring(0, 2)).append("h").toString();
            if (curdate.equals(prevDate)) {
                isNew = false;
            }
        }
        return isNew;
    }

    /**
     * Builds an EventScheduler from the cursor row. Column 2 holds the event JSON, 3 and 4 two
     * note strings, 5 the rating and 6 the favourite flag. Returns null if the JSON cannot be
     * read.
     */
    @Override
    public EventScheduler getItem(int position) {
        Cursor cursor = getCursor();
        // Repositions the adapter's single cursor, so any code reading the cursor directly
        // afterwards sees this row rather than the one it was on.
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
            // Jackson turns the JSON text into a tree that EventScheduler's constructor reads; the
            // parser is closed once the tree is built.
            JsonParser jp = jf.createJsonParser(json);
            JsonNode node = mapper.readTree(jp);
            jp.close();
            EventScheduler scheduler = new EventScheduler(node);
            // Notes, rating and favourite flag come from their own columns, not from the JSON, so
            // they are copied onto the object after it is built.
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
        // Reached only when parsing failed; getView treats null as an empty row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not database keys, so they shift whenever rows before them are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation and the findViewById lookups happen once per row view; a recycled convertView
        // brings its ViewHolder back through its tag.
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
        // A recycled row may still show another event's data and listener, so every field is
        // cleared and the click listener removed before returning.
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
            holder.separator.setText(new StringBuilder(item.getHourBegin().substring(0, 2)).append("h").toString());
        } else {
            holder.separator.setVisibility(View.GONE);
        }

        // Eight radii give all four corners an 8-pixel radius in x and y; the same shape backs
        // both the normal and the highlight drawable.
        RoundRectShape rect = new RoundRectShape(new float[]{8, 8, 8, 8, 8, 8, 8, 8},
                null, null);
        ShapeDrawable bg = new ShapeDrawable(rect);
        ShapeDrawable hl = new ShapeDrawable(rect);

        hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

        // Odd positions such as 3 take getListPair and even ones such as 0 or 2 take
        // getListImpair; the design values are hex strings without "#", which is prepended before
        // parsing.
        if (position % 2 == 1) {
            bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
        } else {
            bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
        }

        // StateListDrawable uses the first entry whose states match, so the empty catch-all set
        // must come last or it would hide the highlight on selected and pressed rows.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[]{android.R.attr.state_selected}, hl);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, hl);
        stateDrawable.addState(new int[]{}, bg);

        LinearLayout itemContaint = (LinearLayout) convertView.findViewById(R.id.itemList);
        itemContaint.setBackgroundDrawable(stateDrawable);

        String title = item.getName();
        // Names longer than 30 characters are cut to 25 plus "...", so a 31-character name becomes
        // 28 characters; a name of exactly 30 is left whole.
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


        // The listener captures this row's position and rebuilds the event from the cursor on
        // click instead of using the item bound above.
        holder.favoris.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                EventScheduler item = getItem(position);

                SQLiteDatabase database = DatabaseManager.getDB(mContext);
                DBSchedulerAdapter dbA = new DBSchedulerAdapter(database);
                try {
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state: checked stores flag 1 for this event, unchecked stores 0.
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
                    // Requerying reloads the favourite column from the database, and
                    // notifyDataSetChanged redraws the rows so each checkbox is set again from the
                    // stored value.
                    getCursor().requery();

                    //rafraichissement
                    EventDateAdapter.this.notifyDataSetChanged();
                } catch (SQLException e) {
                    GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
                }


            }
        });

        return convertView;
    }

    /**
     * Registers the listener for favourite changes; passing null turns the callbacks off.
     */
    public void setVisiteAction(MenuSlideAction visite) {
        this.visite = visite;

    }


    //C'est ici qu'on met toutes les variables de la cellule à afficher
    public static class ViewHolder {
        /**
         * Views looked up once when a row is inflated and kept in its tag; position is recorded
         * only at inflation time.
         */
        public TextView title;
        public TextView description;
        public TextView separator;
        public CheckBox favoris;
        public int position;
    }
}

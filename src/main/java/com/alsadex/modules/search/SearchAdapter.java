/*
 * Shows global search results from a Cursor as list rows, one title per row, with a header row
 * wherever the result type changes. getItem turns the row at a position into a model object: it
 * parses column 3 as JSON and picks the model from the type code in column 4. getView calls
 * getItem for each row's title, and SearchClickListener calls it again on a tap. isNewGroup
 * compares column 4 with the previous row and leaves the current code in prevDate, which getView
 * reads right after to pick the header text. Both helpers move the shared cursor, so each
 * repositions it before reading.
 */
package com.alsadex.modules.search;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Module;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.product.Product;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Rows are built entirely in getView rather than through the CursorAdapter newView/bindView pair,
 * so every row read goes through getItem and isNewGroup.
 */
public class SearchAdapter extends CursorAdapter {

    /**
     * Held as an Activity so the separator failure path in getView can finish it.
     */
    private Activity mContext;
    /**
     * Supplies the hex colour strings, without the leading '#', for row backgrounds, highlight and
     * title text.
     */
    private Module mDesign;
    private LayoutInflater inflate;

    /**
     * Pour la gestion des groupes
     */
    private String prevDate = "";

    /**
     * The Class ViewHolder.
     */
    public static class ViewHolder {
        /**
         * Set only when the row view is first inflated.
         */
        public int position;
        /**
         * Header text shown above the first row of each type group and hidden on the other rows.
         */
        public TextView separator;
        public TextView title;
    }

    /**
     * Instantiates a new search adapter.
     *
     * @param context the context
     * @param c       the cursor
     * @param design  the module design
     */
    public SearchAdapter(Activity context,
                         Cursor c, Module design) {
        super(context, c);
        this.mContext = context;
        this.mDesign = design;
        inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    /**
     * Returns true when the row at position starts a group: position 0 or below always does, and
     * otherwise the type code in column 4 is compared with the previous row's. Example with codes
     * EXH, EXH, SCH: positions 0 and 2 return true, position 1 false. On true, prevDate ends up
     * holding this row's code. The cursor is left on this row or the one before, which is why
     * getItem moves it again.
     */
    private boolean isNewGroup(Cursor c, int position) {
        c.moveToPosition(position);
        String curdate = c.getString(4);
        if (position <= 0) {
            prevDate = curdate;
            return true;
        } else {
            c.moveToPosition(position - 1);
            prevDate = c.getString(4);
            if (!curdate.equals(prevDate)) {
                prevDate = curdate;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not database keys, so the id passed to click listeners equals
        // the position.
        return position;
    }

    private Speaker getSpeaker(JsonNode json) {
        // A speaker is built from its JSON alone; the note, rating and favourite columns are not
        // applied.
        return new Speaker(json);
    }


    /**
     * Gets the evt schedul.
     *
     * @param json the json
     * @return the evt schedul
     */
    private EventScheduler getEvtSchedul(JsonNode json, String noteM, String noteA, int rating, int fav) {
        // Builds the model from its JSON, then overlays the two notes, the rating and the
        // favourite flag that getItem read from the cursor.
        EventScheduler schedul = new EventScheduler(json);
        schedul.setNoteM(noteM);
        schedul.setNoteA(noteA);
        schedul.setNote5(rating);
        schedul.setFavorite(fav);
        return schedul;
    }

    /**
     * Gets the exhibitor.
     *
     * @param json the json
     * @return the exhibitor
     */
    private Exhibitor getExhibitor(JsonNode json, String noteM, String noteA, int rating, int fav) {
        // Same overlay as getEvtSchedul, applied to an exhibitor.
        Exhibitor exhib = new Exhibitor(json);
        exhib.setNoteM(noteM);
        exhib.setNoteA(noteA);
        exhib.setNote5(rating);
        exhib.setFavorite(fav);
        return exhib;
    }

    /**
     * Gets the product.
     *
     * @param json the json
     * @return the product
     */
    private Product getProduct(JsonNode json, String noteM, String noteA, int rating, int fav) {
        // Same overlay again, applied to a product.
        Product pdt = new Product(json);
        pdt.setNoteM(noteM);
        pdt.setNoteA(noteA);
        pdt.setNote5(rating);
        pdt.setFavorite(fav);
        return pdt;
    }

    @Override
    public Object getItem(int position) {
        Cursor c = this.getCursor();
        c.moveToPosition(position);
        // Expected column layout: 3 holds the item JSON, 4 the type code, 5 and 6 two note
        // strings, 7 the rating and 8 the favourite flag.
        String json = c.getString(3);
        String type = c.getString(4);

        String noteM = c.getString(5);
        String noteA = c.getString(6);
        int rating = c.getInt(7);
        int fav = c.getInt(8);

        JsonFactory factory = new JsonFactory();
        ObjectMapper mapper = new ObjectMapper();

        JsonParser parser;
        JsonNode node;
        try {
            parser = factory.createJsonParser(json);
            // readTree yields the whole JSON as a tree, which each model constructor then reads
            // from.
            node = mapper.readTree(parser);
            parser.close();

            // Type codes EXH, SCH, SPK and PDT map to Exhibitor, EventScheduler, Speaker and
            // Product; any other code falls through to null.
            if (type.equals("EXH")) {
                return getExhibitor(node, noteM, noteA, rating, fav);
            } else if (type.equals("SCH")) {
                return getEvtSchedul(node, noteM, noteA, rating, fav);
            } else if (type.equals("SPK")) {
                return getSpeaker(node);
            } else if (type.equals("PDT")) {
                return getProduct(node, noteM, noteA, rating, fav);
            }
        } catch (JsonParseException e) {
            GoomeoApp.logException("Erreur de parsing lors de la récupération en cache du JSON",
                    e);
        } catch (IOException e) {
            GoomeoApp.logException("Erreur de lecture lors de la récupération en cache du JSON",
                    e);
        }
        // Null is returned for unknown codes and for JSON that fails to parse or read; getView
        // then sets no title and the click listener does nothing.
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // Inflates a row only when no recycled view is offered, caching its TextViews in the tag
        // so reuse skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflate.inflate(R.layout.list_item_header_title, null);

            holder.title = ((TextView) convertView.findViewById(R.id.titre));
            holder.position = position;
            holder.separator = ((TextView) convertView.findViewById(R.id.header));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShapeDrawable bg;
        // Eight radii give x and y for each of the four corners, so every corner is rounded by 8
        // pixels.
        float[] outerR = new float[] {8, 8, 8, 8, 8, 8, 8, 8};
        RoundRectShape rect = new RoundRectShape(outerR, null, null);

        // bg and hl share one shape but each ShapeDrawable has its own paint, so they can carry
        // different colours.
        bg = new ShapeDrawable(rect);
        // create a selector form the two RoundRectShapes
        ShapeDrawable hl = new ShapeDrawable(rect);
        hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
        // Odd positions take the design's pair colour and even ones its impair colour; position 3,
        // for example, gives 3 % 2 == 1 and so the pair colour.
        if (position % 2 == 1) {//on récupère la nature de la position
            bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
        } else {
            bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
        }
        // States are matched in the order added, so the empty state set must come last as the
        // fallback; placed first, it would match every state and the highlight would never show.
        StateListDrawable stateDrawable = new StateListDrawable();
        stateDrawable.addState(new int[] {android.R.attr.state_selected}, hl);
        stateDrawable.addState(new int[] {android.R.attr.state_pressed}, hl);
        stateDrawable.addState(new int[] {}, bg);
        LinearLayout itemContaint = (LinearLayout)convertView.findViewById(R.id.itemList);
        itemContaint.setBackgroundDrawable(stateDrawable);


        // Gestion des séparateurs
        if (isNewGroup(getCursor(), position)) {
            try {
                holder.separator.setVisibility(TextView.VISIBLE);
                // Each code shows the menu's title for the matching module; a code outside these
                // four leaves the separator visible with whatever text it already had.
                if (prevDate.equals("EXH")) {
                    holder.separator.setText(ModuleContainer.getMenu().getTitleModule(9));
                }
                if (prevDate.equals("SCH")) {
                    holder.separator.setText(ModuleContainer.getMenu().getTitleModule(2));
                }
                if (prevDate.equals("SPK")) {
                    holder.separator.setText(ModuleContainer.getMenu().getTitleModule(11));
                }
                if (prevDate.equals("PDT")) {
                    holder.separator.setText(ModuleContainer.getMenu().getTitleModule(14));
                }
            } catch (NullPointerException e) {
                if (ModuleContainer.getMenu() == null || ModuleContainer.getModDesign() == null) {
                    GoomeoApp.setCloseApplication(true);
                    GoomeoApp.RESTART_BUG = true;
                }
                mContext.finish();
            }
        } else {
            // The separator is hidden, not just cleared, because a recycled view may have shown a
            // header.
            holder.separator.setVisibility(TextView.GONE);
        }

        // Called after isNewGroup; getItem moves the cursor back to this position itself before
        // reading.
        final Object item = getItem(position);

        holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
        if (item instanceof Exhibitor) {
            holder.title.setText(((Exhibitor) item).getName());
        }
        if (item instanceof EventScheduler) {
            holder.title.setText(((EventScheduler) item).getName());
        }
        if (item instanceof Speaker) {
            holder.title.setText(((Speaker) item).getName());
        }
        if (item instanceof Product) {
            holder.title.setText(((Product) item).getName());
        }
        return convertView;
    }

}

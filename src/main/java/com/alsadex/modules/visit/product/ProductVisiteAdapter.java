/*
 * Turns each cursor row of favorite products into a list row with a shortened title, a favorite
 * box and a done box, painted with alternating rounded backgrounds from the module design colors.
 * getItem reads a Product from fixed cursor columns, and getView builds or reuses a row through
 * ViewHolder and binds that product to it. Clicking either box writes the new state through
 * DBProductsVisiteAdapter for the current event, updates the product, requeries the cursor and
 * calls notifyDataSetChanged so the list redraws. All row building happens in getView.
 */
package com.alsadex.modules.visit.product;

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

import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.product.Product;
import com.alsadex.orthotec.R;

public class ProductVisiteAdapter extends CursorAdapter {

    private com.alsadex.models.Module mDesign;
    private Context mContext;

    private LayoutInflater inflater;

    public ProductVisiteAdapter(Context context, com.alsadex.models.Module design, Cursor c) {
        super(context, c);
        this.mContext = context;
        this.mDesign = design;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return super.getCount();
    }

    /**
     * Builds a new Product from the row at position using fixed column indexes: 2 id, 3 icon, 4
     * name, 5 vip, 6 favorite, 7 checked.
     */
    public Product getItem(int position) {
        final Cursor req = getCursor();
        req.moveToPosition(position);

        int spkId = req.getInt(2);
        int vip = req.getInt(5);
        String name = req.getString(4);
        String icon = req.getString(3);

        Product spk = new Product(spkId, name, vip, icon);
        spk.setFavorite(req.getInt(6));
        spk.setChecked(req.getInt(7));

        return spk;
    }

    /**
     * Uses the row position as the id, so the id passed to click listeners is the position, not
     * the product id.
     */
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView title, description;
        public CheckBox checked, favoris;
        public int position;
        public LinearLayout opaque;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final Product item = getItem(position);

        final ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored in the view tag; otherwise the stored holder is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            vi = inflater.inflate(R.layout.list_item_visite_title_description, null);
            holder.title = (TextView) vi.findViewById(R.id.titre); // title
            holder.description = (TextView) vi.findViewById(R.id.description);
            holder.checked = (CheckBox) vi.findViewById(R.id.checked_button);
            holder.favoris = (CheckBox) vi.findViewById(R.id.favorite_button);
            holder.position = position;
            holder.opaque = (LinearLayout) vi.findViewById(R.id.opaque_bck);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        // Gestion du selecteur

        final RoundRectShape rect = new RoundRectShape(new float[] {8, 8, 8, 8, 8, 8, 8, 8}, null,
                null);
        // Both drawables share one shape with radius 8 on every corner and differ only in paint
        // color.
        final ShapeDrawable bg = new ShapeDrawable(rect);
        final ShapeDrawable hl = new ShapeDrawable(rect);

        hl.getPaint().setColor(Color.parseColor('#' + mDesign.getListHighlight()));
        // Rows 0, 2 and 4 take getListImpair, and rows 1 and 3 take getListPair.
        if ((position % 2) == 1) {
            bg.getPaint().setColor(Color.parseColor('#' + mDesign.getListPair()));
        } else {
            bg.getPaint().setColor(Color.parseColor('#' + mDesign.getListImpair()));
        }
        
        // Selected and pressed show the highlight; the empty state set matches every state, so it
        // is added last as the fallback, because the first matching entry wins.
        final StateListDrawable s1 = new StateListDrawable();
        s1.addState(new int[] {android.R.attr.state_selected}, hl);
        s1.addState(new int[] {android.R.attr.state_pressed}, hl);
        s1.addState(new int[] {}, bg);
        
        vi.setBackgroundDrawable(s1);

        // Fin de gestion du selecteur

        String title = item.getName();

        // Names longer than 26 characters keep their first 23 plus an ellipsis, so a 30-character
        // name becomes 26 characters.
        if (title.length() > 26) {
            title = title.substring(0, 23) + "...";
        }
        holder.title.setText(title);
        holder.title.setTextColor(Color.parseColor('#' + mDesign.getTxtColor()));
        // The favorite box is always drawn checked because the activity fills this list from
        // getFavoriteProducts.
        holder.favoris.setChecked(true);

        // Both branches set the box and the strike-through explicitly, so a recycled row never
        // keeps the previous product's state.
        if(item.getChecked() == 1) {
            holder.checked.setChecked(true);
            holder.title.getPaint().setStrikeThruText(true);
            holder.description.getPaint().setStrikeThruText(true);
        } else {
            holder.checked.setChecked(false);
            holder.title.getPaint().setStrikeThruText(false);
            holder.description.getPaint().setStrikeThruText(false);
        }

        // A new listener replaces the old one on every bind, so a recycled box acts on the product
        // of its current position.
        holder.favoris.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Product spk = item;

                final SQLiteDatabase database = DatabaseManager.getDB(mContext);
                final DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);

                try {
                    // isChecked already reflects the toggle this click made, so it gives the value
                    // to store: 1 to add the favorite, 0 to remove it.
                    if(((CheckBox) v).isChecked()) {
                        db.addFavoris(spk.getId(), GoomeoApp.getEventId(), 1);
                        spk.setFavorite(1);
                    } else {
                        db.addFavoris(spk.getId(), GoomeoApp.getEventId(), 0);
                        spk.setFavorite(0);
                    }

                    // Requery reloads the adapter's cursor from the database, and
                    // notifyDataSetChanged redraws the rows from that data.
                    getCursor().requery();
                    notifyDataSetChanged();
                } catch (SQLException e) {
                    GoomeoApp.logException("Erreur ouverture BDD");
                }
            }
        });

        final ViewHolder copyHolder = holder;

        // Stores the done flag for the current event the same way the favorite box does and
        // strikes through the title at once; the description is struck through by getView when the
        // rows redraw after the requery.
        holder.checked.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Product spk = item;

                final SQLiteDatabase database = DatabaseManager.getDB(mContext);
                final DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);

                try {
                    if(((CheckBox) v).isChecked()) {
                        db.addChecked(spk.getId(), GoomeoApp.getEventId(), 1);
                        spk.setChecked(1);
                        copyHolder.title.getPaint().setStrikeThruText(true);
                    } else {
                        db.addChecked(spk.getId(), GoomeoApp.getEventId(), 0);
                        spk.setChecked(0);
                        copyHolder.title.getPaint().setStrikeThruText(false);
                    }

                    getCursor().requery();
                    notifyDataSetChanged();
                } catch (SQLException e) {
                    GoomeoApp.logException("Erreur ouverture BDD");
                }
            }
        });
        return vi;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

}

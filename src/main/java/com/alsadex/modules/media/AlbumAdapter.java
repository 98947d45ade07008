/*
 * Feeds a ListView with one row per Album, showing the album name and its element count. Rows are
 * inflated once and then recycled through a ViewHolder kept in the view tag. Each getView call
 * recolors the two texts from the design Module. It also rebuilds a rounded background that
 * alternates two colors by row parity and switches to a highlight color while the row is selected
 * or pressed.
 */
package com.alsadex.modules.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alsadex.models.media.Album;
import com.alsadex.orthotec.R;

import java.util.ArrayList;

public class AlbumAdapter extends BaseAdapter
{
    protected Activity activity;
    protected ArrayList<Album> data;
    /**
     * Static, so every adapter shares one inflater, which each constructor call replaces.
     */
    protected static LayoutInflater inflater = null;
    protected com.alsadex.models.Module mDesign;

    public AlbumAdapter(Activity act, ArrayList<Album> listItem, com.alsadex.models.Module design)
    {
        activity = act;
        data = listItem;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mDesign = design;
    }

    public int getCount()
    {
        return data.size();
    }

    public Album getItem(int position)
    {
        return data.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Redéfinition de la méthode getView afin que chaque item de notre liste soit constitué selon la vue/template list_item_title_nombre_no_padding
     * et que les données soient ajoutées dans cette mise en forme
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        ViewHolder holder;

        // A null convertView means no recycled row exists, so a new one is inflated and its
        // TextViews are looked up once and stored as the tag; recycled rows take the else branch
        // and reuse that holder.
        if (convertView == null)
        {
            vi = inflater.inflate(R.layout.list_item_title_nombre_no_padding, null);

            // cache the views
            holder = new ViewHolder();
            holder.title = (TextView) vi.findViewById(R.id.titre);
            holder.nbElements = (TextView) vi.findViewById(R.id.nombre);
            vi.setTag(holder);
        }

        // reuse views
        else
            holder = (ViewHolder) vi.getTag();

        Album item = data.get(position);

        // Titre album
        String text = item.getName();
        // Names over 35 characters become their first 35 plus "...", e.g. a 50-character name
        // shows as 38 characters; a null name reaches setText unchanged.
        if (text != null) {
            if (text.length() > 35)
                text = text.substring(0, 35) + "...";
        }
        holder.title.setText(text);
        // A '#' is prefixed before parsing, so the design value must be a bare hex string such as
        // 336699.
        holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

        // Nombre de fichiers associés à l'album
        holder.nbElements.setText("(" + String.valueOf(item.getNbElements()) + ")");
        holder.nbElements.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

        // Couleur paire / impaire pour chaque item
        float[] outerRadii = new float[] { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f };
        // Eight radii give each of the four corners an x and a y radius of 8.
        RoundRectShape rect = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable draw = new ShapeDrawable(rect);
        ShapeDrawable highlight = new ShapeDrawable(rect);
        highlight.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
        // Rows 1, 3, 5 take the getListPair color and rows 0, 2, 4 the getListImpair color.
        if (position % 2 == 1)
            draw.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
        else
            draw.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));

        // On définit un StateList Drawable, qui permet de définir par "état" un drawable
        StateListDrawable sld = new StateListDrawable();
        // sélectionné / pressé
        sld.addState(new int[]
        { android.R.attr.state_selected }, highlight);
        sld.addState(new int[]
        { android.R.attr.state_pressed }, highlight);
        // A StateListDrawable uses the first entry whose states match, and this empty set matches
        // anything, so it must come last or the highlight would never show.
        sld.addState(new int[]
        {}, draw);
        vi.setBackgroundDrawable(sld);

        return vi;
    }

    public static class ViewHolder
    {
        public TextView title;
        public TextView nbElements;
    }

}

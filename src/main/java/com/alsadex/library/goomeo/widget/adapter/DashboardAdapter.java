package com.alsadex.library.goomeo.widget.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.MenuButton;
import com.alsadex.orthotec.R;

/**
 * Grid adapter for menu buttons: a bundled icon when one is set, replaced by a cached custom icon
 * loaded in the background.
 */
public class DashboardAdapter extends BaseAdapter {
    private Activity context;
    private MenuButton[] entries;
    LayoutInflater inflater;
    private int txtColor;

    public DashboardAdapter(Activity context, MenuButton[] entries, String txtColor) {
        this.context = context;
        this.entries = entries;
        // The colour is parsed once here, with '#' prepended; a malformed string throws from the
        // constructor.
        this.txtColor = Color.parseColor("#" + txtColor);
        this.inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        /* Inflate the view if needed */
        View vi = convertView;

        /* Put holder to View */
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.menu_item, null);

            holder = new ViewHolder();

            holder.thumb = (ImageView) vi.findViewById(R.id.icon);
            holder.titre = (TextView) vi.findViewById(R.id.title_menu_item);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        /* Get Elements */
        MenuButton bouton = entries[position];

        /* Fill value */
        holder.titre.setText(bouton.getTitle());
        holder.titre.setTextColor(txtColor);

        // The "persoicon_" tag marks a thumbnail already handed to a loader for that icon URL.
        final boolean iconShown = bouton.hasUrlIcon()
                && ("persoicon_" + bouton.getUrlIcon()).equals(holder.thumb.getTag());

        /* Add Icon */
        if (bouton.getIcon() != 0 && !iconShown) {
            Drawable img = GoomeoApp.getContext().getResources().getDrawable(bouton.getIcon());
            holder.thumb.setBackgroundDrawable(new StateDrawable(new Drawable[]{img}));
        }

        /* Load Personnal Icon */
        if (bouton.hasUrlIcon()) {
            // A view already holding the tag for this button's icon does not start another load.
            if (!iconShown) {
                holder.thumb.setTag("persoicon_" + bouton.getUrlIcon());
                new LoadIcon().execute(holder.thumb, position);
            }
        } else {
            holder.thumb.setTag(null);
        }

        return vi;
    }

    @Override
    public int getCount() {
        return entries.length;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell buttons apart.
        return 0;
    }

    @Override
    public MenuButton getItem(int position) {
        // Positions past the end give null instead of throwing; negative positions still throw.
        return position < getCount() ? entries[position] : null;
    }

    /**
     * View Holder
     */
    public static class ViewHolder {
        public ImageView thumb;
        public TextView titre;
    }

    /**
     * Layered drawable that darkens itself while pressed or selected so an icon set as a plain
     * background still shows touch feedback.
     */
    public class StateDrawable extends LayerDrawable {
        public StateDrawable(Drawable[] layers) {
            super(layers);
        }

        /*
           * This method is called when the buttons state changes, so we override it to
           * simply apply our color filter if the drawable state is now set to
           * state_selected or state_pressed. Otherwise we clear the color filter (passing null
           * to setColorFilter() on a Drawable will clear the color filter).
           */

        @Override
        protected boolean onStateChange(int[] states) {
            //Iterate through the array of states, which will consist of integer constants.
            for (int state : states) {
                // Every state in the array is visited in turn, so the last one decides: a pressed
                // entry followed by any other state clears the filter again.
                switch (state) {
                    case android.R.attr.state_pressed:
                    case android.R.attr.state_selected:
                        // 0x7f000000 is black at about half alpha, drawn over the icon's own
                        // pixels only.
                        this.setColorFilter(0x7f000000, PorterDuff.Mode.SRC_ATOP);
                        break;

                    case -android.R.attr.state_pressed:
                    case -android.R.attr.state_selected:
                    default:
                        this.setColorFilter(null);
                }
            }
            return super.onStateChange(states);
        }

        /*
           * This method just tells Android that our LayerDrawable is a stateful
           * Drawable.
           */

        @Override
        public boolean isStateful() {
            // Without this the framework never calls onStateChange and the press tint would not
            // appear.
            return true;
        }
    }

    /**
     * Loads a custom icon from the per-event image cache off the main thread, falling back to the
     * bundled icon when the cache returns nothing.
     */
    private class LoadIcon extends AsyncTask<Object, Object, Bitmap> {
        private ImageView titleView;
        private MenuButton bouton;

        @Override
        protected Bitmap doInBackground(Object... params) {
            // params must be the target ImageView followed by the Integer row position.
            titleView = (ImageView) params[0]; // View
            bouton = entries[(Integer) params[1]]; // position

            Bitmap image = null;
            if (bouton.hasUrlIcon()) {
                // Icone persos
                ImageCache imgCache = new ImageCache(String.valueOf(GoomeoApp.getEventId()));
                image = imgCache.getImage(bouton.getUrlIcon());
            }
            return image;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                Drawable img = new BitmapDrawable(result);
                titleView.setBackgroundDrawable(new StateDrawable(new Drawable[]{img}));
            } else if (bouton.getIcon() != 0) {
                // Icone Menu
                Drawable img = GoomeoApp.getContext().getResources().getDrawable(bouton.getIcon());
                titleView.setBackgroundDrawable(new StateDrawable(new Drawable[]{img}));
            }
            // TitleView is not FocusableTouch Mode
            titleView.setFocusable(false);
            titleView.setFocusableInTouchMode(false);
        }
    }
}

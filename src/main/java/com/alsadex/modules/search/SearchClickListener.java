/*
 * Opens the detail screen for a tapped search result. It turns the row into a model with the
 * adapter's getItem and chooses the target activity from the model's runtime type. Each branch
 * starts its own activity, passing the item or its id and, for three of the four types, a title
 * taken from the menu.
 */
package com.alsadex.modules.search;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;

import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.product.Product;
import com.alsadex.models.scheduler.EventScheduler;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.product.ProductFicheActivity;
import com.alsadex.modules.scheduler.FicheSchedulActivity;
import com.alsadex.modules.speaker.SpeakerFicheActivity;

public class SearchClickListener implements AdapterView.OnItemClickListener {

    private ModuleActivity mContext;
    /**
     * Typed as CursorAdapter, but getItem must return the model objects, as SearchAdapter does.
     */
    private CursorAdapter mAdapter;

    public SearchClickListener(ModuleActivity c, CursorAdapter adapter) {
        this.mContext = c;
        this.mAdapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        // Parses the row again; a null result, from an unknown type or bad JSON, matches no
        // branch, and the tap does nothing.
        final Object item = mAdapter.getItem(pos);
        if (item instanceof Exhibitor) {
            Intent ficheExhib = new Intent(mContext, FicheExhibitor.class);
            ficheExhib.putExtra("com.alsadex.models.Exhibitor", (Exhibitor) item);
            // The title is the menu's exhibitor module title, the same one SearchAdapter shows in
            // this group's header.
            ficheExhib.putExtra(
                    "title",
                    ModuleContainer.getMenu().getTitleModule(9));
            // NEW_TASK is set on the exhibitor, schedule and speaker intents but not on the
            // product one.
            ficheExhib.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(ficheExhib);
        }
        if (item instanceof EventScheduler) {
            EventScheduler event = (EventScheduler) item;
            Intent intent = new Intent(mContext, FicheSchedulActivity.class);
            intent.putExtra("com.alsadex.models.scheduler.EventSchedul", event);
            intent.putExtra("title",
                    ModuleContainer.getMenu().getTitleModule(2));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
        if (item instanceof Speaker) {
            Intent fiche = new Intent(mContext, SpeakerFicheActivity.class);
            // Only the speaker's id is passed, not the whole object.
            fiche.putExtra("id", ((Speaker) item).getId());
            fiche.putExtra("title",
                    ModuleContainer.getMenu().getTitleModule(11));
            fiche.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(fiche);
        }
        if (item instanceof Product) {
            Intent ficheExhib = new Intent(mContext, ProductFicheActivity.class);
            // The product goes under the key "product", with no title extra.
            ficheExhib.putExtra("product", (Product) item);
            mContext.startActivity(ficheExhib);
        }
    }

}

/*
 * Cursor-backed product list that puts a section header row before each group of products sharing
 * a leading character and implements SectionIndexer for fast scrolling. The constructor walks the
 * cursor once with an AlphabetIndexer on column 1 to record, for each used section, its rank among
 * used sections and the list position of its header. getSectionForPosition, getPositionForSection
 * and getItemViewType use these maps to tell headers from products, and getItem and getView
 * subtract the headers before a row to reach its cursor row. Product rows show name, icon and a
 * favourite checkbox that writes to the database and requeries the cursor.
 */
package com.alsadex.modules.product.adapter;

import android.app.Activity;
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
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.DBProductsVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.models.product.Product;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ProductAlphaAdapter  extends CursorAdapter implements SectionIndexer  {
	private Activity mContext;
	private LayoutInflater inflate;
	
	private com.alsadex.models.Module mDesign;

	public ImageLoader imageLoader;

	/**
	 * Section numbers are indexes into the string " #0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ": 0 for
	 * space, 1 for '#', 2 to 11 for digits and 12 to 37 for letters.
	 */
	private AlphabetIndexer alphaIndexer;
	/**
	 * Section number to list position of its header row, kept sorted by section as a TreeMap.
	 */
	private Map<Integer, Integer> sectionToPosition;
	/**
	 * Section number to the count of used sections before it, which is the number of header rows
	 * above its first product.
	 */
	private Map<Integer, Integer> sectionToOffset;
	/**
	 * Used section numbers in ascending order; entry i is the section whose header is the (i+1)th
	 * in the list.
	 */
	private int[] usedSectionNumbers;

	private MenuSlideAction visite;

	/****
	 * Implémentation de vues sans adapter lourd ...
	 */
	private static final int TYPE_NORMAL = 0;
	private static final int TYPE_HEADER = 1;
	private static final int TYPE_COUNT  = 2;

	public static class ViewHolder  {
		public TextView title;
		public ImageView image;
		public CheckBox favoris;
		public int position;
	}

    public ProductAlphaAdapter(Activity context, Cursor c, com.alsadex.models.Module design) {
        super(context, c);
        this.mContext = context;
        inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = new ImageLoader(context.getApplicationContext());
        this.mDesign = design;

        this.imageLoader.setStuId(R.drawable.img_empty);

        // Column 1 of the cursor, the product name, is the indexed column.
        alphaIndexer = new AlphabetIndexer(c, 1, " #0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        this.sectionToPosition = new TreeMap<Integer, Integer>();
        this.sectionToOffset = new HashMap<Integer, Integer>();

        // Preprocessing step to calculate the sectionnumber to position mapping
        int sectionCount = super.getCount();
        // Walking rows from last to first leaves each section mapped to its first row, e.g. rows
        // Apple, Avocado, Banana give {A: 0, B: 2}.
        for (int counter = sectionCount - 1; counter >= 0; counter--) {
            this.sectionToPosition.put(alphaIndexer.getSectionForPosition(counter), counter);
        }

        int offsetCounter = 0;
        this.usedSectionNumbers = new int[this.sectionToPosition.keySet().size()];

        // Ranks follow TreeMap key order, so with A and B used the offsets are {A: 0, B: 1}.
        for (Integer sectionNumber : this.sectionToPosition.keySet()) {
            this.sectionToOffset.put(sectionNumber, offsetCounter);
            this.usedSectionNumbers[offsetCounter] = sectionNumber;
            offsetCounter++;
        }

        for (Integer sectionNumber : this.sectionToPosition.keySet()) {
            // Adding the rank to the first row gives the header position: {A: 0, B: 3}, so the
            // list reads header A, Apple, Avocado, header B, Banana.
            Integer finalSectionPosition = this.sectionToPosition.get(sectionNumber) + this.sectionToOffset.get(sectionNumber);
            this.sectionToPosition.put(sectionNumber, finalSectionPosition);
        }
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public int getCount() {
		// Product rows plus one header per used section, e.g. 3 + 2 = 5 in the example above; an
		// empty cursor gives 0.
		return super.getCount() != 0 ? super.getCount() + this.usedSectionNumbers.length : 0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getPositionForSection(int sectionNumber) {
		int offsetPosition = 0;
		int sectionPosition = 0;
		// Check if we actually have a mapping
		if (!this.sectionToOffset.containsKey(sectionNumber)) {
			// Loop through all sectionnumbers till we reach the end or till we find a section number with a value mapping to the sectionnumber
			int counter = 0;
			int max = this.usedSectionNumbers.length;
			while (counter < max && sectionNumber > this.usedSectionNumbers[counter]) {
				counter++;
			}

			// If sectionCounter its value reaches the max offsetCounter, there is no highest section number with a value
			if (counter == max) {
				// e.g. section C with only A and B used returns getCount(), 5.
				offsetPosition = this.getCount();
			} else {
				// An unused section before or between used ones maps to the header of the next
				// used section, found from that section's first row plus its rank.
				sectionPosition = alphaIndexer.getPositionForSection(this.usedSectionNumbers[counter]);
				offsetPosition = this.sectionToOffset.get(this.usedSectionNumbers[counter]) + sectionPosition;
			}
		} else {
			// For a used section the indexer's first row plus the rank is the header position,
			// e.g. B gives row 2 + 1 = 3.
			sectionPosition = alphaIndexer.getPositionForSection(sectionNumber);
			offsetPosition = this.sectionToOffset.get(sectionNumber) + sectionPosition;
		}
		return offsetPosition;
	}

	@Override
	public int getSectionForPosition(int positionNumber) {
		int counter = 0;
		int max = this.usedSectionNumbers.length;

		// Looping through all sectionnumbers till we find a section mapping with a higher value
		while (counter < max && positionNumber >= this.sectionToPosition.get(this.usedSectionNumbers[counter])) {
			counter++;
		}

		// Returns the last section whose header is at or before the position, e.g. position 4
		// passes headers 0 and 3 and gives B; the result is a section number that indexes
		// getSections().
		return (counter == 0) ? this.usedSectionNumbers[0] : this.usedSectionNumbers[counter - 1];
	}

	@Override
	public Object[] getSections() {
		return alphaIndexer.getSections();
	}

	@Override
	public int getItemViewType(int position) {
		// A row is a header exactly when it is its own section's header position, e.g. 3 is a
		// header and 4 is not.
		return position == this.getPositionForSection(this.getSectionForPosition(position)) ? TYPE_HEADER : TYPE_NORMAL;
	}

	public Product getProduct(int position) {
		Product pdt = null;
		// A negative cursor row yields null.
		if (position >= 0) {

			Cursor req = this.getCursor();					
			req.moveToPosition(position);

			// Columns 1 to 11 are read by index, so the query has to return them in this order.
			String name       = req.getString(1);
			String noteM      = req.getString(2);
			String noteA      = req.getString(3);
			int    rating     = req.getInt(4);
			int    fav        = req.getInt(5);
			String icon       = req.getString(6);
			int    vip        = req.getInt(7);
			String xtra1      = req.getString(8);
			String xtra2      = req.getString(9);
			String xtra3      = req.getString(10);
			int    id		  = req.getInt(11);

			System.out.println(name);

			// A leading underscore is dropped, so "_Foo" is shown as "Foo".
			if (name.length()>0 && name.startsWith("_"))
				name = name.substring(1, name.length());

			pdt = new Product(id, name, vip, icon, xtra1, xtra2, xtra3);
			pdt.setFavorite(fav);
			pdt.setNote5(rating);
			pdt.setNoteA(noteA);
			pdt.setNoteM(noteM);
		}
		return pdt;
	}
	
	@Override
    public Product getItem(int position) {
        // Headers return null; for a product, subtracting its section rank and one for its own
        // header gives the cursor row, e.g. list position 4 in section B gives 4 - 1 - 1 = 2,
        // Banana.
        switch(this.getItemViewType(position)) {
            case TYPE_NORMAL:
                final int sectionForPosition = this.getSectionForPosition(position);
                final int correctPosition = position - this.sectionToOffset.get(sectionForPosition) - 1;
                return this.getProduct(correctPosition);
            default:
                return null;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
		// Two view types are declared so the ListView only recycles header views into header rows
		// and product views into product rows, which the lookups and casts below rely on.
		switch(this.getItemViewType(position)) {
			case TYPE_HEADER:
				if (convertView == null) {
					convertView = inflate.inflate(R.layout.list_item_section, parent, false);
				}
				final TextView header = convertView.findViewById(R.id.header);
				header.setText((String) this.getSections()[this.getSectionForPosition(position)]);
				break;
            default:
                final ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflate.inflate(R.layout.list_item_button_title_image, null);

                    holder.title = convertView.findViewById(R.id.titre);
                    holder.image = convertView.findViewById(R.id.icon);
                    holder.favoris = convertView.findViewById(R.id.favorite_button);

                    holder.position = position;

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Same list-to-cursor conversion as getItem.
                Product exhib   = getProduct(position - this.sectionToOffset.get(this.getSectionForPosition(position)) - 1);

                if (exhib != null) {
                    //rectangle arrondi pour l'affichage des items de la liste
                    RoundRectShape rect = new RoundRectShape(new float[] { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f }, null, null);
                    ShapeDrawable bg = new ShapeDrawable(rect);
                    ShapeDrawable drawable = new ShapeDrawable(rect);
                    drawable.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

                    // Parity uses the list position with header rows counted; a VIP product then
                    // overrides it with the privilege colour.
                    if (position % 2 == 1) {
                        bg.getPaint().setColor(Color.parseColor("#"+ mDesign.getListPair()));
                    }
                    else {
                        bg.getPaint().setColor(Color.parseColor("#"+ mDesign.getListImpair()));
                    }

                    //couleur de fond des éléments premium
                    if (exhib.getVip() == 1){
                        bg.getPaint().setColor(Color.parseColor("#"+ mDesign.getListPrivilege()));
                    }

                    StateListDrawable sld = new StateListDrawable();
                    sld.addState(new int[] { android.R.attr.state_selected }, drawable);
                    sld.addState(new int[] { android.R.attr.state_pressed }, drawable);
                    sld.addState(new int[] {}, bg);
                    convertView.setBackgroundDrawable(sld);

                    //titre
                    String title = exhib.getName();

                    // Names over 30 characters are cut to 26 plus an ellipsis, e.g. 35 characters
                    // become 29.
                    if (title.length()>30)
                        title = title.substring(0, 26)+"...";

                    holder.title.setText(title);
                    //On applique la couleur de texte exhibe par le design
                    holder.title.setTextColor(Color.parseColor("#"+ mDesign.getTxtColor()));

                    //image
                    holder.image.setTag("empty"+String.valueOf(position));
                    String exhibURL = exhib.getIcon();
                    if(exhibURL != null) {
                        holder.image.setTag(exhib.getIcon());
                        imageLoader.DisplayImage( exhib.getIcon(), mContext, holder.image);
                    }
                    else {
                        holder.image.setTag("empty"+String.valueOf(position));
                        imageLoader.DisplayImage(null, mContext, holder.image);
                    }

                    //favoris
                    if (exhib.getFavorite() == 0){
                        holder.favoris.setChecked(false);
                    }
                    else {
                        holder.favoris.setChecked(true);
                    }
                    holder.favoris.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The product is looked up again at click time from the current
                                // cursor instead of reusing the one bound above.
                                Product exhib   = getProduct(position - sectionToOffset.get(getSectionForPosition(position)) - 1);
                                SQLiteDatabase database = DatabaseManager.getDB(mContext);
                                DBProductsVisiteAdapter db = new DBProductsVisiteAdapter(database);
                                try {
                                    // The checkbox has already toggled when onClick runs, so its
                                    // new state is stored: 1 adds the favourite, 0 removes it, and
                                    // the slide menu counter follows when a visite action is set.
                                    if (((CheckBox)v).isChecked()){
                                        db.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 1);
                                        exhib.setFavorite(1);
                                        if (visite != null)
                                            visite.addFavoris();
                                    }
                                    else {
                                        db.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 0);
                                        exhib.setFavorite(0);
                                        if (visite != null)
                                            visite.deleteFavoris();
                                    }
                                    // Requerying reloads the favourite column so the rebind shows
                                    // the stored value.
                                    getCursor().requery();
                                    notifyDataSetChanged();
                                } catch(SQLException e) {
                                    // A database error is only logged, and the checkbox keeps its
                                    // toggled state.
                                    GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
                                }

                            }
                    });
                }
                break;
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled()	{
		  // Returning false makes the ListView consult isEnabled, which disables header rows so
		  // they cannot be tapped.
		  return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return this.getItemViewType(position) != TYPE_HEADER;
	}

	public void setVisiteAction (MenuSlideAction visite) {
		// Optional; when it is never set, favourite changes leave the slide menu counter
		// untouched.
		this.visite = visite;
	}

}

/*
 * Shows exhibitors from a cursor as a flat list in which a non-VIP row whose chosen extra field
 * differs from that of the nearest earlier non-VIP row shows that value as a header above itself.
 * getView reads each row through getExhib, asks isNewGroup whether to show the header, then builds
 * the row from the Module design colours, the ImageLoader icon and a favourite checkbox. Ticking
 * the checkbox writes to the database, requeries the cursor and rebinds the list. getExhib moves
 * the adapter's single shared cursor, and isNewGroup calls it many times.
 */
package com.alsadex.modules.exhibitor;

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
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.orthotec.R;

public class ExhibitorXtraAdapter extends CursorAdapter {

	/**
	 * Which of the three extra fields, read through Exhibitor.getXtra, groups the list; it is set
	 * once in the constructor.
	 */
	private int						currentXtra;
	private MenuSlideAction			visite;
	/**
	 * getView inflates one layout for every row and shows or hides the header inside it.
	 */
	private static final int		VIEW_TYPE_COUNT	= 2;
	private LayoutInflater			inflate;
	public ImageLoader				imageLoader;
	private Activity				mContext;
	private com.alsadex.models.Module	mDesign;

	/**
	 * Cached child views of one row, stored as the row's tag so a recycled row skips findViewById;
	 * position keeps the position the row was first inflated for and is not updated on reuse.
	 */
	public static class ViewHolder {

		public TextView	separator;
		public TextView				title;
		public ImageView			image;
		public CheckBox				favoris;
		public int					position;

	}
	
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	public ExhibitorXtraAdapter(Activity context, Cursor c, com.alsadex.models.Module design, int xtra) {
		super(context, c);
		mContext = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context.getApplicationContext());
		mDesign = design;
		
		imageLoader.setStuId(R.drawable.img_empty);
		
		currentXtra = xtra;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inutilisé mais nécessaire lors d'un override
		return null;
	}

	/**
	 * Retourne le nombre d'éléments contenus dans l'adapter
	 * <p>
	 * <b>Note : </b> Le nombre d'items égale au nombre d'exposants
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * Worked case: rows A (xtra "X"), a VIP row, B ("X"), C ("Y") give headers on A and C only. If
	 * no earlier non-VIP row exists, prevXtra stays "" and any non-empty value starts a group.
	 * Each call reads rows backward until it finds a non-VIP one, so a long run of VIP rows costs
	 * one cursor read per row.
	 */
	private boolean isNewGroup(Exhibitor exhib, final int position) {
		boolean value = false;
		int vip = exhib.getVip();
		
		if (vip != 1 && position >= 0) {
			if (position > 0) { // Si 2e donnée et +
				String curXtra = exhib.getXtra(currentXtra); // Xtra en cours
				// Récupération de l'exposant précédent (non vip) et de sa Xtra
				// prevXtra comes from the nearest earlier non-VIP row, so a VIP row between two rows
				// with the same xtra does not break their group, whatever the order rows are bound in.
				String prevXtra = "";
				for (int i = position - 1; i >= 0; i--) {
					Exhibitor prevExhib = getExhib(i);
					if (prevExhib.getVip() == 0) {
						prevXtra = prevExhib.getXtra(currentXtra);
						break;
					}
				}
				// curXtra is never null: the list query keeps only rows where this xtra is set.
				if (!curXtra.equals(prevXtra)) {
					value = true;
				}
			} else { // 1ere donnée
				if (exhib.getVip() == 0) {
					value = true;
				}
			}
		}
		return value;
	}
	
	/**
	 * Reads fixed column indices 1 to 11 (column 0 is not read) after moving the shared cursor, so
	 * code reading the cursor directly must reposition it first. A leading underscore is stripped
	 * from the name, e.g. "_Stand" becomes "Stand".
	 */
	public Exhibitor getExhib(int position) {
		Cursor req = this.getCursor();
		req.moveToPosition(position);

		
		String name = req.getString(1);
		String noteM = req.getString(2); // noteManuelle
		String noteA = req.getString(3); // noteAuto
		int rating = req.getInt(4); 
		int fav = req.getInt(5);
		String icon = req.getString(6);
		int vip = req.getInt(7);
		String xtra1 = req.getString(8);
		String xtra2 = req.getString(9);
		String xtra3 = req.getString(10);
		int id = req.getInt(11);
		
		if (name.length() > 0 && name.startsWith("_")) {
			name = name.substring(1, name.length());
		}
		Exhibitor exhib = new Exhibitor(id, name, vip, icon, xtra1, xtra2, xtra3);
		exhib.setFavorite(fav);
		exhib.setNote5(rating);
		exhib.setNoteA(noteA);
		exhib.setNoteM(noteM);
		
		return exhib;
	}
	
	/**
	 * Positions map one to one onto cursor rows, because headers live inside rows rather than as
	 * separate items.
	 */
	@Override
	public Exhibitor getItem(final int position) {
		return getExhib(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.inflate.inflate(R.layout.list_item_button_title_image, null);
			holder.title = (TextView) convertView.findViewById(R.id.titre);
			holder.image = (ImageView) convertView.findViewById(R.id.icon);
			holder.favoris = (CheckBox) convertView.findViewById(R.id.favorite_button);
			holder.position = position;
			holder.separator = (TextView) convertView.findViewById(R.id.header);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Values are read into this object before isNewGroup moves the cursor, so the later steps
		// are not affected by that scan.
		final Exhibitor exhib = getExhib(position);
		
		// XTRA
		if (isNewGroup(exhib, position)) {
			holder.separator.setVisibility(View.VISIBLE);
			holder.separator.setText(exhib.getXtra(currentXtra));
		} else {
			holder.separator.setVisibility(View.GONE);
		}
		
		RoundRectShape rect = new RoundRectShape(new float[] { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f }, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		ShapeDrawable hl = new ShapeDrawable(rect);
		hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

		// Odd positions use ListPair and even ones ListImpair; a VIP row overrides both. Design
		// colours are hex strings without '#', which is prepended for Color.parseColor.
		if ((position % 2) == 1) {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
		} else {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
		}

		if (exhib.getVip() == 1) {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPrivilege()));
		}

		// The empty state set goes last because StateListDrawable uses the first matching entry
		// and an empty set matches every state.
		StateListDrawable s1 = new StateListDrawable();
		s1.addState(new int[] { android.R.attr.state_selected }, hl); // if selected
		s1.addState(new int[] { android.R.attr.state_pressed }, hl);
		s1.addState(new int[] {}, bg); // default

		LinearLayout item = (LinearLayout) convertView.findViewById(R.id.itemList);
		item.setBackgroundDrawable(s1);

		String title = exhib.getName(); // Reduction du nombre de caractere afficher

		// Names over 30 characters are cut to 26 plus "...", so a 35-character name shows as 29
		// characters.
		if (title.length() > 30) {
			title = title.substring(0, 26) + "...";
		}
		holder.title.setText(title);
		holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

		// The image tag ends up as the icon path, or "empty" plus the position, e.g. "empty4" for
		// row 4.
		holder.image.setTag("empty" + String.valueOf(position));
		String icone = exhib.getIcon();
		if (icone != null) {
			holder.image.setTag(exhib.getIcon());
			imageLoader.DisplayImage(exhib.getIcon(), mContext, holder.image);
		} else {
			holder.image.setTag("empty" + String.valueOf(position));
			imageLoader.DisplayImage(null, mContext, holder.image);
		}

		if (exhib.getFavorite() == 0) {
			holder.favoris.setChecked(false);
		} else {
			holder.favoris.setChecked(true);
		}

		// The listener is replaced on every bind, so a recycled checkbox acts on the row now
		// shown. A click writes flag 1 or 0 for the current event, calls the visite callback if
		// one is set, then requeries and notifies so rows rebind from the stored flag. A logged
		// SQLException leaves the checkbox as toggled.
		holder.favoris.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("synthetic-access")
			@Override
			public void onClick(View v) {
				Exhibitor								exhib	= getExhib(position);
				SQLiteDatabase	BD		= DatabaseManager.getDB(mContext);
				DBExhibitorAdapter	exhBD	= new DBExhibitorAdapter(BD);
				try {
					if (((CheckBox) v).isChecked()) {
						exhBD.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 1);
						exhib.setFavorite(1);
						if (visite != null) {
							visite.addFavoris();
						}
					} else {
						exhBD.addFavoris(exhib.getId(), GoomeoApp.getEventId(), 0);
						exhib.setFavorite(0);
						if (visite != null) {
							visite.deleteFavoris();
						}
					}
					getCursor().requery();
					notifyDataSetChanged();
				} catch (SQLException sqe) {
					GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
				}
			}
		});
		return convertView;
	}

	/**
	 * Optional; while visite is null, favourite changes skip the menu callbacks.
	 */
	public void setVisiteAction(MenuSlideAction visite) {
		this.visite = visite;

	}

}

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
import android.widget.AlphabetIndexer;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ExhibitorAlphaAdapter extends CursorAdapter implements SectionIndexer {

	private MenuSlideAction			visite;
	private final static int		TYPE_NORMAL = 0;
	private final static int		TYPE_HEADER = 1;
	private final static int		TYPE_COUNT = 2;
	private LayoutInflater			inflate;
	public ImageLoader				imageLoader;
	private Activity				mContext;
	private com.alsadex.models.Module	mDesign;
	
	/**
	 * Instance mutable d'AlphabetIndexer utilisé afin de déterminer les sections du tableau
	 */
	private AlphabetIndexer			alphaIndexer;
	/**
	 * Tableau associatif entre les sections et leur position dans la liste. La position est calculée de la même manière que
	 * la position de l'élément dans la liste. Dans la pratique, ce paramètre est sensé être une position dans la liste
	 */
	private Map<Integer, Integer>	sectionToPosition;
	/**
	 * Tableau associatif entre les sections et leur position uniquement dans les sections. Ces positions sont donc comptées
	 * à partir de zéro et sont ordonnées
	 */
	private Map<Integer, Integer>	sectionToOffset;
	/**
	 * Tableau des indices de sections réellement utilisées dans la liste
	 */
	private int[]					usedSectionNumbers;

	public static class ViewHolder {

		public TextView				title;
		public ImageView			image;
		public CheckBox				favoris;
		public int					position;

	}

	public ExhibitorAlphaAdapter(Activity context, Cursor c, com.alsadex.models.Module design) {
		super(context, c);
		mContext = context;
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context.getApplicationContext());
		mDesign = design;
		
		imageLoader.setStuId(R.drawable.img_empty);

		// Instanciation de l'indexer et construction des tableaux de correspondance :
		this.alphaIndexer = new AlphabetIndexer(c, 1, " #0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		// TreeMap keeps section numbers in ascending order, which the loop below relies on to hand
		// out offsets 0, 1, 2... in alphabet order.
		this.sectionToPosition = new TreeMap<Integer, Integer>();
		this.sectionToOffset = new HashMap<Integer, Integer>();
		// Construction du premier tableau associatif :
		int count = super.getCount();
		if (count > 0) {
			// Parcours à l'envers : chaque section conserve la première position où elle apparaît
			for (int i = count - 1; i >= 0; i--) {
				// Walking from the last row to the first lets each earlier row overwrite the
				// entry, so every section ends with the cursor index of its first exhibitor.
				this.sectionToPosition.put(this.alphaIndexer.getSectionForPosition(i), i);
			}
		}
		// Construction des deux tableaux restants :
		int offset = 0;
		// One slot per section that holds at least one exhibitor; sections with no rows never
		// appear here.
		this.usedSectionNumbers = new int[this.sectionToPosition.keySet().size()];
		for (Integer section : this.sectionToPosition.keySet()) {
			// The offset equals the number of used sections before this one, which is the count of
			// header rows inserted ahead of it in the list.
			this.sectionToOffset.put(section, offset);
			this.usedSectionNumbers[offset] = section;
			offset++;
		}
		// Finalisation du premier tableau :
		for (Integer section : this.sectionToPosition.keySet()) {
			int pos = this.sectionToPosition.get(section);
			// Turns a cursor index into a list position by adding the headers above it. Example:
			// sections A at row 0 and B at row 3 give A at 0 and B at 3 + 1 = 4, since A's header
			// sits at 0.
			this.sectionToPosition.put(section, pos + this.sectionToOffset.get(section));
		}
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inutilisé mais nécessaire lors d'un override
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	/**
	 * Retourne le nombre d'éléments contenus dans l'adapter
	 * <p>
	 * <b>Note : </b> Le nombre d'items égale au nombre d'exposants plus le nombre de sections utilisées lors du tri
	 */
	@Override
	public int getCount() {
		// Each used section adds one header row. An empty cursor gives 0 rather than counting
		// headers for nothing.
		return super.getCount() == 0 ? 0 : super.getCount() + this.usedSectionNumbers.length;
	}

	/**
	 * Retourne la position dans la liste correspondant à la première section correspondant à la section passée en
	 * paramètre
	 */
	@Override
	public int getPositionForSection(int section) {
		int value;
		// A section with no exhibitors maps to the next used section after it, so the fast
		// scroller jumps forward instead of failing.
		if (!this.sectionToOffset.containsKey(section)) {
			int i = 0;
			int maxSection = this.usedSectionNumbers.length;
			while (i < maxSection && section > this.usedSectionNumbers[i]) {
				i++;
			}
			if (i == maxSection) {
				// Past the last used section the result is getCount(), one beyond the last valid
				// position.
				value = getCount();
			} else {
				int pos = this.alphaIndexer.getPositionForSection(this.usedSectionNumbers[i]);
				value = pos + this.sectionToOffset.get(this.usedSectionNumbers[i]);
			}
		} else {
			int pos = this.alphaIndexer.getPositionForSection(section);
			value = pos + this.sectionToOffset.get(section);
		}
		return value;
	}

	/**
	 * Retourne la section d'un élément se trouvant à la position passée en paramètre
	 */
	@Override
	public int getSectionForPosition(int position) {

		int i = 0;
		int maxSection = this.usedSectionNumbers.length;
		// Scans while the position is at or after each section's start; the last section passed
		// holds the position. This depends on usedSectionNumbers being ascending.
		while (i < maxSection && position >= this.sectionToPosition.get(this.usedSectionNumbers[i])) {
			i++;
		}
		// Positions before the first section fall back to it. With no used sections at all, the
		// index into usedSectionNumbers[0] throws, so this is only valid when the cursor has rows.
		return i == 0 ? this.usedSectionNumbers[0] : this.usedSectionNumbers[i - 1];
	}

	@Override
	public Object[] getSections() {
		return this.alphaIndexer.getSections();
	}

	@Override
	public int getItemViewType(int position) {
		// A row is a header exactly when it is the start position of its own section.
		return (position == getPositionForSection(getSectionForPosition(position))) ? TYPE_HEADER : TYPE_NORMAL;
	}
	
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
		
		// A leading underscore is removed only for display; the cursor's sort order still reflects
		// it.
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
	 * Les sections étant gérées par cet adapter, un élément de type section ne sera jamais renvoyé par cette méthode
	 */
	@Override
	public Exhibitor getItem(final int position) {
		if (getItemViewType(position) == TYPE_NORMAL) {
			// Subtracting the section's offset and 1 removes the headers up to and including this
			// section's own header. Example: position 5 in the second used section (offset 1)
			// gives cursor row 5 - 1 - 1 = 3.
			return getExhib(position - this.sectionToOffset.get(getSectionForPosition(position)) - 1);
		} else {
			return null; // si le type est une section
		}
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Header and normal rows inflate different layouts, so getViewTypeCount returns 2 to keep
		// recycled views from crossing types.
		if (getItemViewType(position) == TYPE_HEADER) {
			if (convertView == null) {
				convertView = this.inflate.inflate(R.layout.list_item_section, parent, false);
			}
			((TextView) convertView.findViewById(R.id.header)).setText((String) getSections()[getSectionForPosition(position)]);
		} else {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = this.inflate.inflate(R.layout.list_item_button_title_image, null);
				holder.title = (TextView) convertView.findViewById(R.id.titre);
				holder.image = (ImageView) convertView.findViewById(R.id.icon);
				holder.favoris = (CheckBox) convertView.findViewById(R.id.favorite_button);
				holder.position = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				Exhibitor exhib = getExhib(position - this.sectionToOffset.get(getSectionForPosition(position)) - 1);
				RoundRectShape rect = new RoundRectShape(new float[] { 8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f }, null, null);
				ShapeDrawable bg = new ShapeDrawable(rect);
				ShapeDrawable hl = new ShapeDrawable(rect);
				// Design colours are stored without the leading '#'. parseColor throws
				// IllegalArgumentException on a malformed value, and the NullPointerException
				// catch below does not cover that.
				hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

				if ((position % 2) == 1) {
					bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
				} else {
					bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
				}

				// A VIP colour overrides the alternating colour set just above.
				if (exhib.getVip() == 1) {
					bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPrivilege()));
				}

				StateListDrawable s1 = new StateListDrawable();
				// State entries are matched in order, so the empty default state must stay last or
				// it would shadow selected and pressed.
				s1.addState(new int[] { android.R.attr.state_selected }, hl); // if selected
				s1.addState(new int[] { android.R.attr.state_pressed }, hl);
				s1.addState(new int[] {}, bg); // default

				convertView.setBackgroundDrawable(s1);

				String title = exhib.getName(); // Reduction du nombre de caractere afficher

				// Names longer than 30 characters keep 26 characters plus "...".
				if (title.length() > 30) {
					title = title.substring(0, 26) + "...";
				}
				holder.title.setText(title);
				holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

				// The tag is set before DisplayImage so the loader can tell whether a recycled
				// ImageView still belongs to this row.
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

				// A new listener is set on every bind because the recycled checkbox would
				// otherwise keep a listener tied to a previous position.
				holder.favoris.setOnClickListener(new View.OnClickListener() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void onClick(View v) {
						// The row is read again at click time from the captured position, not from
						// the exhibitor built at bind time.
						Exhibitor								exhib	= getExhib(position - ExhibitorAlphaAdapter.this.sectionToOffset.get(getSectionForPosition(position)) - 1);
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
							// requery reloads the favourite flag from the database, and
							// notifyDataSetChanged redraws the checkboxes to match.
							getCursor().requery();
							notifyDataSetChanged();
						} catch (SQLException sqe) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
						} catch (IllegalStateException sqe) {
							GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur BDD");
						}
					}
				});
			} catch (NullPointerException npe) {
			}
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != TYPE_HEADER);
	}

	public void setVisiteAction(MenuSlideAction v) {
		this.visite = v;
	}

}

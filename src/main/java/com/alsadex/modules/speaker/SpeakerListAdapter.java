/*
 * Cursor adapter for the speaker list that inserts a header row before each alphabetical section
 * and supports fast-scroll indexing. The constructor buckets cursor rows with an AlphabetIndexer
 * over column 4 and builds three lookups: the list position of each used section's header, each
 * section's ordinal among the used sections, and the sorted array of used section numbers.
 * getCount, getItemViewType, getItem and getView use these to translate between list positions and
 * cursor rows, where a cursor row is the list position minus one minus the ordinal of its section.
 * Speaker rows are rebuilt from the cursor on each request, and their favourite checkbox writes to
 * the database and then requeries.
 */
package com.alsadex.modules.speaker;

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
import com.alsadex.adapters.DBSpeakerVisiteAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.library.widgets.slidemenu.events.MenuSlideAction;
import com.alsadex.models.speaker.Speaker;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SpeakerListAdapter extends CursorAdapter implements SectionIndexer {

	/**
	 * Static, so every instance shares it and it is replaced each time an adapter is built.
	 */
	protected static LayoutInflater inflater = null;

	/**
	 * Caches the child views of a speaker row in the row's tag, so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		public TextView title;
		public TextView infos;
		public ImageView icon;
		public CheckBox favoris;
	}

    public ImageLoader imageLoader;
	private AlphabetIndexer alphaIndexer;
    /**
     * Maps a section number to its ordinal among the used sections, which equals the number of
     * header rows above that section's header.
     */
    private Map<Integer, Integer> sectionToOffset;
    /**
     * Maps a section number to the list position of its header row; a TreeMap, so its keys iterate
     * in section order.
     */
    private Map<Integer, Integer> sectionToPosition;
    /**
     * Used section numbers in ascending order, one per header row.
     */
    private int[] usedSectionNumbers;
    
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_COUNT  = 2;
    protected Activity activity;
    protected com.alsadex.models.Module mDesign;
    private MenuSlideAction visite;

    public SpeakerListAdapter(Activity a, Cursor c, com.alsadex.models.Module design) {
        super(a, c);
        
		this.activity = a;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDesign = design;
        imageLoader = new ImageLoader(this.activity.getApplicationContext());
        imageLoader.setStuId(R.drawable.img_empty);

        // Buckets rows by the first character of column 4 against this alphabet; the cursor has to
        // be sorted on that column for each bucket to be contiguous.
        alphaIndexer = new AlphabetIndexer(c, 4, " #0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		this.sectionToPosition = new TreeMap<Integer, Integer>();
		this.sectionToOffset = new HashMap<Integer, Integer>();
		
		int sectionCounter = 0;
		int bucket = 0;

		int count = super.getCount();
		// Walking backwards leaves each bucket mapped to its smallest cursor row, which is the
		// first row of that section.
		for (int i = count - 1; i >= 0; --i) {
			bucket = alphaIndexer.getSectionForPosition(i);
			sectionToPosition.put(bucket, i);
		}
		this.usedSectionNumbers = new int[sectionToPosition.keySet().size()];
		// Keys come in ascending order, so ordinals follow the alphabet: with rows A, A, B,
		// section A gets 0 and section B gets 1.
		for (Integer i : sectionToPosition.keySet()) {
			sectionToOffset.put(i, sectionCounter);
			usedSectionNumbers[sectionCounter] = i;
			++sectionCounter;
		}
		// Compute actual positions accounting for the title rows
		for (Integer i : sectionToPosition.keySet()) {
			// With rows A, A, B, A's first row 0 plus ordinal 0 gives header 0, and B's first row
			// 2 plus ordinal 1 gives header 3, so the list reads header A, A, A, header B, B.
			int pos = sectionToPosition.get(i);
			pos = pos + sectionToOffset.get(i);
			sectionToPosition.put(i, pos);
		}
    }

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be clicked or selected.
		return getItemViewType(position) != TYPE_HEADER;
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
		// Adds one extra row per used section, so rows A, A, B give 3 + 2 = 5; an empty cursor
		// gives 0 with no headers.
		return (super.getCount()!=0) ? super.getCount() + usedSectionNumbers.length : 0;
	}

	@Override
	public int getViewTypeCount() {
	    return TYPE_COUNT;
	}

    @Override
    public int getItemViewType(int position) {
        // A row is a header when it is the position where its own section begins, such as 3 in the
        // A, A, B example.
        return (position == getPositionForSection(getSectionForPosition(position))) ? TYPE_HEADER : TYPE_NORMAL;
    }

	@Override
	public int getPositionForSection(int section) {
        // For a section with no rows, as fast scroll may ask for, jumps to the next used section
        // at or after it, or to the end of the list when none follows.
        if(!sectionToOffset.containsKey(section)) {
            int i = 0, maxLength = usedSectionNumbers.length;
            for(;i < maxLength; ++i) {
                if(section <= usedSectionNumbers[i]) {
                    break;
                }
            }
            if(i == maxLength)
                return getCount();
            return alphaIndexer.getPositionForSection(usedSectionNumbers[i]) + sectionToOffset.get(usedSectionNumbers[i]);
        }

		// The section's first cursor row plus the headers before it gives the section's header
		// position.
		return alphaIndexer.getPositionForSection(section) + sectionToOffset.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
        // Finds the first used section whose header lies after position and returns the one before
        // it; in the example, position 4 passes headers 0 and 3, so it belongs to B. The result is
        // an alphabet section number, not an ordinal.
        int i = 0, maxLength = usedSectionNumbers.length;
        for(;i < maxLength; ++i) {
        	Integer bucket = usedSectionNumbers[i];
            if(position < sectionToPosition.get(bucket)) {
                break;
            }
        }
        // A position before the first header maps to the first section.
        if(i == 0)
            return usedSectionNumbers[0];
		return usedSectionNumbers[i - 1];
	}

	@Override
	public Object[] getSections() {
		// Section labels are the alphabet's characters, indexed by the section numbers used
		// throughout.
		return alphaIndexer.getSections();
	}

	@Override
	public Speaker getItem(int position) {
		// Headers yield null; speaker rows map back to a cursor row, for example list position 4
		// to 4 - 1 - 1 = 2.
		return (getItemViewType(position) == TYPE_NORMAL) ? getSpeaker(position - 1 - sectionToOffset.get(getSectionForPosition(position))) : null;
	}

	/**
	 * Builds a new Speaker from the cursor row at position by column index (2 id, 3 image, 4 name,
	 * 5 vip, 6 details, 7 to 10 notes and favourite), so it depends on the column order of the
	 * query.
	 */
	public Speaker getSpeaker(int position) {
		Cursor req = getCursor();
		req.moveToPosition(position);
		int spkId = -1;
		int vip = -1;
		String image="";
		String details = "";
		String name = "";
		
		spkId = req.getInt(2);
		vip = req.getInt(5);
		name = req.getString(4);
		image = req.getString(3);
		details = req.getString(6);

		// A leading underscore is dropped from the displayed name, while the indexer still sees
		// the raw value of column 4.
		if(name.startsWith("_")) name = name.substring(1, name.length());
		Speaker spk = new Speaker(spkId, name, vip, image, details);
		spk.setNoteA(req.getString(7));
		spk.setNoteM(req.getString(8));
		spk.setNote5(req.getInt(9));
		spk.setFavorite(req.getInt(10));
		return spk;
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, headers included, not speaker ids.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        ViewHolder holder;

	    // Header and speaker rows have separate view types, so a recycled convertView comes from
	    // the matching layout.
	    if(getItemViewType(position) == TYPE_HEADER) {
            if (vi == null)
                vi = inflater.inflate(R.layout.list_item_section, parent, false);

			TextView title = (TextView)vi.findViewById(R.id.header);
			// getSectionForPosition returns an alphabet index, which picks that section's letter.
			title.setText((String)getSections()[getSectionForPosition(position)]);
		} else {
			if (vi == null) {
				vi = inflater.inflate(R.layout.list_item_button_title_description_image, null);
	
				holder = new ViewHolder();
				holder.title = (TextView) vi.findViewById(R.id.titre);
				holder.infos = (TextView) vi.findViewById(R.id.description);
				holder.icon = (ImageView) vi.findViewById(R.id.icon);
				holder.favoris = (CheckBox) vi.findViewById(R.id.favorite_button);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();
	
			Speaker speak = getSpeaker(position - 1 - sectionToOffset.get(getSectionForPosition(position)));
	
			String name = speak.getName();
			// Names over 30 characters are cut to 25 plus an ellipsis, so a 31-character name
			// shows as 28.
			if (name.length()>30)
				name = name.substring(0, 25) + "...";
			holder.title.setText(name.trim());
			holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
			holder.infos.setText(speak.getFunctionCompagny().trim());
			holder.infos.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
			
			// The icon's tag is set before each load, to the image value or to "empty" plus the
			// position when there is no image or loading throws.
			holder.icon.setTag("empty"+String.valueOf(position));
            if (speak.getIcon() != null) {
                try {
                    holder.icon.setTag(speak.getIcon());
                    imageLoader.DisplayImage(speak.getIcon(), activity, holder.icon);
                } catch (ArrayIndexOutOfBoundsException e) {
                    holder.icon.setTag("empty"+String.valueOf(position));
                    imageLoader.DisplayImage(null, activity, holder.icon);
                }
            } else {
                holder.icon.setTag("empty"+String.valueOf(position));
                imageLoader.DisplayImage(null, activity, holder.icon);
            }
	
			final float[] roundedCorners = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
			ShapeDrawable normal = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			ShapeDrawable pressed = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));
			pressed.getPaint().setColor(Color.parseColor("#"+mDesign.getListHighlight()));
	
			// VIP speakers take the privilege colour; the others alternate by list position, which
			// also counts header rows.
			if (speak.isVip()) {
				normal.getPaint().setColor(Color.parseColor("#"+mDesign.getListPrivilege()));
			} else if (position % 2 == 1)
				normal.getPaint().setColor(Color.parseColor("#"+mDesign.getListPair()));
			else
				normal.getPaint().setColor(Color.parseColor("#"+mDesign.getListImpair()));
	
			// The first matching state set wins and the empty set matches any state, so the
			// default drawable has to be added last.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[] {android.R.attr.state_selected}, pressed);
			states.addState(new int[] {android.R.attr.state_pressed}, pressed);
			states.addState(new int[] {}, normal);
			vi.setBackgroundDrawable(states);
	
			if (speak.getFavorite() == 0)
				holder.favoris.setChecked(false);
			else
				holder.favoris.setChecked(true);
	
			// A new listener is attached on every bind, replacing the one left from the row's
			// previous position.
			holder.favoris.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the same row mapping as getItem, rebuilding the Speaker from the cursor
					// at click time.
					Speaker item = getSpeaker(position - sectionToOffset.get(getSectionForPosition(position)) - 1);
					SQLiteDatabase database = DatabaseManager.getDB(activity);
					DBSpeakerVisiteAdapter dbA = new DBSpeakerVisiteAdapter(database);
					try {
						// The checkbox has already toggled when onClick runs, so its new state
						// decides whether 1 or 0 is stored for this event.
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
						// Requerying and notifying redraws the rows from the stored favourite
						// values.
						getCursor().requery();
						notifyDataSetChanged();
					} catch (SQLException e) {
						GoomeoApp.logException(DBExhibitorAdapter.TAG, "Erreur ouverture BDD");
					}
				}
			});
		}
		return vi;
	}

	/**
	 * Optional; when it is unset, favourite toggles only update the database.
	 */
	public void setVisite(MenuSlideAction visite) {
		this.visite = visite;
	}
	
}

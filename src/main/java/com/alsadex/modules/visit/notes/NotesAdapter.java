/*
 * Shows a cursor of notes as a list with a header row before the first row of each initial-letter
 * group, using an AlphabetIndexer over column 1. The constructor and notifyDataSetChanged build
 * the same three structures: each used section's header list position, the count of headers before
 * it, and the used sections in ascending order. getSectionForPosition, getPositionForSection and
 * getItemViewType map list positions to headers. getItem and getView subtract headers to reach
 * cursor rows. AlphabetIndexer expects the cursor sorted on that column.
 */
package com.alsadex.modules.visit.notes;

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
import android.widget.AlphabetIndexer;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsadex.library.goomeo.widget.SmallRatingBar;
import com.alsadex.models.Module;
import com.alsadex.models.visit.Notes;
import com.alsadex.modules.visit.notes.listeners.AudioListener;
import com.alsadex.modules.visit.notes.listeners.DeleteListener;
import com.alsadex.modules.visit.notes.listeners.NoteListener;
import com.alsadex.modules.visit.notes.listeners.RatingListener;
import com.alsadex.orthotec.R;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class NotesAdapter extends CursorAdapter implements
        SectionIndexer {

    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_COUNT = 2;
    /**
     * Tag handed to every listener built in getView, together with the note id.
     */
    private final String type;
    /**
     * After construction, maps each section that has rows to the list position of its header; the
     * TreeMap keeps sections ascending for the loops that read it.
     */
    private Map<Integer, Integer> sectionToPosition;
    /**
     * Maps each used section to the number of headers before it, which is also its index in
     * usedSectionNumbers.
     */
    private Map<Integer, Integer> sectionToOffset;
    private AlphabetIndexer alphaIndexer;
    private LayoutInflater inflate;

    private Activity mContext;


    /**
     * Used section numbers in ascending order; getSectionForPosition and getPositionForSection
     * scan it in that order.
     */
    private int[] usedSectionNumbers;

    private Module mDesign;


    public NotesAdapter(Activity context, Cursor c, Module design, String type) {
        super(context, c);
        this.mContext = context;
        this.inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDesign = design;

        // Section numbers index this alphabet, so getSections() turns a section back into its
        // letter in getView; column 1 is also the name column read by getNote.
        alphaIndexer = new AlphabetIndexer(c, 1,
                " #0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ");

        sectionToPosition = new TreeMap<Integer, Integer>();
        sectionToOffset = new HashMap<Integer, Integer>();

        // Walking from the last row to the first lets each later put overwrite the earlier one, so
        // every section ends up mapped to its first row.
        for (int i = super.getCount() - 1; i >= 0; i--)
            sectionToPosition.put(alphaIndexer.getSectionForPosition(i), i);
        int i = 0;
        usedSectionNumbers = new int[sectionToPosition.keySet().size()];
        // Sorted keys give each section its count of preceding headers: the first gets 0, the next
        // 1, and so on.
        for (Integer section : sectionToPosition.keySet()) {
            sectionToOffset.put(section, i);
            usedSectionNumbers[i] = section;
            i++;
        }

        // First row plus preceding headers gives the header's list position; for rows A, A, B the
        // headers land at 0 and 3, and the rows at 1, 2 and 4.
        for (Integer section : sectionToPosition.keySet())
            sectionToPosition.put(section,
                    sectionToPosition.get(section) + sectionToOffset.get(section));
        this.type = type;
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
        // Rows plus one header per used section, so rows A, A, B give 5; an empty cursor gives 0
        // with no headers.
        return super.getCount() != 0 ? super.getCount() + usedSectionNumbers.length : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the ListView recycle header views only as headers and row views only as
        // rows, so getView can cast convertView by type.
        return TYPE_COUNT;
    }

    @Override
    public int getPositionForSection(int section) {
        // A used section maps to the indexer's first row for it plus its offset. A section with no
        // rows resolves to the header of the next used section above it, or to getCount() when
        // none follows: with A and D used, asking for C returns D's header.
        if (!sectionToOffset.containsKey(section))
        {
            int i = 0;
            int maxLength = usedSectionNumbers.length;
            while (i < maxLength) {
                if (section  <= usedSectionNumbers[i])
                    break;
                else
                    i++;
            }
            if (i == maxLength)
                return getCount();
            else
                return alphaIndexer.getPositionForSection(usedSectionNumbers[i]) + sectionToOffset.get(usedSectionNumbers[i]);
        }
        else
            return alphaIndexer.getPositionForSection(section) + sectionToOffset.get(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        int i=0;
        int maxLength = usedSectionNumbers.length;
        while (i<maxLength)
        {
            // Stops at the first header after the position, so the section before it owns the
            // position; in the A, A, B list, position 2 stops at B's header (3) and yields A,
            // while position 4 passes both and yields B.
            if (position < sectionToPosition.get(usedSectionNumbers[i]))
                break;
            else
                i++;
        }
        // Anything before the first header falls to the first used section.
        if (i==0)
            return usedSectionNumbers[0];
        else
            return usedSectionNumbers[i-1];
    }

    @Override
    public Object[] getSections() {
        return alphaIndexer.getSections();
    }

    @Override
    public int getItemViewType(int position)
    {
        // A position is a header when it equals the header position of its own section.
        return position == getPositionForSection(getSectionForPosition(position)) ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public boolean areAllItemsEnabled()
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Headers cannot be clicked; only note rows are enabled.
        return getItemViewType(position) != TYPE_HEADER;
    }

    /**
     * Takes a raw cursor row, not a list position: column 1 is the name, 2 the text note, 3 the
     * audio note, 4 the rating and 5 the id. It moves the shared cursor.
     */
    public Notes getNote(int position) {
        Cursor req = getCursor();
        req.moveToPosition(position);
        String name = req.getString(1);
        String noteM = req.getString(2);
        String noteA = req.getString(3);
        int ranking = req.getInt(4);
        int id = req.getInt(5);
        Notes note = new Notes(name, ranking, noteM, noteA, id);
        return note;
    }


    @Override
    public Notes getItem(int position) {
        // Headers return null. For a row, the earlier headers and the section's own header are
        // subtracted: list position 4 in section B (offset 1) gives cursor row 4 - 1 - 1 = 2.
        return getItemViewType(position) == TYPE_NORMAL ? getNote(position-sectionToOffset.get(getSectionForPosition(position))-1) : null;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The view type tells which of the two layouts a recycled convertView already holds.
        final int type = getItemViewType(position);
        if (TYPE_HEADER == type) {
            if (null == convertView) {
                convertView = inflate.inflate(
                        R.layout.list_item_section, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.header);
            // The section number indexes the indexer's alphabet to give the header text.
            title.setText((String)(getSections())[getSectionForPosition(position)]);
        } else {
            ViewHolder holder;
            // Child views are looked up once per inflated row and cached in the tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.list_item_title_rating_buttons, null);

                holder.title = (TextView) convertView.findViewById(R.id.name);
                holder.rating = (SmallRatingBar) convertView.findViewById(R.id.rating);
                holder.button = (CheckBox) convertView.findViewById(R.id.delete);
                holder.noteA = (Button) convertView.findViewById(R.id.audio);
                holder.noteM = (Button) convertView.findViewById(R.id.notemore);
                holder.desc = (TextView) convertView.findViewById(R.id.notem);
                holder.position = position;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Same header-skipping conversion as getItem.
            Notes note = getNote(position-sectionToOffset.get(getSectionForPosition(position))-1);

            // Modification du design
            // Création d'un Background au coins arrondis
            RoundRectShape rect = new RoundRectShape(new float[]{8f, 8f, 8f, 8f, 8f, 8f, 8f, 8f}, null, null);

            // Both drawables share one shape with radius 8 at every corner; only their paint
            // colours differ.
            ShapeDrawable bg = new ShapeDrawable(rect); // Background
            ShapeDrawable hl = new ShapeDrawable(rect); // Highlight
            hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));


            // Parity uses the list position, headers included: odd positions take ListPair and
            // even ones ListImpair. Each design colour gets a leading '#' before parsing.
            if (position % 2 == 1) {
                bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
            } else {
                bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
            }

            // Selected and pressed show the highlight; the empty state set matches any state, so
            // it has to come last.
            StateListDrawable s1 = new StateListDrawable();
            s1.addState(new int[]{android.R.attr.state_selected}, hl);
            s1.addState(new int[]{android.R.attr.state_pressed}, hl);
            s1.addState(new int[]{}, bg);

            convertView.setBackgroundDrawable(s1);



            // mise en forme du nom :
            String title = note.getName();
            // Names over 23 characters become the first 20 plus '...', so a 24-character name
            // shows as 23 characters while a 23-character one stays whole.
            if (title.length()>23) {
                title =title.substring(0,20)+"...";
            }
            holder.title.setText(title);
            holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

            holder.rating.setNbStar(note.getRating());
            // Listeners are created on every bind, so a recycled row acts on the note it now
            // shows, by id and type tag.
            holder.rating.setOnClickListener(new RatingListener(mContext, this, this.type, note.getRating(),  note.getId()));


            // A recycled row may have hidden this button, so the other branch sets it visible
            // again.
            if (note.getNoteA() == null) {
                holder.noteA.setVisibility(View.GONE);
            } else {
                holder.noteA.setVisibility(View.VISIBLE);
                holder.noteA.setOnClickListener(new AudioListener(mContext, this, this.type, note.getNoteA(), note.getId()));
            }

            // Without a text note, both its button and its preview are hidden.
            if (note.getNoteM() == null) {
                holder.noteM.setVisibility(View.GONE);
                holder.desc.setVisibility(View.GONE);
            } else {
                holder.noteM.setVisibility(View.VISIBLE);
                holder.desc.setVisibility(View.VISIBLE);
                String desc = note.getNoteM();
                // Previews over 25 characters become the first 20 plus '...'; a 26-character note
                // shows as 23.
                if (desc.length()>25) {
                    desc =desc.substring(0,20)+"...";
                }
                holder.desc.setText(desc);
                holder.desc.setTextColor(Color.parseColor("#" +mDesign.getTxtColor()));
                holder.noteM.setOnClickListener(new NoteListener(mContext, this, this.type, note.getNoteM(), note.getId()));
            }

            holder.button.setOnClickListener(new DeleteListener(this.type, mContext, note.getId(), this));

        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Clears the indexer's cached letter positions so the rebuild below, the same steps as the
        // constructor, reads the current rows.
        alphaIndexer.onChanged();
        sectionToPosition = new TreeMap<Integer, Integer>();
        sectionToOffset = new HashMap<Integer, Integer>();

        for (int i = super.getCount() - 1; i >= 0; i--)
            sectionToPosition.put(alphaIndexer.getSectionForPosition(i), i);
        int i = 0;
        usedSectionNumbers = new int[sectionToPosition.keySet().size()];
        for (Integer section : sectionToPosition.keySet()) {
            sectionToOffset.put(section, i);
            usedSectionNumbers[i] = section;
            i++;
        }

        for (Integer section : sectionToPosition.keySet())
            sectionToPosition.put(section,
                    sectionToPosition.get(section) + sectionToOffset.get(section));
        // The list is told only once the sections match the new rows.
        super.notifyDataSetChanged();
    }

    /**
     * Holds the child views of one note row between bindings.
     */
    public static class ViewHolder {
        public TextView title;
        public CheckBox button;
        public SmallRatingBar rating;
        public Button noteA;
        public Button noteM;
        public TextView desc;
        public int position;
    }


}

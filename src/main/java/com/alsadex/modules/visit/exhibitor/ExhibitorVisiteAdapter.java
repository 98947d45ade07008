/*
 * Backs the visit's exhibitor list with a database cursor. Each row comes from one cursor row: a
 * JSON column is parsed into an Exhibitor, and the notes, rating, favourite flag and checked flag
 * are read from the following columns. getView builds every row itself instead of going through
 * newView and bindView. It gives rows alternating design colours and wires two checkboxes. Each
 * checkbox click writes its flag for the current event, then requeries the cursor and refreshes
 * the list, so every displayed value comes back from the database.
 */
package com.alsadex.modules.visit.exhibitor;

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

import com.alsadex.adapters.DBExhibitorAdapter;
import com.alsadex.adapters.manager.DatabaseManager;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.orthotec.R;

import java.io.IOException;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Implémentation spécifique du CursorAdapter pour la liste des exposants de la visite.
 * 
 */
public class ExhibitorVisiteAdapter extends CursorAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Design colours are stored without a leading '#', which getView adds before parsing them.
	 */
	private com.alsadex.models.Module mDesign;

	/**
	 * Constructeur.
	 * 
	 * @param c
	 *            Le contexte
	 * @param d
	 *            Le modèle de design du module
	 * @param data
	 *            Le curseur d'information
	 */
	public ExhibitorVisiteAdapter(final Context c, final com.alsadex.models.Module d,
			final Cursor data) {
		super(c, data);
		this.mContext = c;
		this.mDesign = d;
		this.inflater = (LayoutInflater) this.mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * Moves the shared cursor to the position and reads columns 1 to 6 (JSON, noteM, noteA,
	 * rating, favourite, checked); column 0 is not read. A new Exhibitor is parsed on every call,
	 * including every getView call.
	 */
	@Override
	public Exhibitor getItem(int position) {
		Cursor req = this.getCursor();
		req.moveToPosition(position);

		Exhibitor exhib = null;

		String json = req.getString(1);
		String noteM = req.getString(2);
		String noteA = req.getString(3);
		int rating = req.getInt(4);
		int fav = req.getInt(5);
		int checked = req.getInt(6);

		// A new factory and mapper are created on each call, so nothing is shared between rows.
		JsonFactory factory = new JsonFactory();
		ObjectMapper mapper = new ObjectMapper();
		JsonParser parser;
		try {
			parser = factory.createJsonParser(json);
			JsonNode root = mapper.readTree(parser);
			parser.close();
			exhib = new Exhibitor(root);
			exhib.setFavorite(fav);
			exhib.setNote5(rating);
			exhib.setNoteA(noteA);
			exhib.setNoteM(noteM);
			exhib.setChecked(checked);
		} catch (JsonParseException e) {
			GoomeoApp.logException(
					"Erreur de parsing lors de la récupération en cache du JSON",
					e);
		} catch (IOException e) {
			GoomeoApp.logException(
					"Erreur de lecture lors de la récupération en cache du JSON",
					e);
		}

		// This returns null when the JSON fails to parse; getView then shows an empty row.
		return exhib;
	}

	/**
	 * The id is the list position, not a database key, so ids follow the current sort order after
	 * each requery.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;

		final Exhibitor item = getItem(position);
		ViewHolder holder;
		// Reused rows keep their ViewHolder in the view's tag, so the findViewById lookups only
		// happen when a row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.list_item_visite_title, null);

			holder.title = (TextView) view.findViewById(R.id.titre);
			holder.checked = (CheckBox) view.findViewById(R.id.checked_button);
			holder.favoris = (CheckBox) view.findViewById(R.id.favorite_button);
			holder.position = position;
			holder.opaque = (LinearLayout) view.findViewById(R.id.opaque_bck);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Eight values give an x and y radius of 8 pixels for each of the four corners; the
		// highlight and background share this one shape.
		RoundRectShape rect = new RoundRectShape(new float[] { 8, 8, 8, 8, 8,
				8, 8, 8 }, null, null);

		ShapeDrawable bg = new ShapeDrawable(rect);

		ShapeDrawable hl = new ShapeDrawable(rect);
		hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));

		// Odd positions use the ListPair colour and even positions use ListImpair: position 0 gets
		// ListImpair and position 1 gets ListPair.
		if (position % 2 == 1) {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
		} else {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
		}

		// The empty state matches every state, so it is added last; otherwise selected and pressed
		// rows would never show the highlight.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_selected }, hl);
		states.addState(new int[] { android.R.attr.state_pressed }, hl);
		states.addState(new int[] {}, bg);

		view.setBackgroundDrawable(states);

		// A recycled row is reset and its listeners are removed, so a click cannot write to the
		// exhibitor the row showed before.
		if (item == null) {
			holder.title.setText("");
			holder.title.getPaint().setStrikeThruText(false);
			holder.checked.setChecked(false);
			holder.favoris.setOnClickListener(null);
			holder.checked.setOnClickListener(null);
			return view;
		}

		String title = item.getName();
		// Names over 26 characters become their first 23 characters plus "...", which is 26 in
		// total; a 30-character name loses its last 7.
		if (title.length() > 26) {
			title = title.substring(0, 23) + "...";
		}
		holder.title.setText(title);
		holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

		holder.favoris.setChecked(true);

		// Only the value 1 counts as checked and strikes the title through; any other value clears
		// both.
		if (item.getChecked() == 1) {
			holder.checked.setChecked(true);
			holder.title.getPaint().setStrikeThruText(true);
		} else {
			holder.checked.setChecked(false);
			holder.title.getPaint().setStrikeThruText(false);
		}

		// The click uses the box's new state to store 1 or 0 as the favourite for this exhibitor
		// and event, and updates the in-memory item to match.
		holder.favoris.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exhibitor exhib = item;

				SQLiteDatabase database = DatabaseManager.getDB(mContext);
				DBExhibitorAdapter db = new DBExhibitorAdapter(database);
				try {
					if (((CheckBox) v).isChecked()) {
						db.addFavoris(exhib.getId(),
								GoomeoApp.getEventId(), 1);
						exhib.setFavorite(1);						
					} else {
						db.addFavoris(exhib.getId(),
								GoomeoApp.getEventId(), 0);
						exhib.setFavorite(0);
					}
					// getItem reads straight from the cursor, so the requery is what makes the
					// refreshed rows show the stored value.
					getCursor().requery();
					notifyDataSetChanged();
				} catch (SQLException e) {
					GoomeoApp.logException(DBExhibitorAdapter.TAG,
							"Erreur ouverture BDD");
				}

			}
		});

		// A final local is needed so the anonymous listener below can capture the holder.
		final ViewHolder copyHolder = holder;

		holder.checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exhibitor exhib = item;

				SQLiteDatabase database = DatabaseManager.getDB(mContext);
				DBExhibitorAdapter db = new DBExhibitorAdapter(database);
				try {
					if (((CheckBox) v).isChecked()) {
						db.addChecked(exhib.getId(),
								GoomeoApp.getEventId(), 1);
						exhib.setChecked(1);			
						// The title is struck through straight away, before the requery redraws
						// the row.
						copyHolder.title.getPaint().setStrikeThruText(true);
					} else {
						db.addChecked(exhib.getId(),
								GoomeoApp.getEventId(), 0);
						exhib.setChecked(0);
						copyHolder.title.getPaint().setStrikeThruText(false);
					}
					getCursor().requery();
					notifyDataSetChanged();
				} catch (SQLException e) {
					GoomeoApp.logException(DBExhibitorAdapter.TAG,
							"Erreur ouverture BDD");
				}

			}
		});

		return view;
	}

	/**
	 * Holds the row's child views; it is stored as the view's tag in getView.
	 */
	public static class ViewHolder {
		public TextView title;
		public CheckBox checked;
		public CheckBox favoris;
		public int position;
		public LinearLayout opaque;
	}
}

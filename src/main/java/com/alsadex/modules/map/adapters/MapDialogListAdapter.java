/*
 * Lists maps in a choice dialog from a cursor whose third column holds each map's JSON. getView
 * builds or reuses a select_dialog_item row itself, so bindView and newView are bypassed. It fills
 * the row with the title of the map that getMap parses from that cursor row.
 */
package com.alsadex.modules.map.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.models.Map;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;

/**
 * Liste des plans proposés dans la boîte de choix d'un plan ; le curseur est celui de
 * DBMapsAdapter.findMapsIn (json du plan en colonne 2).
 */
public class MapDialogListAdapter extends CursorAdapter {
	private LayoutInflater inflate;

	public MapDialogListAdapter(Context context, Cursor c, boolean autoRequery) {
		super(context, c, autoRequery);
		inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The text is set to white once, when the row is created; reused rows keep that color.
			convertView = inflate.inflate(android.R.layout.select_dialog_item, null);
			((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(getMap(position).getTitle());
		return convertView;
	}

	/**
	 * Plan de la ligne, lu depuis son json (null si illisible)
	 */
	public Map getMap(int position) {
		Cursor req = getCursor();
		// Moves the shared cursor to the requested row; column index 2 holds the JSON.
		req.moveToPosition(position);
		try {
			// The row's JSON is parsed again on every call, so each getView builds a fresh Map.
			return new Map(new ObjectMapper().readTree(req.getString(2)));
		} catch (IOException e) {
			GoomeoApp.logException("Erreur de lecture du json du plan", e);
		}
		return null;
	}
}

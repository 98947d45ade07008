/*
 * Serves prebuilt menu pages to an adapter view. Each position returns the RelativeLayout stored
 * at that index, and the position itself serves as the id.
 */
package com.alsadex.modules;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Adapter des pages du menu : chaque page est une grille d'icônes déjà construite.
 */
public class MenuAdapter extends BaseAdapter {

	private ArrayList<RelativeLayout> mPages;

	public MenuAdapter(Context context, ArrayList<RelativeLayout> pages) {
		mPages = pages;
	}

	public int getCount() {
		return mPages.size();
	}

	public RelativeLayout getItem(int position) {
		return mPages.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * convertView is ignored because every page already exists; the stored view is handed out as
	 * is.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return mPages.get(position);
	}
}

/*
 * Turns a list of tweets into list rows that show author, text, relative date and profile image.
 * getView reuses rows through ViewHolder, paints alternating rounded backgrounds from the module
 * design, and hands images to one ImageLoader created per adapter. Every colour comes from the
 * design as a hex string that gets a "#" prefixed before parsing.
 */
package com.alsadex.modules.live.twitter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsadex.library.goomeo.tool.RelativeTime;
import com.alsadex.library.images.ImageLoader;
import com.alsadex.orthotec.R;

import java.util.List;

import twitter4j.Tweet;

public class TwitterAdapter extends BaseAdapter {
	private Activity mContext;
	private List<Tweet> mData;
	private LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	private com.alsadex.models.Module mDesign;

	/**
	 * @param c
	 * @param d
	 * @param data
	 */
	public TwitterAdapter(Activity c, com.alsadex.models.Module d,
			List<Tweet> data) {
		mContext = c;
		mData = data;
		mDesign = d;
		// Taken from the activity passed in, so the adapter must be built with a live Activity.
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(c.getApplicationContext());

	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		ViewHolder holder;

		// Only a fresh row is inflated and has its views looked up; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {

			vi = inflater.inflate(R.layout.list_events_items, null);

			holder = new ViewHolder();
			holder.title = (TextView) vi.findViewById(R.id.titreEventList);
			holder.image = (ImageView) vi.findViewById(R.id.imgEventList);

			holder.content = (TextView) vi.findViewById(R.id.dateEventList);
			holder.date = (TextView) vi.findViewById(R.id.lieuEventList);
			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();
		}

		// LE background du menu de la liste des events au survol//
		// LE fond du menu de la liste
		float[] outerR = new float[] { 8, 8, 8, 8, 8, 8, 8, 8 };
		// The eight values are x and y radii for the four corners, giving 8-pixel rounded corners
		// with no inner cutout.
		RoundRectShape rect = new RoundRectShape(outerR, null, null);
		ShapeDrawable bg = new ShapeDrawable(rect);
		ShapeDrawable hl = new ShapeDrawable(rect);

		// Style de background par défaut pour la liste
		hl.getPaint().setColor(Color.parseColor("#" + mDesign.getListHighlight()));
		// Odd positions use getListPair and even ones getListImpair, so rows 0 and 1 get different
		// colours.
		if (position % 2 == 1) {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListPair()));
		} else {
			bg.getPaint().setColor(Color.parseColor("#" + mDesign.getListImpair()));
		}
		StateListDrawable s1 = new StateListDrawable();
		// StateListDrawable uses the first entry that matches, so the empty catch-all state has to
		// come after the selected and pressed ones.
		s1.addState(new int[] { android.R.attr.state_selected }, hl);
		s1.addState(new int[] { android.R.attr.state_pressed }, hl);
		s1.addState(new int[] {}, bg);

		vi.setBackgroundDrawable(s1);
		// FIN BACKGROUND LISTE//

		Tweet tweet = (Tweet) mData.get(position);

		holder.title.setText("@" + tweet.getFromUser());
		holder.title
				.setTextSize(13.0F);
		holder.title.setTypeface(Typeface.DEFAULT_BOLD);
		holder.title.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));

		holder.content.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
		// The text goes through Html.fromHtml, so HTML markup and entities in it are interpreted.
		holder.content.setText(Html.fromHtml(tweet.getText()));

		holder.date.setTextSize(12.0F);
		holder.date.setTextColor(Color.parseColor("#" + mDesign.getTxtColor()));
		holder.date.setTypeface(holder.date.getTypeface(), Typeface.ITALIC);
		holder.date.setText(RelativeTime.toRelativeDate(tweet.getCreatedAt()));

		// Gestion de l'image de chaque tweet
		// placeholder tag until a profile image URL is known
		holder.image.setTag("empty" + String.valueOf(position));

		// if the tweet has a profile image
		if (tweet.getProfileImageUrl() != null) {

			// a Tag will be set as a key included in the DisplayImage
			holder.image.setTag(tweet.getProfileImageUrl());
			// The tag is rewritten on every bind, so a recycled row never keeps the previous
			// tweet's URL as its tag.
			imageLoader.DisplayImage(tweet.getProfileImageUrl(), mContext,
					holder.image);
		} else {
			imageLoader.DisplayImage(null, mContext, holder.image);
		}

		return vi;
	}

	/**
	 * Caches the four looked-up views in the row's tag so rebinding skips findViewById.
	 */
	public static class ViewHolder {

		public ImageView image;
		public TextView title;
		public TextView content;
		public TextView date;

	}
}

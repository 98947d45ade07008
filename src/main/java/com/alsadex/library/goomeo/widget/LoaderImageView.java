package com.alsadex.library.goomeo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsadex.cache.ImageCache;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.orthotec.R;

/**
 * Image d'une fiche chargée en tâche de fond depuis son url (via le cache d'images de
 * l'événement) ; l'image vide reste affichée tant que rien n'est chargé.
 */
public class LoaderImageView extends ImageView {

	public LoaderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.img_empty);
	}

	/**
	 * Charge l'image de l'url de manière asynchrone
	 * @param url adresse de l'image (null : image vide)
	 */
	public void setImageDrawable(String url) {
		// Reset first so that a reused view does not show the previous image while loading.
		setImageResource(R.drawable.img_empty);
		if (url != null) {
			// Each call starts its own task. When calls overlap, the last task to finish sets the
			// image.
			new LoadImage().execute(url);
		}
	}

	private class LoadImage extends AsyncTask<String, Object, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			// The cache is keyed by the event id current when the task runs, not when it was
			// started.
			ImageCache imageCache = new ImageCache(String.valueOf(GoomeoApp.getEventId()));
			return imageCache.getImage(params[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				setImageBitmap(result);
			} else {
				GoomeoApp.logInformation("Image de la fiche non chargée");
			}
		}
	}
}

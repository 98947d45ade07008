/*
 * Turns the business card passed in the launching intent into a MECARD QR code and shows it next
 * to a plain-text copy of the same fields. onCreate first styles the action bar from the module
 * design, with a home action to the event menu and an edit action. It then builds the MECARD
 * payload and the display text in one pass over six fields. The payload is encoded with ZXing at a
 * size taken from the screen, and the bit matrix is copied into a bitmap. If encoding fails, the
 * screen logs the error, shows a toast and closes.
 */
package com.alsadex.modules.visit.card;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.library.goomeo.app.ModuleActivity;
import com.alsadex.library.goomeo.widget.ActionBar;
import com.alsadex.library.zxing.Contents;
import com.alsadex.modules.MenuEvent;
import com.alsadex.modules.ModuleContainer;
import com.alsadex.orthotec.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

/**
 * Affiche la carte de visite (Bundle ENCODE_DATA) sous forme de QR code MECARD.
 */
public class ShowTagActivity extends ModuleActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android refuses
		// window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.encode);

		com.alsadex.models.Module design = ModuleContainer.getModDesign();
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle(getString(R.string.mv_business_card));
		setModuleDesign(actionBar, (LinearLayout) findViewById(R.id.screen_background), design);
		actionBar.setHomeAction(new ActionBar.IntentAction(this, MenuEvent.createIntent(this), R.drawable.ic_title_home_default));
		setHomeButtonStyle(actionBar, design);
		actionBar.addAction(new EditAction(R.drawable.ic_menu_slide_edit, design));

		// The ENCODE_DATA bundle is required: without it the first getString call throws a
		// NullPointerException.
		Bundle card = getIntent().getBundleExtra("ENCODE_DATA");
		// Row order here fixes field order in the payload; each row pairs a MECARD prefix with its
		// value, and phone and email use the first key of the Contents key lists.
		String[][] fields = {
				{ "N:", card.getString("name") },
				{ "ADR:", card.getString("postal") },
				{ "TEL:", card.getString(Contents.PHONE_KEYS[0]) },
				{ "EMAIL:", card.getString(Contents.EMAIL_KEYS[0]) },
				{ "URL:", card.getString("URL") },
				{ "NOTE:", card.getString("NOTE") } };
		StringBuilder mecard = new StringBuilder("MECARD:");
		StringBuilder display = new StringBuilder();
		for (String[] field : fields) {
			// Null or blank values are skipped, so no empty tag is written; a postal value "Rue 1;
			// Paris" becomes ADR:Rue 1\; Paris; in the payload but is shown unescaped.
			if (field[1] != null && field[1].trim().length() > 0) {
				// Les caractères réservés du format MECARD sont échappés par un antislash
				mecard.append(field[0]).append(field[1].trim().replaceAll("([\\\\:;])", "\\\\$1")).append(';');
				display.append(display.length() > 0 ? "\n" : "").append(field[1].trim());
			}
		}
		// The extra semicolon closes the record, so a card holding only the name Zoé gives
		// MECARD:N:Zoé;; and an empty card gives MECARD:;
		mecard.append(';');

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// The code is a square of seven eighths of the shorter screen side; on a 1080 by 1920
		// screen that is 1080 * 7 / 8 = 945 pixels, multiplied first so integer division loses
		// little.
		int size = Math.min(metrics.widthPixels, metrics.heightPixels) * 7 / 8;
		try {
			Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			BitMatrix matrix = new QRCodeWriter().encode(mecard.toString(), BarcodeFormat.QR_CODE, size, size, hints);
			// Width and height are read back from the matrix so the pixel array matches what the
			// writer returned.
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels go row by row at index y * width + x, the layout setPixels reads with
					// a stride of width.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			((ImageView) findViewById(R.id.image_view)).setImageBitmap(bitmap);
			((TextView) findViewById(R.id.contents_text_view)).setText(display);
		} catch (WriterException e) {
			GoomeoApp.logException("Erreur lors de l'encodage de la carte de visite", e);
			Toast.makeText(this, R.string.msg_encode_barcode_failed, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Ouvre le formulaire pour modifier la carte ; cet écran se ferme, la carte changée sera
	 * de nouveau encodée depuis le menu Ma visite.
	 */
	private class EditAction extends ActionBar.StyledAction {

		public EditAction(int drawable, com.alsadex.models.Module design) {
			super(drawable, design);
		}

		@Override
		public void performAction(View view) {
			Intent form = new Intent(ShowTagActivity.this, FormCardActivity.class);
			form.putExtra("title", getString(R.string.mv_business_card));
			// The content extra is forwarded unchanged from this screen's intent to the form.
			form.putExtra("content", getIntent().getSerializableExtra("content"));
			startActivity(form);
			finish();
		}
	}
}

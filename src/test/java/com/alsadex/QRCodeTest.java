/*
 * Tests the QR scanner by feeding it synthetic camera preview frames through the camera's
 * Robolectric shadow. scanner opens the scanner and calls surfaceCreated on every surface
 * callback, as Android does once the preview surface exists. show draws a generated code into a
 * blank frame and delivers it as a preview callback. Each test then checks where the decoded text
 * leads: to a screen of the app for links to this event, to the browser for other events' links,
 * to an encounter for contact cards, and to the result panel for plain text or addresses.
 */
package com.alsadex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alsadex.models.exhibitor.Exhibitor;
import com.alsadex.models.visit.Encounter;
import com.alsadex.modules.exhibitor.FicheExhibitor;
import com.alsadex.modules.qrcode.QRCodeActivity;
import com.alsadex.modules.visit.encounter.EncounterListActivity;
import com.alsadex.orthotec.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Le scanner (module 15) lit les images de l'aperçu que la caméra (son ombre) lui donne.
 */
public class QRCodeTest extends AppTestCase {

	/**
	 * Preview frame size in pixels; the code is drawn centred in it.
	 */
	private static final int W = 640, H = 480;

	/** Le tableau de bord ouvre le scanner ; la surface de l'aperçu est créée comme par Android. */
	private QRCodeActivity scanner() {
		startApp();
		QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class,
				new Intent().putExtra("title", "QR code")).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The callbacks are copied first, so a callback that adds or removes callbacks during
		// surfaceCreated does not disturb the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return scanner;
	}

	/** Une image NV21 de l'aperçu : le code au centre sur fond blanc (text null : pas de code). */
	private static void show(QRCodeActivity scanner, String text) {
		// NV21 holds a full-size luminance plane followed by a half-size chroma plane: 640 × 480 ×
		// 3 / 2 = 460800 bytes.
		byte[] frame = new byte[W * H * 3 / 2];
		// 255 everywhere makes the luminance plane white, the background the code is drawn on.
		Arrays.fill(frame, (byte) 255);
		if (text != null) {
			try {
				// The text is encoded as a 300 by 300 matrix of dark and light points.
				BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
				for (int y = 0; y < 300; y++) {
					for (int x = 0; x < 300; x++) {
						// Only the luminance plane is written. (480 − 300) / 2 = 90 rows down and
						// (640 − 300) / 2 = 170 columns across centre the code; dark points are 0.
						frame[(y + 90) * W + x + 170] = code.get(x, y) ? 0 : (byte) 255;
					}
				}
			} catch (Exception e) {
				// A failure to encode means the test's own input is bad, so it fails the test.
				throw new AssertionError(e);
			}
		}
		// The camera is a private field of the scanner, read by reflection so that its shadow can
		// be driven.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// Delivers the frame as if the camera had just captured it.
		shadowOf(camera).invokePreviewCallback(frame);
	}

	private static boolean resultShown(QRCodeActivity scanner) {
		return scanner.findViewById(R.id.result_view).getVisibility() == View.VISIBLE;
	}

	@Test
	public void appLinkOpensTheExhibitorSheet() {
		QRCodeActivity scanner = scanner();
		// A link whose gevt matches this event (1) and that names the exhibitor module opens the
		// sheet of exhibitor 301.
		show(scanner, "http://salon.test/?gevt=1&gemodule=exhibitor&gedata=301");
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent sheet = shadowOf(scanner).getNextStartedActivity();
		assertEquals(FicheExhibitor.class.getName(), sheet.getComponent().getClassName());
		assertEquals("Aligno", ((Exhibitor) sheet.getParcelableExtra("com.alsadex.models.Exhibitor")).getName());
	}

	@Test
	public void mecardBecomesAnEncounter() {
		QRCodeActivity scanner = scanner();
		show(scanner, "MECARD:N:Durand,Paul;TEL:0601020304;EMAIL:paul@durand.test;;");
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		// After saving the contact the scanner finishes, leaving the encounter list on top.
		assertTrue(scanner.isFinishing());
		EncounterListActivity list = follow(scanner);
		// Une section (P) puis la rencontre enregistrée
		waitFor(() -> {
			ListAdapter rows = ((ListView) list.findViewById(R.id.listviewperso)).getAdapter();
			// Row 0 is the section header for the name's initial; row 1 must be the saved
			// encounter, its name rebuilt as first name then last name.
			return rows != null && rows.getCount() == 2 && "Paul Durand".equals(((Encounter) rows.getItem(1)).getName().trim());
		});
	}

	@Test
	public void plainUrlIsOfferedToTheBrowser() {
		QRCodeActivity scanner = scanner();
		// An address without the event parameters is not opened at once; the result panel offers
		// it, and its first button opens it.
		show(scanner, "http://127.0.0.1:8765/programme.html");
		waitFor(() -> resultShown(scanner));
		assertTrue(texts(scanner.findViewById(R.id.result_view)).containsAll(Arrays.asList("Adresse web",
				"http://127.0.0.1:8765/programme.html", "Ouvrir dans le navigateur")));
		((ViewGroup) scanner.findViewById(R.id.result_button_view)).getChildAt(0).performClick();
		Intent browser = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:8765/programme.html", browser.getDataString());
	}

	@Test
	public void linkOfAnotherEventOpensInTheBrowser() {
		QRCodeActivity scanner = scanner();
		// gevt 99 is another event, so the link goes to the browser unchanged.
		show(scanner, "http://salon.test/?gevt=99&gemodule=exhibitor&gedata=301");
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent browser = shadowOf(scanner).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://salon.test/?gevt=99&gemodule=exhibitor&gedata=301", browser.getDataString());
	}

	/** Un lien dont l'événement n'est pas un nombre est montré comme une adresse web. */
	@Test
	public void linkWhoseEventIsNotANumberIsShownAsAWebAddress() {
		QRCodeActivity scanner = scanner();
		// gevt must parse as a number; "abc" does not, so the link falls back to the web-address
		// panel.
		show(scanner, "http://salon.test/?gevt=abc&gemodule=exhibitor&gedata=301");
		waitFor(() -> resultShown(scanner));
		assertTrue(texts(scanner.findViewById(R.id.result_view)).containsAll(Arrays.asList("Adresse web",
				"http://salon.test/?gevt=abc&gemodule=exhibitor&gedata=301")));
	}

	/** Une carte de visite sans nom devient tout de même une rencontre. */
	@Test
	public void vcardWithoutNameBecomesAnEncounter() {
		QRCodeActivity scanner = scanner();
		// A vCard with a phone and an email but no name still opens the encounter list.
		show(scanner, "BEGIN:VCARD\nTEL:0601020304\nEMAIL:paul@durand.test\nEND:VCARD");
		waitFor(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		assertEquals(EncounterListActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void frameWithoutCodeKeepsScanning() {
		QRCodeActivity scanner = scanner();
		// A frame without a code must neither show a result nor stop the scanner.
		show(scanner, null);
		// Les images suivantes sont lues tant que rien n'est trouvé
		waitFor(() -> {
			// Each check delivers a fresh frame, so the condition holds once the scanner reads
			// frames again after the empty one.
			show(scanner, "Stand A12");
			return resultShown(scanner);
		});
		// Once a result is shown, the scanning status is hidden.
		assertEquals(View.GONE, scanner.findViewById(R.id.status_view).getVisibility());
		assertTrue(texts(scanner.findViewById(R.id.result_view)).containsAll(Arrays.asList("Texte", "Stand A12")));
	}
}

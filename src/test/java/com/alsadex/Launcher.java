package com.alsadex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alsadex.modules.MenuEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Lanceur (hors des tests normaux : mvn test -Dtest=Launcher) : fait la part d'Android, rien de
 * plus. Main est démarrée comme par l'icône, ses tâches finissent contre le back end de
 * remplacement, puis l'écran affiché est écrit en texte et en image (target/launcher.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppTestCase {

	@Test
	public void launch() throws Exception {
		MenuEvent menu = startApp();
		// The decor view is drawn as it stands, so startApp must return with the window already
		// laid out.
		View screen = menu.getWindow().getDecorView();
		System.out.println("Écran : " + menu.getClass().getName());
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		// A zero width or height means the screen was never laid out, and createBitmap then throws
		// instead of writing an empty image.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png");
		// Creates target/ when it is missing, so the file can be written before any build output
		// exists.
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Image : " + png.getAbsolutePath());
	}
}

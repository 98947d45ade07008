package com.alsadex.library.goomeo.app;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Outils sur les flux
 */
public class Utils {

	/**
	 * Copie tout le flux d'entrée dans le flux de sortie (sans les fermer)
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int bufferSize = 1024;
		try {
			byte[] bytes = new byte[bufferSize];
			int count;
			// Reads until end of stream. An IOException is logged and ends the copy, and the
			// caller gets no error while os keeps what was written so far.
			while ((count = is.read(bytes, 0, bufferSize)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (IOException e) {
			GoomeoApp.logException("Erreur lors de la copie du flux", e);
		}
	}
}

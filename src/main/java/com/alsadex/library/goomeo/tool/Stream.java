package com.alsadex.library.goomeo.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/**
 * Lecture des réponses compressées (zlib) du serveur
 */
public class Stream {

	/**
	 * Décompresse (zlib) tout le flux et le renvoie en texte UTF-8
	 */
	public static String getInflatedString(InputStream is) throws IOException {
		// Expects a zlib header, so raw deflate or gzip data fails with an IOException. The stream
		// is read to its end but not closed.
		InflaterInputStream in = new InflaterInputStream(is);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toString("UTF-8");
	}
}

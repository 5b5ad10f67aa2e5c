/*
 * Copies an InputStream in 1 KB reads, either into memory as a String or into a File.
 * readStreamToString closes the input in a finally block. writeStreamToFile closes it only after a
 * complete copy, but always closes its own FileOutputStream.
 */
package com.solsano.mlyx.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
	public static String readStreamToString(InputStream is) throws IOException {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];

		int len;
		try {
			while ((len = is.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, len);
			}
		} finally {
			is.close();
		}

		// The collected bytes are decoded with the platform default charset.
		String result = byteArrayOutputStream.toString();

		byteArrayOutputStream.close();

		return result;
	}

	public static void writeStreamToFile(InputStream is, File saveFile) throws IOException {

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveFile);

			byte[] buffer = new byte[1024];

			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);

			}

			// On an IOException this close is skipped: the input stays open while the error is
			// printed and rethrown, and fos is still closed in finally.
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

	}
}

package com.gallebex.mpfp.data;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads and writes a text file in the app's private files directory. The login saves the AES
 * response there, and Home reads it back when the live update fails.
 */
public class FileUtils {

	/**
	 * Returns the whole file as UTF-8 text. Throws when the file does not exist.
	 */
	public static String readAFileAsString(String fileName, Context context) throws IOException {
		InputStream is = context.openFileInput(fileName);
		try {
			return IOUtils.toString(is, "UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Replaces the file's content with data, written as UTF-8.
	 */
	public static void saveFilefromString(Context context, String data, String fileName) throws IOException {
		OutputStream os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			os.write(data.getBytes("UTF-8"));
		} finally {
			os.close();
		}
	}
}

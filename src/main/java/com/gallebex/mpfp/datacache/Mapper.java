package com.gallebex.mpfp.datacache;

import android.util.Log;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * Turns a response object into the JSON text that DbWrapper stores in its caches.
 */
public class Mapper {

	private static final ObjectMapper mapper = new ObjectMapper();

	/**
	 * Returns the Jackson JSON of the object (by its getters), or null when it cannot be written.
	 */
	public static String getString(Object object) {
		try {
			return mapper.writeValueAsString(object);
		} catch (Exception e) {
			Log.d("MYPLACE4PARTSTAB", "Mapper could not write " + object + ": " + e.toString());
			return null;
		}
	}
}

package com.gallebex.mpfp.fileutils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory Bitmap cache for ImageLoader, keyed by file name. Bitmaps are held through soft
 * references, so the VM may drop them under memory pressure; get then returns null. The map is
 * synchronized because the loader's worker threads put into it.
 */
public class MemoryCache {

	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	public Bitmap get(String id) {
		SoftReference<Bitmap> ref = cache.get(id);
		if (ref == null) {
			return null;
		}
		return ref.get();
	}

	public void put(String id, Bitmap bitmap) {
		cache.put(id, new SoftReference<Bitmap>(bitmap));
	}

	public void clear() {
		cache.clear();
	}
}

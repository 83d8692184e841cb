package com.jallerex.imagedownloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache images to memory, LRU algorithm is used.
 * <p>
 * Thread Safety : ALL public methods are guaranteed to be Thread Safe
 */
public final class MemoryCache {

	/** The most-recently-used bitmaps hold in a HashMap */
	private final HashMap<String, Bitmap> lruBitmaps;

	/** The most-remote-used bitmaps hold in a ConcurrentHashMap with SoftReference on the values */
	final ConcurrentHashMap<String, SoftReference<Bitmap>> softBitmaps;

	/**
	 * _mSize caps lruBitmaps; removeEldestEntry compares against it after every put.
	 */
	int _mSize = 25;
	
	public MemoryCache() {
		_mSize = 25;

		// Access order true makes the eldest entry the least recently read one, so that is the one
		// moved to softBitmaps past _mSize.
		lruBitmaps = new MemoryCache$LinkedHashMapExtension(this, 12, 0.75f, true);

		softBitmaps = new ConcurrentHashMap<String, SoftReference<Bitmap>>(12);
	}

	/**
	 * 
	 * @param key
	 *            unique identifier for Bitmap
	 * @return the cached {@link android.graphics.Bitmap Bitmap}, or null if it is not cached
	 */
	public final Bitmap getBitmap(final String key) {
		Bitmap bitmap;

		synchronized (lruBitmaps) {
			bitmap = lruBitmaps.get(key);
			if (bitmap != null) {
				// Re-inserting keeps the hit at the most-recently-used end.
				lruBitmaps.remove(key);
				lruBitmaps.put(key, bitmap);
				return bitmap;
			}
		}

		// Read outside the lock because softBitmaps is a ConcurrentHashMap; a soft hit is returned
		// without moving back into lruBitmaps.
		final SoftReference<Bitmap> softB = softBitmaps.get(key);
		if (softB != null) {
			bitmap = softB.get();
			if (bitmap != null) {
				return bitmap;
			}
		}

		// Reached when the key is absent or its Bitmap was reclaimed; drops the cleared reference.
		softBitmaps.remove(key);

		return null;
	}

	/**
	 * Put a Bitmap into MemoryCache
	 * 
	 * @param key
	 *            unique identifier for Bitmap
	 * @param value
	 *            the Bitmap for storing
	 */
	public final void putBitmap(final String key, final Bitmap value) {
		// A null Bitmap is ignored, so null is never cached.
		if (null != value)
			synchronized (lruBitmaps) {
				lruBitmaps.put(key, value);
			}
	}
}

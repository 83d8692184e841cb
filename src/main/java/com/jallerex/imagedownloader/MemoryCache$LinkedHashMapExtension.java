package com.jallerex.imagedownloader;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The same as LinkedHashMap, but overrides the removeEldestEntry method for LRU algorithm
 * 
 */
final class MemoryCache$LinkedHashMapExtension extends LinkedHashMap<String, Bitmap> {

	private static final long serialVersionUID = -3956509122620786256L;

	final MemoryCache owner;

	/**
	 * @param cache
	 *            the owning MemoryCache
	 * @param capacity
	 *            initial capacity
	 * @param loadFactor
	 *            load factor
	 * @param accessOrder
	 *            the ordering mode - {@code true} for access-order, {@code false} for insertion-order
	 */
	MemoryCache$LinkedHashMapExtension(MemoryCache cache, int capacity, float loadFactor,
			boolean accessOrder) {
		super(capacity, loadFactor, accessOrder);
		owner = cache;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		boolean evict = false;
		// Runs inside put, under the caller's lock on lruBitmaps. With _mSize 25, the 26th entry
		// pushes the eldest into softBitmaps as a SoftReference instead of dropping it.
		if (size() > owner._mSize) {
			owner.softBitmaps.put(eldest.getKey(),
					new SoftReference<Bitmap>(eldest.getValue()));
			evict = true;
		}

		return evict;
	}
}

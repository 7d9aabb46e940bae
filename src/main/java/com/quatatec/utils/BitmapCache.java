package com.quatatec.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Decoded pictures by key, limited to an eighth of the memory the app may use.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache() {
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap bitmap) {
		return bitmap.getByteCount() / 1024;
	}
}

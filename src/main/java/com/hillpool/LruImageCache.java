/*
 * A single shared bitmap memory cache for Volley's ImageLoader, keyed by the string it passes and
 * bounded by total bitmap bytes rather than by entry count.
 */
package com.hillpool;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader.ImageCache;

/**
 * 图片内存缓存，全应用共用一个
 */
public class LruImageCache implements ImageCache {

	private static LruImageCache cache;

	private LruCache<String, Bitmap> lruCache;

	private LruImageCache() {
		// 最多用八分之一的内存
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		// The limit is an eighth of the heap, e.g. 32 MB for a 256 MB maxMemory; least recently
		// used bitmaps are evicted beyond it.
		lruCache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LruImageCache instance() {
		if (cache == null) {
			cache = new LruImageCache();
		}
		return cache;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return lruCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		lruCache.put(url, bitmap);
	}
}

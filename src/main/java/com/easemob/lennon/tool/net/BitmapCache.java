/*
 * Keeps one process-wide cache of decoded bitmaps, keyed by URL and reached through the
 * synchronized getInstance. It is an LruCache measured in bytes: its limit is one eighth of the
 * VM's maximum heap, and each entry weighs its pixel bytes (row bytes × height), so the least
 * recently used bitmaps are dropped first.
 */
package com.easemob.lennon.tool.net;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存
 */
public class BitmapCache {

	private static BitmapCache instance;
	private LruCache<String, Bitmap> cache;

	private BitmapCache() {
		// 使用最大内存的1/8
		cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		// Null bitmaps are skipped because LruCache.put throws on a null value.
		if (bitmap != null) {
			cache.put(url, bitmap);
		}
	}
}

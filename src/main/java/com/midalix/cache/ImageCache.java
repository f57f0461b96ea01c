/*
 * Holds decoded bitmaps in a memory LRU keyed by string. It also offers static helpers that pick a
 * directory under the app cache dir, report usable space and turn any key into a disk-safe name.
 * clearCache empties only the memory part.
 */
package com.midalix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 图片的内存缓存及磁盘缓存工具 */
public class ImageCache {

	/**
	 * The budget is an eighth of the VM's maximum heap, counted in bytes because sizeOf returns
	 * each bitmap's byte count; a 240x240 bitmap at 4 bytes per pixel uses 230,400 of it.
	 */
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		mMemoryCache.put(key, bitmap);
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Builds the path only; nothing here creates the directory.
		return new File(context.getCacheDir(), uniqueName);
	}

	public static long getUsableSpace(File path) {
		return path.getUsableSpace();
	}

	// MD5 in hex: DiskLruCache takes only [a-z0-9_-]{1,64}
	public static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			// BigInteger with signum 1 keeps the 16 digest bytes positive, and %032x pads with
			// leading zeros so the name is always 32 hex characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}
}

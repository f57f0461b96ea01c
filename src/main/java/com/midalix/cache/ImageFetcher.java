/*
 * Base image loader that checks a memory cache and, on a miss, runs the subclass's processBitmap
 * on AsyncTask's thread pool. Results are cached and set on the ImageView back on the main thread.
 * Cache maintenance (init, clear, flush, close) goes through one single-thread executor, so those
 * tasks run in the order called and never overlap. Subclasses add disk behaviour by overriding the
 * *Internal hooks. The static decoder shrinks images by powers of two so they stay at least as
 * large as requested.
 */
package com.midalix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 图片加载基类：内存缓存未命中时在后台线程中由processBitmap加载 */
public abstract class ImageFetcher {

	private static final int MESSAGE_CLEAR = 0, MESSAGE_INIT_DISK_CACHE = 1, MESSAGE_FLUSH = 2, MESSAGE_CLOSE = 3;

	protected int mImageWidth;
	protected int mImageHeight;
	private final ImageCache mImageCache = new ImageCache();
	// Cache tasks run one at a time in call order, apart from the pool that loads wait on.
	private final ExecutorService mCacheExecutor = Executors.newSingleThreadExecutor();

	public ImageFetcher(Context context, int imageSize) {
		this(context, imageSize, imageSize);
	}

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	protected abstract Bitmap processBitmap(Object data);

	public void loadImage(final Object data, final ImageView imageView) {
		final String key = String.valueOf(data);
		// The tag is checked in onPostExecute, so a slow load never overwrites an image requested
		// later for the same view.
		imageView.setTag(key); // the view shows only its last request
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Misses are not de-duplicated: two quick requests for the same key both run
		// processBitmap.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return processBitmap(data);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				// A null result is neither cached nor shown, so the view keeps its previous image.
				if (result != null) {
					mImageCache.addBitmapToCache(key, result);
					// The cache is filled even when the view has moved on, so going back to that
					// image later hits memory.
					if (key.equals(imageView.getTag())) {
						imageView.setImageBitmap(result);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public void initDiskCache() {
		runCacheTask(MESSAGE_INIT_DISK_CACHE);
	}

	public void clearCache() {
		runCacheTask(MESSAGE_CLEAR);
	}

	public void flushCache() {
		runCacheTask(MESSAGE_FLUSH);
	}

	public void closeCache() {
		runCacheTask(MESSAGE_CLOSE);
	}

	/**
	 * Every operation becomes a Runnable on mCacheExecutor, so callers return at once and the work
	 * runs later on that thread.
	 */
	private void runCacheTask(final int message) {
		mCacheExecutor.execute(new Runnable() {
			@Override
			public void run() {
				switch (message) {
				case MESSAGE_CLEAR:
					clearCacheInternal();
					break;
				case MESSAGE_INIT_DISK_CACHE:
					initDiskCacheInternal();
					break;
				case MESSAGE_FLUSH:
					flushCacheInternal();
					break;
				case MESSAGE_CLOSE:
					closeCacheInternal();
					break;
				}
			}
		});
	}

	/**
	 * Empty in the base class; subclasses with a disk cache override these hooks, which run on the
	 * cache thread.
	 */
	protected void initDiskCacheInternal() {
	}

	/**
	 * Base clearing covers only the memory cache; overriders that also clear disk state need to
	 * keep this call.
	 */
	protected void clearCacheInternal() {
		mImageCache.clearCache();
	}

	protected void flushCacheInternal() {
	}

	protected void closeCacheInternal() {
	}

	public ImageCache getImageCache() {
		return mImageCache;
	}

	/** Samples by the largest power of two that keeps both sides at or above the requested size. */
	public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor,
			int reqWidth, int reqHeight, ImageCache cache) {
		// Read from the start twice; the descriptor stays open for its owner to close.
		final FileInputStream in = new FileInputStream(fileDescriptor);
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeStream(in, null, options);
			// The bounds-only pass consumed the stream, so the channel is rewound to read the
			// pixels from the start.
			in.getChannel().position(0);
		} catch (IOException e) {
			return null;
		}
		options.inSampleSize = 1;
		// For a 1000x600 image and 240x240 request: 500 and 300 pass, so the size becomes 2; 250
		// passes but 150 does not, so decoding yields 500x300. A 100x300 image stays at 1.
		while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
				&& options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeStream(in, null, options);
	}
}

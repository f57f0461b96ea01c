/*
 * Caches images read from zip entries in a second DiskLruCache under a "zip" cache directory.
 * processBitmap(Object) accepts only ZipStream. On a cache miss it copies the entry's stream into
 * a new cache entry, reopens it, and decodes it through the file descriptor. Each lifecycle hook
 * (init, clear, flush, close) runs the parent's version first and then acts on the zip cache under
 * mZipDiskCacheLock. The mZipDiskCacheStarting flag makes decoding threads wait until
 * initZipDiskCache has run.
 */
package com.midalix.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.hy.liang.myalbums.entity.ZipStream;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

/** 
 * 该类主要将.zip图片中加载进来的流 写到磁盘中进行Lru缓存 
 *  
 */
public class ZipImageFetcher extends ImageFetcher {

	private static final String TAG = "ZipImageFetcher";

	private static final int DISK_CACHE_INDEX = 0;
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private static final String ZIP_CACHE_DIR = "zip";
	private static final int ZIP_CACHE_SIZE = 1024 * 1024 * 10; // 10MB
	private File mZipCacheDir;
	private DiskLruCache mZipDiskCache;
	/**
	 * Stays true until initZipDiskCache finishes; processBitmap blocks on the lock while it is
	 * true.
	 */
	private boolean mZipDiskCacheStarting = true;
	private final Object mZipDiskCacheLock = new Object();

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ZipImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
		init(context);
	}

	public ZipImageFetcher(Context context, int imageWidth, int imageHeight) {
		super(context, imageWidth, imageHeight);
		init(context);
	}

	private void init(Context context) {
		// Only the directory is resolved here; the cache itself is opened later, through
		// initDiskCacheInternal.
		mZipCacheDir = ImageCache.getDiskCacheDir(context, ZIP_CACHE_DIR);
	}

	@Override
	protected void initDiskCacheInternal() {
		super.initDiskCacheInternal();
		initZipDiskCache();
	}

	private void initZipDiskCache() {
		// 检查缓存目录是否存在，不存在就创建
		if (!mZipCacheDir.exists()) {
			mZipCacheDir.mkdirs();
		}

		// DiskLruCache的open方法中传入磁盘缓存地址、应用程序版本号、缓存区、缓存大小
		synchronized (mZipDiskCacheLock) {
			// Opens only if free space exceeds 10 * 1024 * 1024 = 10,485,760 bytes. Otherwise
			// mZipDiskCache stays null and processBitmap returns null.
			if (ImageCache.getUsableSpace(mZipCacheDir) > ZIP_CACHE_SIZE) {
				try {
					mZipDiskCache = DiskLruCache.open(mZipCacheDir, 1, 1,
							ZIP_CACHE_SIZE);
					Log.d(TAG, "ZIP cache initialized");
				} catch (IOException e) {
					e.printStackTrace();
					mZipDiskCache = null;
				}
			}
			// Cleared even when opening failed or was skipped, so waiting threads are never left
			// blocked.
			mZipDiskCacheStarting = false; // Finished initialization
			mZipDiskCacheLock.notifyAll(); // Wake any waiting threads
		}
	}

	@Override
	protected void clearCacheInternal() {
		super.clearCacheInternal();

		synchronized (mZipDiskCacheLock) {
			if (mZipDiskCache != null && !mZipDiskCache.isClosed()) {
				try {
					mZipDiskCache.delete();
					Log.d(TAG, "ZIP cache cleared");
				} catch (IOException e) {
					Log.e(TAG, "clearCacheInternal - " + e);
				}
				mZipDiskCache = null;
				// Re-arms the wait flag before reopening. The lock is reentrant, so
				// initZipDiskCache can take it again here. This only happens when a cache was
				// open; a null cache stays null.
				mZipDiskCacheStarting = true;
				initZipDiskCache();
			}
		}
	}

	@Override
	protected void flushCacheInternal() {
		super.flushCacheInternal();
		synchronized (mZipDiskCacheLock) {
			if (mZipDiskCache != null) {
				try {
					mZipDiskCache.flush();
					Log.d(TAG, "ZIP cache flushed");
				} catch (IOException e) {
					Log.e(TAG, "flush - " + e);
				}
			}
		}
	}

	@Override
	protected void closeCacheInternal() {
		super.closeCacheInternal();
		synchronized (mZipDiskCacheLock) {
			if (mZipDiskCache != null) {
				try {
					if (!mZipDiskCache.isClosed()) {
						mZipDiskCache.close();
						// Nulled only after a successful close; after an IOException the field
						// keeps the old instance.
						mZipDiskCache = null;
						Log.d(TAG, "ZIP cache closed");
					}
				} catch (IOException e) {
					Log.e(TAG, "closeCacheInternal - " + e);
				}
			}
		}
	}
	
	
	/**加载缩略图*/
	private Bitmap processBitmap(ZipStream data) {
		Log.d(TAG, "processBitmap - " + data);
		System.out.println("加载zip图:"+data.getZipFile().getName()+"  "+data.getName()+"  ");
		// The key uses the archive's file name, not its path, plus the entry name, so "a.zip" with
		// "img/1.jpg" hashes from "a.zip img/1.jpg".
		final String dataString = ImageCache
				.hashKeyForDisk(data.getZipFile().getName() + " "
						+ data.getName()); 
		FileDescriptor fileDescriptor = null;
		FileInputStream fileInputStream = null;
		DiskLruCache.Snapshot snapshot;
		synchronized (mZipDiskCacheLock) {
			System.out.println("进入加载图");
			// Wait for disk cache to initialize
			while (mZipDiskCacheStarting) {
				try {System.out.println("等");
					mZipDiskCacheLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			System.out.println("开始加载："+mZipDiskCache);
			if (mZipDiskCache != null) {
				try {
					snapshot = mZipDiskCache.get(dataString);
					if (snapshot == null) {
						Log.d(TAG,
								"processBitmap, not found in http cache, downloading...");
						DiskLruCache.Editor editor = mZipDiskCache
								.edit(dataString);
						if (editor != null) {
							if (getZipStreamToStream(data,
									editor.newOutputStream(DISK_CACHE_INDEX))) {
								editor.commit();
							} else {
								// Aborting on a failed copy keeps a partial entry from being
								// committed.
								editor.abort();
							}
						}
						// Reads again after the write, so the hit and miss cases share one decode
						// path. It can still be null if edit returned null or the copy failed.
						snapshot = mZipDiskCache.get(dataString);
					}
					if (snapshot != null) {
						// The cast relies on DiskLruCache handing back a FileInputStream for a
						// stored entry.
						fileInputStream = (FileInputStream) snapshot
								.getInputStream(DISK_CACHE_INDEX); 
						fileDescriptor = fileInputStream.getFD();
					}
				} catch (IOException e) {
					Log.e(TAG, "processBitmap - " + e);
				} catch (IllegalStateException e) {
					Log.e(TAG, "processBitmap - " + e);
				} finally {
					// Closes early only when no descriptor was obtained. Otherwise the stream must
					// stay open until decoding finishes, because the descriptor is valid only
					// while its stream is open.
					if (fileDescriptor == null && fileInputStream != null) {
						try {
							fileInputStream.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}

		Bitmap bitmap = null;
		if (fileDescriptor != null) {
			bitmap = decodeSampledBitmapFromDescriptor(fileDescriptor,
					mImageWidth, mImageHeight, getImageCache());
		}
		if (fileInputStream != null) {
			try {
				fileInputStream.close();
			} catch (IOException e) {
			}
		}
		// The ZipStream is closed after both a hit and a miss, so callers cannot reuse it after
		// this returns.
		data.close();
		System.out.println("完成图："+bitmap);
		return bitmap;
	}
	
	
	
	@Override
	protected Bitmap processBitmap(Object data) {
		if (data instanceof ZipStream) {
			return processBitmap((ZipStream) data);
		} else {
			// Any data that is not a ZipStream yields no bitmap.
			return null;
		}
	}
	
	
	/**
	 * 将zip中文件的输入流写入给定的输出流
	 * */
	public  boolean getZipStreamToStream(ZipStream zs, OutputStream outputStream) {

		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		boolean success=false;
		try {
			in = new BufferedInputStream(zs.getIs(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(outputStream, IO_BUFFER_SIZE);
			int b;
			System.out.println("文zip图中...");
			// Copies one byte at a time; the 8 KB buffered wrappers keep each read and write from
			// reaching the underlying streams.
			while ((b=in.read()) != -1) {
				out.write(b);
			}
			success= true;
		} catch (final IOException e) {
			e.printStackTrace();
			Log.e(TAG, "Error in downloadBitmap - " + e);
		} finally {
			try {
				if (out != null) {
					// Closing out flushes its buffer into the editor's stream before the caller
					// commits. Closing in also closes the zip entry stream.
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (final IOException e) {
			}
		}
		return success;
		
	}
		
}

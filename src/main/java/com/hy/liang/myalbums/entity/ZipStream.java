/*
 * Pairs an open ZipFile with one of its entries, so an image loader can read that entry and the
 * cache can name it. The entry's stream is opened on first use, reused until close, then reopened
 * on the next request.
 */
package com.hy.liang.myalbums.entity;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** .zip相册中的一个文件条目 */
public class ZipStream {

	private final ZipFile zipFile;
	private final ZipEntry entry;
	private InputStream is = null;

	public ZipStream(ZipFile zipFile, ZipEntry entry) {
		this.zipFile = zipFile;
		this.entry = entry;
	}

	public ZipFile getZipFile() {
		return zipFile;
	}

	public String getName() {
		return entry.getName();
	}

	public InputStream getIs() throws IOException {
		// Opened lazily and reused, so repeated calls before close return the same partly read
		// stream.
		if (is == null) {
			try {
				is = zipFile.getInputStream(entry);
			} catch (IllegalStateException e) {
				// a closed ZipFile
				throw new IOException(e);
			}
		}
		return is;
	}

	// The ZipFile stays open for the other entries.
	public void close() {
		// Clearing the field lets a later getIs open a fresh stream from the start.
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
			is = null;
		}
	}

	@Override
	public String toString() {
		// Image caches use this string as their key, so two ZipStreams on the same path and entry
		// name share a cache slot.
		return zipFile.getName() + " " + entry.getName();
	}
}

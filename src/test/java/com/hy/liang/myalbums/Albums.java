/*
 * Test helpers that write a small zip album and open MainActivity on it under Robolectric.
 * AsyncTask work is held in a paused executor, and finishLoads releases it, so tests decide when
 * image loads complete.
 */
package com.hy.liang.myalbums;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test album: a folder entry, then a.png (1000x600) and b.png (100x300). */
public class Albums {

	/**
	 * Replaced on every open, so finishLoads drains only the loads of the most recently opened
	 * activity.
	 */
	private static PausedExecutorService loads;

	public static File write(File dir) throws IOException {
		File file = new File(dir, "album.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// A directory entry is written first so the tests cover MainActivity skipping it.
		out.putNextEntry(new ZipEntry("folder/"));
		png(out, "a.png", 1000, 600);
		png(out, "b.png", 100, 300);
		out.close();
		return file;
	}

	private static void png(ZipOutputStream out, String name, int width, int height) throws IOException {
		out.putNextEntry(new ZipEntry(name));
		// Written straight into the open entry; the next putNextEntry or close ends it.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
	}

	public static MainActivity open(File album) {
		loads = new PausedExecutorService();
		// Routes AsyncTask work into loads, so nothing decodes until finishLoads runs it.
		ShadowPausedAsyncTask.overrideExecutor(loads);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(album));
		// setup drives the activity through create, start and resume, so the dialog is showing and
		// the first load is queued when this returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the image loads, then their results on the main thread. */
	public static void finishLoads() {
		loads.runAll();
		// Idling the main looper delivers onPostExecute, which is where the bitmap reaches the
		// ImageView.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Shows the images inside a zip file one at a time in a CommonDialog, starting with the first file
 * entry. onCreate opens the zip named by the launch Intent's data path and collects its file
 * entries. It then wires the dialog's positive button to step to the next entry and its dismissal
 * to finish the activity. Each step hands a ZipStream to the shared ZipImageFetcher, which fills
 * the single ImageView. The fetcher's cache is flushed on pause and closed on destroy, and the zip
 * is closed afterwards.
 */
package com.hy.liang.myalbums;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ImageView;

import com.hy.liang.myalbums.entity.ZipStream;
import com.hy.liang.myalbums.view.CommonDialog;
import com.midalix.cache.ZipImageFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** 打开.zip相册：在CommonDialog中逐张显示其中的图片 */
public class MainActivity extends Activity {

	private static final int IMAGE_SIZE = 240;

	private ZipImageFetcher mImageFetcher;
	private ZipFile mZipFile;
	private final List<ZipEntry> mEntries = new ArrayList<ZipEntry>();
	/**
	 * Position in mEntries of the entry on screen; only showEntry writes it, so the button handler
	 * always steps from what is shown.
	 */
	private int mIndex;
	private ImageView mImageView;
	private CommonDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageFetcher = new ZipImageFetcher(this, IMAGE_SIZE);
		// This only queues the task on the fetcher's cache thread, so it may still be running when
		// the first load below starts.
		mImageFetcher.initDiskCache();
		try {
			mZipFile = new ZipFile(getIntent().getData().getPath());
		} catch (IOException e) {
			// A missing, empty or non-zip file ends the activity before any dialog is built; the
			// tests open an empty file to reach this branch.
			finish();
			return;
		}
		Enumeration<? extends ZipEntry> entries = mZipFile.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			// Directories are skipped so indexes count only images; in the test album the
			// "folder/" entry is dropped and a.png becomes index 0.
			if (!entry.isDirectory()) {
				mEntries.add(entry);
			}
		}
		mImageView = new ImageView(this);
		mDialog = new CommonDialog(this);
		mDialog.setContentView(mImageView);
		mDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Wraps to the start: with two entries, index 1 becomes (1 + 1) % 2 = 0, so the
				// album repeats.
				showEntry((mIndex + 1) % mEntries.size());
			}
		});
		mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the dialog by any route, including its close button, ends the
				// activity.
				finish();
			}
		});
		showEntry(0);
		mDialog.show();
	}

	private void showEntry(int index) {
		mIndex = index;
		ZipEntry entry = mEntries.get(index);
		mDialog.setTitle(entry.getName());
		// The fetcher keys its caches by ZipStream.toString, the zip name plus the entry name, so
		// revisiting an entry can be served from memory.
		mImageFetcher.loadImage(new ZipStream(mZipFile, entry), mImageView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Queued behind any earlier cache task, so it runs after initDiskCache even when the pause
		// comes quickly.
		mImageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mImageFetcher.closeCache();
		// Null when the zip could not be opened in onCreate.
		if (mZipFile != null) {
			try {
				mZipFile.close();
			} catch (IOException e) {
			}
		}
	}
}

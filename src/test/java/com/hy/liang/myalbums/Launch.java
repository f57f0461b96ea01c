/*
 * Manual run that opens the album given by the "album" system property. It prints the dialog's
 * title and image size, presses OK, and prints again. For the test album the output would be
 * "a.png 500x300" then "b.png 100x300".
 */
package com.hy.liang.myalbums;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.liang.myalbums.view.CommonDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, with Robolectric as Android: mvn -q test -Dtest=Launch -Dalbum=PATH.zip */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void open() {
		Albums.open(new File(System.getProperty("album")));
		CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
		print(dialog);
		// OK is the positive button, so this advances to the next entry.
		dialog.findViewById(R.id.btn_ok).performClick();
		print(dialog);
	}

	private static void print(CommonDialog dialog) {
		// The load stays queued until here, so the drawable read below is the one for the current
		// title.
		Albums.finishLoads();
		Drawable image = ((ImageView) dialog.getContentView()).getDrawable();
		System.out.println(((TextView) dialog.findViewById(R.id.title)).getText() + " "
				+ image.getIntrinsicWidth() + "x" + image.getIntrinsicHeight());
	}
}

/*
 * Checks CommonDialog on a plain activity. It covers the window animation style, that the title
 * lands in R.id.title and that setContentView keeps a single child in R.id.content. It also checks
 * that OK reports BUTTON_POSITIVE while leaving the dialog open, and that the close button
 * dismisses it.
 */
package com.hy.liang.myalbums.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hy.liang.myalbums.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {

	@Test
	public void framesTitleAndContentReportsOkAndCloses() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		CommonDialog dialog = new CommonDialog(activity);
		dialog.show();
		// The window attributes exist only after show, which is why the check follows it.
		assertEquals(R.style.share_dialog_amin, dialog.getWindow().getAttributes().windowAnimations);
		dialog.setTitle("Album");
		assertEquals("Album", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		dialog.setContentView(new View(activity));
		// Setting content twice leaves one child, so each call replaces the previous view; the
		// layout form inflates simple_list_item_1, whose root is a TextView.
		dialog.setContentView(android.R.layout.simple_list_item_1);
		LinearLayout content = (LinearLayout) dialog.findViewById(R.id.content);
		assertEquals(1, content.getChildCount());
		assertTrue(content.getChildAt(0) instanceof TextView);

		View ok = dialog.findViewById(R.id.btn_ok);
		// Clicking before any listener is set has to be harmless; the later assertion relies on
		// the dialog still being open.
		ok.performClick();
		final int[] which = { 0 };
		dialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int button) {
				which[0] = button;
			}
		});
		ok.performClick();
		assertEquals(DialogInterface.BUTTON_POSITIVE, which[0]);
		// OK reports the click but does not dismiss; only the close button does.
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_dialog_close).performClick();
		assertFalse(dialog.isShowing());
	}
}

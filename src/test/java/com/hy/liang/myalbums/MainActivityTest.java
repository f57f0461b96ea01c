/*
 * Runs MainActivity on the generated test album to check stepping through entries, wrap-around,
 * image sizing and finishing. It also checks that an unreadable file makes the activity finish at
 * once.
 */
package com.hy.liang.myalbums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.hy.liang.myalbums.view.CommonDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsEachEntryInTurnAndFinishesOnClose() throws Exception {
		MainActivity activity = Albums.open(Albums.write(folder.getRoot()));
		CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
		// 1000x600 decoded for 240 gives a sample size of 2, hence 500x300.
		assertShows(dialog, "a.png", 500, 300);
		dialog.findViewById(R.id.btn_ok).performClick();
		// 100/2 = 50 is below 240, so b.png keeps its full 100x300.
		assertShows(dialog, "b.png", 100, 300);
		dialog.findViewById(R.id.btn_ok).performClick();
		// The second click wraps back to index 0, since the folder entry is not counted.
		assertShows(dialog, "a.png", 500, 300);
		dialog.findViewById(R.id.btn_dialog_close).performClick();
		// The dismiss listener is delivered through the main looper, so it has to idle before
		// finishing can be seen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishesOnAFileThatIsNotAZip() throws Exception {
		// An empty file is not a valid zip, so opening it throws and onCreate finishes before
		// showing a dialog.
		assertTrue(Albums.open(folder.newFile("album.zip")).isFinishing());
	}

	private static void assertShows(CommonDialog dialog, String name, int width, int height) {
		Albums.finishLoads();
		assertEquals(name, ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		Drawable image = ((ImageView) dialog.getContentView()).getDrawable();
		assertEquals(width, image.getIntrinsicWidth());
		assertEquals(height, image.getIntrinsicHeight());
	}
}

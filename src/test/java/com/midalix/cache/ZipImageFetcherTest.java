/*
 * Drives ZipImageFetcher.processBitmap directly to check that a cached result keyed by zip name
 * and entry outlives the zip's readability. It also checks that clearCache and closeCache remove
 * that result. Cache calls finish on another thread, so removals are awaited by polling.
 */
package com.midalix.cache;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hy.liang.myalbums.Albums;
import com.hy.liang.myalbums.entity.ZipStream;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZipImageFetcherTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private ZipImageFetcher fetcher = new ZipImageFetcher(RuntimeEnvironment.getApplication(), 240);

	@Test
	public void diskCacheServesEntriesUntilClearedOrClosed() throws Exception {
		fetcher.initDiskCache();
		ZipFile zip = new ZipFile(Albums.write(folder.getRoot()));
		assertNotNull(fetcher.processBitmap(stream(zip)));
		// A second ZipFile on the same path, closed at once: its ZipStream has the same key but
		// cannot be read.
		ZipFile closed = new ZipFile(zip.getName());
		closed.close();
		ZipStream unreadable = stream(closed);
		// Succeeds only because the earlier read left a cached bitmap under the same key.
		assertNotNull(fetcher.processBitmap(unreadable));
		fetcher.clearCache();
		awaitNull(unreadable);
		// After clearing, the readable zip still decodes, so only cached results were lost.
		assertNotNull(fetcher.processBitmap(stream(zip)));
		fetcher.closeCache();
		// After closeCache even a readable entry yields null, which the test checks.
		awaitNull(stream(zip));
		// Data that is not a ZipStream gives null.
		assertNull(fetcher.processBitmap("a.png"));
	}

	private static ZipStream stream(ZipFile zip) {
		return new ZipStream(zip, new ZipEntry("a.png"));
	}

	/** Cache tasks run on their own thread: asks until the bitmap is gone. */
	private void awaitNull(ZipStream data) throws InterruptedException {
		// Polls up to 100 times, 20 ms apart, about two seconds, for the queued cache task to take
		// effect.
		for (int i = 0; i < 100 && fetcher.processBitmap(data) != null; i++) {
			Thread.sleep(20);
		}
		assertNull(fetcher.processBitmap(data));
	}
}

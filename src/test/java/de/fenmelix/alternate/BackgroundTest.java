/*
 * Checks two background behaviours against the stub from AppTest: the timed disk-cache cleaner
 * deletes files by their age, and a low-memory call clears the in-memory caches.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class BackgroundTest extends AppTest {

	@Test
	public void diskCacheCleanerRemovesFilesOlderThanItsLimit() throws IOException {
		File dir = DiskCache.getDirForType(DiskCache.FileType.PRODPIC_SMALL);
		File old = new File(dir, "old.png");
		File young = new File(dir, "young.png");
		old.createNewFile();
		young.createNewFile();
		// Ages of 8 and 6 hours put the two files on either side of the cleaner's limit, so only
		// old.png may be deleted.
		old.setLastModified(System.currentTimeMillis() - 8 * 3600000L);
		young.setLastModified(System.currentTimeMillis() - 6 * 3600000L);
		// The application's timer runs the cleaner 10 s after start; the wait gives it 20 s.
		waitFor(() -> !old.exists(), 20000);
		assertTrue(young.exists());
	}

	@Test
	public void lowMemoryEmptiesTheCaches() throws Exception {
		// Loads product 101 and its small picture first, so that both caches hold something before
		// onLowMemory runs; otherwise the null checks would pass without testing anything.
		ListingProduct product = ListingProductCache.findByProductId(101);
		assertNotNull(ImageCache.load(product.getProdPicUrl(), DiskCache.FileType.PRODPIC_SMALL));
		RuntimeEnvironment.getApplication().onLowMemory();
		assertNull(ListingProductCache.getFromCache(101));
		assertNull(ImageCache.get(product.getProdPicUrl()));
	}
}

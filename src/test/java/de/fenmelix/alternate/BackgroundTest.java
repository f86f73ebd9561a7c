package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BackgroundTest extends AppTest {

	@Test
	public void diskCacheCleanerRemovesFilesOlderThanItsLimit() throws IOException {
		File dir = DiskCache.getDirForType(DiskCache.FileType.PRODPIC_SMALL);
		File old = new File(dir, "old.png");
		File young = new File(dir, "young.png");
		old.createNewFile();
		young.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 8 * 3600000L);
		young.setLastModified(System.currentTimeMillis() - 6 * 3600000L);
		// The application's timer runs the cleaner 10 s after start.
		waitFor(() -> !old.exists());
		assertTrue(young.exists());
	}

	@Test
	public void lowMemoryEmptiesTheCaches() throws Exception {
		ListingProduct product = ListingProductCache.findByProductId(101);
		assertNotNull(ImageCache.load(product.getProdPicUrl(), DiskCache.FileType.PRODPIC_SMALL));
		RuntimeEnvironment.getApplication().onLowMemory();
		assertNull(ListingProductCache.getFromCache(101));
		assertNull(ImageCache.get(product.getProdPicUrl()));
	}

	@Test
	public void remarketingPingSendsNothingWhileTrackingIsLimited() throws InterruptedException {
		List<URI> requested = Collections.synchronizedList(new ArrayList<URI>());
		ProxySelector given = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				requested.add(uri);
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
			}
		});
		try {
			Robolectric.buildActivity(Search.class).setup();
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().endsWith("RemarketingPingTask$PingTask")) t.join();
			}
		} finally {
			ProxySelector.setDefault(given);
		}
		assertEquals(Collections.emptyList(), requested);
		Context app = RuntimeEnvironment.getApplication();
		assertFalse(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).contains("remarketing_registered"));
	}
}

package de.fenmelix.alternate.control.cache;

import android.util.SparseArray;

import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.ListingLoader;

import java.util.Date;

/**
 * Simple in memory cache keeping products up to ten minutes after loading.
 * Also performs product download and caching when needed (see
 * {@link #findByProductId(int)}).
 * 
 */
public class ListingProductCache {

	/**
	 * Keyed by product id; entries older than 600000 ms (ten minutes) count as missing.
	 */
	private static final SparseArray<CacheWrapper> CACHE = new SparseArray<CacheWrapper>();

	private static class CacheWrapper {
		private ListingProduct product;
		private long cacheTime;

		public CacheWrapper(ListingProduct prod) {
			this.product = prod;
			this.cacheTime = new Date().getTime();
		}
	}

	/**
	 * Reloads when absent or expired. Products that fail to load or have a price of 0 or less are
	 * not cached; a stale entry is then dropped but still returned for this call.
	 */
	public static ListingProduct findByProductId(int prodId) throws BackendUnavailableException {
		CacheWrapper cw;
		// Reads take the lock too, since the SparseArray is not safe while another thread writes.
		synchronized (CACHE) {
			cw = CACHE.get(prodId);
		}
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 600000) {
			ListingProduct prod = new ListingLoader().loadProduct(prodId);
			synchronized (CACHE) {
				CACHE.remove(prodId);
				if (prod != null && prod.getPrice() > 0) {
					cw = new CacheWrapper(prod);
					CACHE.put(prodId, cw);
				}
			}
		}
		return (cw != null) ? cw.product : null;
	}

	/**
	 * Never loads. Expired entries return null but stay stored until the next reload.
	 */
	public static ListingProduct getFromCache(int prodId) {
		CacheWrapper cw;
		synchronized (CACHE) {
			cw = CACHE.get(prodId);
		}
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 600000) {
			return null;
		}
		return cw.product;
	}

	public static void flush() {
		synchronized (CACHE) {
			CACHE.clear();
		}
	}

}

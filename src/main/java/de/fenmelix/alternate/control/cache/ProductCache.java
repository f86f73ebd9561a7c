/*
 * Keeps DetailProduct objects by id for ten minutes and loads them through DetailProductLoader on
 * a miss or after expiry.
 */
package de.fenmelix.alternate.control.cache;

import android.util.SparseArray;

import de.fenmelix.alternate.bean.DetailProduct;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.DetailProductLoader;

import java.util.Date;

/**
 * Simple in memory cache keeping products up to ten minutes after loading.
 * Also performs product download and caching when needed (see
 * {@link #findByProductId(int)}).
 * 
 */
public class ProductCache {

	private static final SparseArray<CacheWrapper> CACHE = new SparseArray<CacheWrapper>();

	private static class CacheWrapper {
		private DetailProduct product;
		private long cacheTime;

		public CacheWrapper(DetailProduct prod) {
			this.product = prod;
			this.cacheTime = new Date().getTime();
		}
	}

	/**
	 * 600000 ms is ten minutes. A null load removes the old entry but still returns the expired
	 * product held in cw; a BackendUnavailableException leaves the old entry in place.
	 */
	public static DetailProduct findByProductId(int prodId) throws BackendUnavailableException {
		CacheWrapper cw = CACHE.get(prodId);
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 600000) {
			DetailProduct prod = new DetailProductLoader().load(prodId);
			CACHE.remove(prodId);
			if (prod != null) {
				cw = new CacheWrapper(prod);
				CACHE.put(prodId, cw);
			}
		}
		return (cw != null) ? cw.product : null;
	}

	/**
	 * Makes the next lookup of every id go to the loader.
	 */
	public static void flush() {
		CACHE.clear();
	}

}

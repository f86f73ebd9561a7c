/*
 * Keeps each product's rating list for ten minutes and loads it through RatingsLoader when the
 * list is missing or expired.
 */
package de.fenmelix.alternate.control.cache;

import android.util.SparseArray;

import de.fenmelix.alternate.bean.Rating;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.RatingsLoader;

import java.util.Date;
import java.util.List;

/**
 * Simple in memory cache keeping ratings up to ten minutes after loading.
 * Also performs download of product ratings when needed (see {@link #findByProductId(int)}).
 * 
 */
public class RatingsCache {

	private static final SparseArray<CacheWrapper> CACHE = new SparseArray<CacheWrapper>();

	private static class CacheWrapper {
		private List<Rating> ratings;
		private long cacheTime;

		public CacheWrapper(List<Rating> ratings) {
			this.ratings = ratings;
			this.cacheTime = new Date().getTime();
		}
	}

	/**
	 * A null result is not cached, but an empty list is, so a product without ratings is not
	 * requested again for ten minutes. If the reload returns null, the expired list still
	 * referenced by cw is returned.
	 */
	public static List<Rating> findByProductId(int prodId) throws BackendUnavailableException {
		CacheWrapper cw = CACHE.get(prodId);
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 600000) {
			List<Rating> ratings = new RatingsLoader().load(prodId);
			CACHE.remove(prodId);
			if (ratings != null) {
				cw = new CacheWrapper(ratings);
				CACHE.put(prodId, cw);
			}
		}
		return (cw != null) ? cw.ratings : null;
	}

	/**
	 * Makes the next lookup of every product reload its ratings.
	 */
	public static void flush() {
		CACHE.clear();
	}

}

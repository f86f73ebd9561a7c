package de.fenmelix.alternate.control.cache;

import android.util.SparseArray;

import de.fenmelix.alternate.bean.ProductHighlight;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.ProductHighlightLoader;

import java.util.Random;

/**
 * Simple in memory cache for Product Highlights.
 * The highlights are loaded from backend when the cache is instantiated
 * while still empty and are kept in a {@link SparseArray}.
 * 
 */
public class ProductHighlightCache {

	private static final SparseArray<ProductHighlight> CACHE = new SparseArray<ProductHighlight>();

	/**
	 * Loads only while the shared map is empty, so later instances reuse the same data. After
	 * flush, the next construction loads again.
	 */
	public ProductHighlightCache() throws BackendUnavailableException {
		synchronized (CACHE) {
			if (CACHE.size() <= 0) {
				for (ProductHighlight ph : new ProductHighlightLoader().load()) {
					CACHE.put(ph.getId(), ph);
				}
			}
		}
	}

	public ProductHighlight getRandom() {
		Random rand = new Random();
		int i = CACHE.size();
		// Gives null for zero entries; with one entry it skips the random pick.
		return (i > 0) ? ((i > 1) ? CACHE.valueAt(rand.nextInt(i)) : CACHE.valueAt(0)) : null;
	}

	public ProductHighlight getById(int id) {
		return CACHE.get(id);
	}

	public static void flush() {
		CACHE.clear();
	}

}

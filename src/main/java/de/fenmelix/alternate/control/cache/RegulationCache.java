package de.fenmelix.alternate.control.cache;

import android.util.SparseArray;

import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.ContentLoader;

import java.util.Date;

/**
 * Simple in memory cache keeping the content of static regulation pages up to ten minutes after loading.
 * Also performs page download and caching when needed (see
 * {@link #findByPageId(int)}).
 *
 */
public class RegulationCache {

	private static final SparseArray<CacheWrapper> CACHE = new SparseArray<CacheWrapper>();

	private static class CacheWrapper {
		private String content;
		private long cacheTime;

		public CacheWrapper(String content) {
			this.content = content;
			this.cacheTime = new Date().getTime();
		}
	}

	/**
	 * Absent or older than 600000 ms (ten minutes) loads the page again. On a null result the old
	 * entry is removed, yet its content is still returned for this call.
	 */
	public static String findByPageId(int regulationId) throws BackendUnavailableException {
		CacheWrapper cw = CACHE.get(regulationId);
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 600000) {
			String content = new ContentLoader().loadRegulationPage(regulationId);
			CACHE.remove(regulationId);
			if (content != null) {
				cw = new CacheWrapper(content);
				CACHE.put(regulationId, cw);
			}
		}
		return (cw != null) ? cw.content : null;
	}

	public static void flush() {
		CACHE.clear();
	}

}

package de.fenmelix.alternate.control.cache;

import android.util.SparseArray;

import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.ContentLoader;

import java.util.Date;

/**
 * Simple in memory cache keeping the content of static pages up to ten minutes after loading.
 * Also performs content download and caching when needed (see
 * {@link #findByPageId(int)}).
 *
 */
public class StaticContentCache {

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
	 * Absent or older than 600000 ms (ten minutes) reloads the page. On a null result the old
	 * entry is dropped but still returned this once.
	 */
	public static String findByPageId(int pageId) throws BackendUnavailableException {
		CacheWrapper cw = CACHE.get(pageId);
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 600000) {
			String content = new ContentLoader().loadContentPage(pageId);
			CACHE.remove(pageId);
			if (content != null) {
				cw = new CacheWrapper(content);
				CACHE.put(pageId, cw);
			}
		}
		return (cw != null) ? cw.content : null;
	}

	public static void flush() {
		CACHE.clear();
	}

}

/*
 * Keeps downloaded bitmaps in an unbounded map stamped with their caching time, falling back to
 * DiskCache and then an Apache HttpClient download when an entry is missing or stale. Requests in
 * flight are kept by URL so cancelLoad can abort them.
 */
package de.fenmelix.alternate.control.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("ucd")
public class ImageCache_old {

	private static final HashMap<String, CacheWrapper> CACHE = new HashMap<String, CacheWrapper>();
	private static final HashMap<String, HttpGet> CURRENT_REQUEST = new HashMap<String, HttpGet>();


	public static Bitmap get(String imageUrl) {
		CacheWrapper cw = CACHE.get(imageUrl);
		return cw != null ? cw.bmp : null;
	}

	public static Bitmap load(String imageUrl, DiskCache.FileType fileType, int w, int h) {
		CacheWrapper cw = CACHE.get(imageUrl);
		// Entries older than 300000 ms, five minutes, are reloaded; one cached six minutes ago
		// goes through disk and network again.
		if (cw == null || new Date().getTime() - cw.cacheTime > 300000) {
			Bitmap bmp = null;

			String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
			if ((bmp = DiskCache.restoreImage(fileType, imageName)) == null) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					String url = imageUrl;

					if (url != null && !url.isEmpty()) {
						url = url.replace("/80x80/", "/230x230/");
			        }
					if (!imageUrl.startsWith("http")) {
			            url = "https://www.alternate.de"+url;
			        }

					HttpGet request = new HttpGet(url);
					CURRENT_REQUEST.put(imageUrl, request);

					HttpResponse response = httpClient.execute(request);
					bmp = BitmapFactory.decodeStream(response.getEntity().getContent());

					DiskCache.storeImage(fileType, bmp, imageName);
				} catch (OutOfMemoryError oome) {
					Log.w("Alternate", oome);
				} catch (Exception e) {
					Log.w("Alternate", e);
				} finally {
					// closes the connection also when the download fails
					httpClient.getConnectionManager().shutdown();
				}
				CURRENT_REQUEST.remove(imageUrl);
			}
			// The old entry is dropped before the reload result is known, so a stale entry whose
			// reload fails is gone and null is returned.
			CACHE.remove(imageUrl);
			if (bmp != null) {
				cw = new CacheWrapper(bmp);
				CACHE.put(imageUrl, cw);
			}
		}
		return cw != null ? cw.bmp : null;
	}

	public static void cancelLoad(final String url) {
		final HttpGet request = CURRENT_REQUEST.get(url);
		if (request != null) {
			new AsyncTask<HttpGet, Void, Void>() {
		        @Override
		        protected Void doInBackground(HttpGet... request) {
		            request[0].abort();
		            return null;
		        }
		    }.execute(request);
		    CURRENT_REQUEST.remove(url);
		}
	}

	/**
	 * Clears only the memory map; DiskCache is not touched.
	 */
	public static void flush() {
		CACHE.clear();
	}


	/**
	 * Pairs a bitmap with the time in milliseconds when it was cached, which the five-minute check
	 * in load compares against.
	 */
	private static class CacheWrapper {
		private Bitmap bmp;
		private long cacheTime;

		public CacheWrapper(Bitmap bmp) {
			this.bmp = bmp;
			this.cacheTime = new Date().getTime();
		}
	}

}

/*
 * Resolves an image URL to a Bitmap in three steps: an in-memory map kept for five minutes, then
 * the DiskCache file named after the URL's last path segment, then an HTTP download that is
 * written back to disk. load fills the memory map, while loadAndStoreUncached bypasses it and
 * returns the disk file instead. While a download runs, its HttpGet is kept in CURRENT_REQUEST
 * under the URL so cancelLoad can abort it. flush empties only the memory map; disk files remain
 * until DiskCache.removeOldFiles removes them.
 */
package de.fenmelix.alternate.control.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.control.loader.JSONLoader;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Simple in memory cache keeping parsed images up to five minutes after
 * loading.
 * Also performs download and image parsing when requested (see
 * {@link #load(String, DiskCache.FileType)})
 * 
 */
public class ImageCache {

	/**
	 * Keyed by the URL exactly as the caller passed it, so a relative and an absolute form of the
	 * same image are separate entries.
	 */
	private static final HashMap<String, CacheWrapper> CACHE = new HashMap<String, CacheWrapper>();
	/**
	 * Holds only downloads in progress; each entry is removed when its download ends or is
	 * cancelled.
	 */
	private static final HashMap<String, HttpGet> CURRENT_REQUEST = new HashMap<String, HttpGet>();

	private static class CacheWrapper {
		private Bitmap bmp;
		private long cacheTime;

		public CacheWrapper(Bitmap bmp) {
			this.bmp = bmp;
			this.cacheTime = new Date().getTime();
		}
	}

	/**
	 * Looks only in memory and does not check the five-minute limit, so it can return a bitmap
	 * that load would refresh.
	 */
	public static Bitmap get(String imageUrl) {
		CacheWrapper cw = CACHE.get(imageUrl);
		return (cw != null) ? cw.bmp : null;
	}

	public static Bitmap load(String imageUrl, DiskCache.FileType fileType) {
		CacheWrapper cw = CACHE.get(imageUrl);
		// 300000 ms is five minutes; an older entry is reloaded from disk or the network.
		if (cw == null || (new Date().getTime() - cw.cacheTime) > 300000) {
			// The substring keeps the slash: "img/p/123.jpg" gives "/123.jpg", which DiskCache
			// appends to the type directory. imageUrl must contain a slash, or substring(-1)
			// throws out of this method.
			String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
			Bitmap bmp = DiskCache.restoreImage(fileType, imageName);
			if (bmp == null) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					// Anything not starting with "http" is treated as a path on JSONLoader's image host.
					String url = (!imageUrl.startsWith("http")) ? JSONLoader.IMAGE_BASE_URL + imageUrl : imageUrl;
					HttpGet request = new HttpGet(url);
					CURRENT_REQUEST.put(imageUrl, request);
					HttpResponse response = httpClient.execute(request);
					// decodeStream returns null for data that is not an image; storeImage then
					// writes nothing and no new entry is cached.
					bmp = BitmapFactory.decodeStream(response.getEntity().getContent());
					DiskCache.storeImage(fileType, bmp, imageName);
				} catch (OutOfMemoryError oome) {
					Log.w(Alternate.LOG_TAG, oome);
				} catch (Exception e) {
					Log.w(Alternate.LOG_TAG, e);
				} finally {
					// closes the connection also when the download fails
					httpClient.getConnectionManager().shutdown();
				}
				// This runs after a successful download or a caught failure, so the URL can no
				// longer be cancelled.
				CURRENT_REQUEST.remove(imageUrl);
			}
			// If the reload produced nothing, cw still holds the expired wrapper, so its bitmap is
			// returned even though the map entry is gone.
			CACHE.remove(imageUrl);
			if (bmp != null) {
				cw = new CacheWrapper(bmp);
				CACHE.put(imageUrl, cw);
			}
		}
		return (cw != null) ? cw.bmp : null;
	}

	/**
	 * Makes sure the image exists as a disk file and returns it, downloading only when DiskCache
	 * has none; the memory map is not used. Any exception, including the substring failure for a
	 * URL without a slash, is logged and turned into a null result.
	 */
	public static File loadAndStoreUncached(String imageUrl, DiskCache.FileType fileType, int width, int height) {
		try {
			String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
			File fd = DiskCache.getStoredImageFile(fileType, imageName);
			if (fd == null) {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					String url = (!imageUrl.startsWith("http")) ? JSONLoader.IMAGE_BASE_URL + imageUrl : imageUrl;
					HttpGet request = new HttpGet(url);
					CURRENT_REQUEST.put(imageUrl, request);
					HttpResponse response = httpClient.execute(request);
					Bitmap bmp = BitmapFactory.decodeStream(response.getEntity().getContent());

					DiskCache.storeImage(fileType, bmp, imageName);

					// Looked up again, not assumed, because storeImage deletes the file or never
					// creates it when decoding or compression fails.
					fd = DiskCache.getStoredImageFile(fileType, imageName);
				} catch (OutOfMemoryError oome) {
					Log.w(Alternate.LOG_TAG, oome);
				} catch (Exception e) {
					Log.w(Alternate.LOG_TAG, e);
				} finally {
					// closes the connection also when the download fails
					httpClient.getConnectionManager().shutdown();
				}
				CURRENT_REQUEST.remove(imageUrl);
			}
			return fd;
		} catch (Exception e) {
			Log.w(Alternate.LOG_TAG, e);
			return null;
		}
	}

	/**
	 * Aborts the request on an AsyncTask worker thread so this call returns at once; the
	 * interrupted download then fails inside load, where the exception is logged. The entry is
	 * removed at once, so a second cancel does nothing.
	 */
	public static void cancelLoad(String url) {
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
	 * Drops only the in-memory bitmaps; the next load reads them back from disk.
	 */
	public static void flush() {
		CACHE.clear();
	}

}

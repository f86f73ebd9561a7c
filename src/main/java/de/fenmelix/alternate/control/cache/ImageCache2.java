/*
 * Finds bitmaps by looking in a shared in-memory LRU cache, then in DiskCache, and only then
 * downloading over HttpURLConnection, storing a downloaded image on disk and in memory. Thumbnail
 * URLs are rewritten to the larger size first, and relative paths get JSONLoader's image host.
 * While a body is read, its connection sits in CURRENT_REQUEST under the caller's URL so
 * cancelLoad can cut it off. Failures are logged and come back as null.
 */
package de.fenmelix.alternate.control.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import de.fenmelix.alternate.control.loader.JSONLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

@SuppressWarnings("ucd")
public class ImageCache2 {

	/**
	 * Memory cache shared by all callers, keyed by the URL as passed in, not the rewritten one.
	 */
	private static final ImageLruCache CACHE2 = new ImageLruCache();
	private static final HashMap<String, HttpURLConnection> CURRENT_REQUEST = new HashMap<String, HttpURLConnection>();


	public static Bitmap get(String imageUrl) {
		return imageUrl == null ? null : CACHE2.get(imageUrl);
	}

	/**
	 * Returns the bitmap from memory, disk or network, in that order, or null after any failure; w
	 * and h go to DiskCache only when both are above zero.
	 */
	public static Bitmap load(String imageUrl, DiskCache.FileType fileType, int w, int h) {
		Bitmap bmp = null;

		try {
			if ((bmp = CACHE2.get(imageUrl)) == null) {
				// The name keeps its leading slash: "/img/80x80/pic.jpg" gives "/pic.jpg". A URL
				// without a slash makes substring throw, which the outer catch turns into null.
				String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
				if ((bmp = DiskCache.restoreImage(fileType, imageName)) == null) {
					HttpURLConnection conn = null;
					String url = imageUrl;

					try {
						if (url != null && !url.isEmpty()) {
							// Example: "/img/80x80/pic.jpg" becomes "/img/230x230/pic.jpg"; the
							// next replace also turns any other "80x", as in "80x60", into "230x".
							if(url.indexOf("/80x80/")>=0)
				                url = url.replace("/80x80/", "/230x230/");
						    url = url.replace("80x", "230x");
				        }
						// Paths that do not start with "http" are prefixed with JSONLoader's image host.
						if (!imageUrl.startsWith("http")) {
				            url = JSONLoader.IMAGE_BASE_URL+url;
				        }

						conn = (HttpURLConnection)new URL(url).openConnection();
						conn.setInstanceFollowRedirects(true);
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(15000);
						conn.setDoInput(true);
						conn.setUseCaches(false);

						conn.connect();

						// The connection is registered only after connect() returns, so cancelLoad
						// cannot reach a request that is still connecting.
						CURRENT_REQUEST.put(imageUrl, conn);

						byte[] buf = getBytesFromInputStream(conn.getInputStream());

						// Read in the dimensions of the downloaded image.
					    BitmapFactory.Options options = new BitmapFactory.Options();
					    options.inJustDecodeBounds = true;
					    BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

					    // Decode the full bitmap
					    options.inJustDecodeBounds = false;
					    bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

					    if (w > 0 && h > 0)
					    	DiskCache.storeImage(fileType, bmp, imageName, w, h);
					    else
					    	DiskCache.storeImage(fileType, bmp, imageName);
					} catch (OutOfMemoryError oome) {
						Log.w("Alternate", oome);
					} catch (Exception e) {
						Log.w("Alternate", e);
					} finally {
						// also after a failed read, which leaves the stream open
						if (conn != null) {
							conn.disconnect();
						}
					}
					CURRENT_REQUEST.remove(imageUrl);
				}
				// Failed loads are not cached, so the next call tries disk and network again.
				if (bmp != null) {
					CACHE2.put(imageUrl, bmp);
				}
			}
			if (bmp != null) {
				return bmp;
			}
		} catch (OutOfMemoryError oome) {
			// An OutOfMemoryError that escapes the inner handler, for example from restoring the
			// disk copy, empties the whole memory cache before null is returned.
			CACHE2.evictAll();
		} catch (Exception e) {
			Log.w("Alternate", e);
		}
		return null;
	}

	/**
	 * Makes sure the image is on disk and returns its file, never touching the memory cache; an
	 * already stored file is returned without network access, and null comes back when download or
	 * storing fails.
	 */
	public static File loadAndStoreUncached(String imageUrl, DiskCache.FileType fileType, int w, int h) {
		Bitmap bmp = null;

		try {
			String imageName = imageUrl.substring(imageUrl.lastIndexOf('/'));
			File fd = DiskCache.getStoredImageFile(fileType, imageName);
			if (fd != null) {
				return fd;
			}

			HttpURLConnection conn = null;
			String url = imageUrl;

			try {
				if (url != null && !url.isEmpty()) {
					if(url.indexOf("/80x80/")>=0)
		                url = url.replace("/80x80/", "/230x230/");
				    url = url.replace("80x", "230x");
		        }
				if (!imageUrl.startsWith("http")) {
		            url = JSONLoader.IMAGE_BASE_URL+url;
		        }

				conn = (HttpURLConnection)new URL(url).openConnection();
				conn.setInstanceFollowRedirects(true);
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				conn.setDoInput(true);
				conn.setUseCaches(false);

				conn.connect();

				CURRENT_REQUEST.put(imageUrl, conn);

				byte[] buf = getBytesFromInputStream(conn.getInputStream());

				// Read in the dimensions of the downloaded image.
			    BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inJustDecodeBounds = true;
			    BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

			    // Decode the full bitmap
			    options.inJustDecodeBounds = false;
			    bmp = BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

			    if (w > 0 && h > 0)
			    	DiskCache.storeImage(fileType, bmp, imageName, w, h);
			    else
			    	DiskCache.storeImage(fileType, bmp, imageName);

			    fd = DiskCache.getStoredImageFile(fileType, imageName);
			    // On success the entry must be removed here, since the return skips the removal
			    // after the catch blocks.
			    CURRENT_REQUEST.remove(imageUrl);
				return fd;
			} catch (OutOfMemoryError oome) {
				Log.w("Alternate", oome);
			} catch (Exception e) {
				Log.w("Alternate", e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
			CURRENT_REQUEST.remove(imageUrl);
		} catch (Exception e) {
			Log.w("Alternate", e);
		}
		return null;
	}

	/**
	 * Disconnects on an AsyncTask thread and drops the entry at once; the key must be the URL
	 * given to load, and an unknown URL does nothing.
	 */
	public static void cancelLoad(final String url) {
		final HttpURLConnection request = CURRENT_REQUEST.get(url);
		if (request != null) {
			try {
				new AsyncTask<HttpURLConnection, Void, Void>() {
			        @Override
			        protected Void doInBackground(HttpURLConnection... request) {
			        	request[0].disconnect();
			            return null;
			        }
			    }.execute(request);
			    CURRENT_REQUEST.remove(url);
			} catch (Exception re) {
				Log.w("Alternate", re);
			}
		}
	}

	/**
	 * Expects options filled by a bounds-only decode, and doubles the factor while both halved
	 * sides divided by it still exceed the request. Example: 1000 wide, 800 high, 200x200 asked:
	 * halves 500 and 400 exceed at 1; at 2 the height gives 200, not above 200, so the result is
	 * 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}

	/**
	 * Returns null when the stream cannot be read; the stream is not closed here.
	 */
	public static Bitmap decodeSampledBitmapFromStream(InputStream stream, int reqWidth, int reqHeight) {
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;

	    // Both passes read the buffered bytes, since the first one would use up the stream.
	    byte[] buf = getBytesFromInputStream(stream);
	    if (buf == null) {
	    	return null;
	    }
	    BitmapFactory.decodeByteArray(buf, 0, buf.length, options);

	    options.inSampleSize = ImageCache2.calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;

	    return BitmapFactory.decodeByteArray(buf, 0, buf.length, options);
	}

	/**
	 * Reads the stream to its end through a 0xFFFF-byte buffer, or returns null on an IOException,
	 * leaving the stream open; in load a null result makes the next decode throw, which the catch
	 * logs.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		byte[] buffer;
		int len;
		try {
			buffer = new byte[0xFFFF];
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			return os.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}
}

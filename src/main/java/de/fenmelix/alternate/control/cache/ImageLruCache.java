package de.fenmelix.alternate.control.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageLruCache extends LruCache<String, Bitmap> {

	/**
	 * One eighth of the maximum heap, in KB. For example, a 64 MB heap gives 8192 KB.
	 */
	private static int SIZE = (int)(Runtime.getRuntime().maxMemory() / 1024) / 8;

	public ImageLruCache() {
		super(SIZE);
	}

    /**
     * Bitmaps under 1 KB count as 0 toward the limit.
     */
    @Override
    protected int sizeOf(String key, Bitmap bmp) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
    	return bmp == null ? 0 : (bmp.getRowBytes() * bmp.getHeight()) / 1024;
    }

}

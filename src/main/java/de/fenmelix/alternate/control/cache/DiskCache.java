/*
 * Stores bitmaps as PNG files in a per-type subdirectory of STORAGE_DIR on external storage, reads
 * them back, and deletes files older than a fixed age. Every path is built by getDirForType, which
 * creates the directory on each call, so store, restore and lookup need no setup call first.
 * storeImage logs and swallows exceptions, so callers learn of a failure only through a missing
 * file or a null bitmap.
 */
package de.fenmelix.alternate.control.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import de.fenmelix.alternate.Alternate;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Image cache used for storing images to SD card
 * 
 */
public class DiskCache {

	/**
	 * Age limit in milliseconds, compared in removeOldFiles against each file's modification time.
	 */
	private static final long TIME_TO_KEEP_FILES = 25032704L;
	public static final String STORAGE_DIR = "Android/data/de.fenmelix.alternate/cache/";

	/**
	 * The different file types used to have a mapping to directory names
	 * 
	 */
	public static enum FileType {
		/**
		 * Each constant's name becomes its subdirectory name through string concatenation in
		 * getDirForType, so renaming a constant moves where its files are looked up.
		 */
		PRODUCT_HIGHLIGHT, PRODPIC_SMALL, PRODPIC_BIG, PRODUCT_TILE, PRODUCT_BADGE, PDF, EE2015
	}

	/**
	 * Writes bmp as lossless PNG (the quality of 100 is ignored for PNG) under id in the type's
	 * directory, replacing any file of that name; a null bitmap writes nothing.
	 */
	public static void storeImage(FileType type, Bitmap bmp, String id) {
		if (bmp != null) {
			try {
				File f = new File(getDirForType(type).getAbsolutePath() + "/" + id);
				FileOutputStream os = new FileOutputStream(f);
				boolean result = bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				// When compress returns false the file may be incomplete, and deleting it keeps
				// restoreImage from later decoding a broken image.
				if (!result) {
					f.delete();
				}
			} catch (Exception e) {
				Log.w(Alternate.LOG_TAG, e);
			}
		}
	}

	/**
	 * Scales bmp to exactly w by h without filtering before storing, so the aspect ratio is not
	 * kept; for example, a 400x300 bitmap stored at 100x100 is stretched.
	 */
	public static void storeImage(FileType type, Bitmap bmp, String id, int w, int h) {
		if (bmp != null) {
			try {
				File f = new File(getDirForType(type).getAbsolutePath() + "/" + id);
				FileOutputStream os = new FileOutputStream(f);
				boolean result = Bitmap.createScaledBitmap(bmp, w, h, false).compress(Bitmap.CompressFormat.PNG, 100, os);
				os.flush();
				os.close();
				if (!result) {
					f.delete();
				}
			} catch (Exception e) {
				Log.w(Alternate.LOG_TAG, e);
			}
		}
	}

	/**
	 * Resolves external storage plus STORAGE_DIR plus the type name, and calls mkdirs each time so
	 * the directory exists before any write; the mkdirs result is not checked.
	 */
	public static File getDirForType(FileType type) {
		File f = Environment.getExternalStorageDirectory();
		File d = new File(f.getAbsoluteFile() + "/" + STORAGE_DIR + "/" + type);
		d.mkdirs();
		return d;
	}

	/**
	 * Returns null when no file exists, and BitmapFactory also returns null when the file cannot
	 * be decoded.
	 */
	public static Bitmap restoreImage(FileType type, String id) {
		File f = new File(getDirForType(type).getAbsolutePath() + "/" + id);
		if (f.exists()) {
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		return null;
	}

	public static Bitmap restoreImage(FileType type, String id, int width, int height) {
		Bitmap b = null;
		File f = new File(getDirForType(type).getAbsolutePath() + "/" + id);
		if (f.exists()) {
			if (width > 0 && height > 0) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(f.getAbsolutePath(), options);

				options.inJustDecodeBounds = false;
				BitmapFactory.decodeFile(f.getAbsolutePath(), options);
			}

			b = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		return b;
	}

	/**
	 * Lets callers check for a stored file without decoding it, returning null instead of a File
	 * that does not exist.
	 */
	public static File getStoredImageFile(FileType type, String id) {
		File f = new File(getDirForType(type).getAbsolutePath() + "/" + id);
		return (f.exists()) ? f : null;
	}

	/**
	 * Deletes each file older than now minus TIME_TO_KEEP_FILES, looking only inside the
	 * first-level subdirectories of STORAGE_DIR, which hold one directory per FileType.
	 */
	public static void removeOldFiles() {
		long timestampBeforeToRemove = System.currentTimeMillis() - TIME_TO_KEEP_FILES;
		File f = Environment.getExternalStorageDirectory();
		File d = new File(f.getAbsoluteFile() + "/" + STORAGE_DIR + "/");
		File[] dirs = d.listFiles();
		// listFiles returns null when the directory is missing or cannot be read, for example when
		// external storage is not mounted.
		if (dirs != null) {
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					File[] cacheFiles = dir.listFiles();
					if (cacheFiles != null) {
						for (File f2 : cacheFiles) {
							if (f2.lastModified() < timestampBeforeToRemove) {
								f2.delete();
							}
						}
					}
				}
			}
		}
	}
}

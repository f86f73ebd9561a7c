/*
 * Loads a listing-size product picture off the UI thread through ImageCache2 and fades it into an
 * ImageView. The view is held only by a weak reference, so the task does not keep it alive. cancel
 * stops both the cache load for this URL and the task. Once the task is cancelled, onPostExecute
 * shows nothing and onCancelled drops the view reference.
 */
package de.fenmelix.alternate.control.loader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache2;

import java.lang.ref.WeakReference;

public class LoadListingImageTask extends AsyncTask<Void, Void, Bitmap> {

	private final WeakReference<ImageView> imageViewRef;

	private String url;

	public LoadListingImageTask(String url, ImageView img, int width, int height) {
		this.url = url;
		this.imageViewRef = new WeakReference<ImageView>(img);
	}

	public void cancel() {
		ImageCache2.cancelLoad(url);
		super.cancel(true);
	}

	@Override
	protected void onCancelled() {
		imageViewRef.clear();
		super.onCancelled();
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// Both width and height come from Alternate.getListingImageSize.
		return isCancelled() ? null : ImageCache2.load(url, DiskCache.FileType.PRODPIC_SMALL,
				Alternate.getListingImageSize(), Alternate.getListingImageSize());
	}

	@Override
	protected void onPostExecute(Bitmap bmp) {
		if (isCancelled()) {
			return;
		}

		final ImageView img = imageViewRef.get();
		// The view may have been collected while loading, and a failed load yields null; either
		// case leaves the view untouched.
		if (bmp != null && img != null) {
			showImageFaded(bmp);
		}
	}

	private void showImageFaded(Bitmap image) {
		// prepare transition
		TransitionDrawable td = new TransitionDrawable(new Drawable[] { new ColorDrawable(Color.TRANSPARENT),
				new BitmapDrawable(image) });

		ImageView view = imageViewRef.get();
		if (view != null) {
			// set drawable on imageview
			view.setImageDrawable(td);

			// start transition
			td.startTransition(500);
		}
	}

}

package de.fenmelix.alternate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.fenmelix.alternate.R;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;

/**
 * A view displaying an image given by its URL. The bitmap is first looked up
 * in the {@link ImageCache}; if it is not there, it is loaded in the background
 * while a spinner is shown. A running load is cancelled when a new image is
 * requested or the view is detached, so that an outdated image does not end
 * up in the view.
 */
public class CacheableImageView extends RelativeLayout {
	/**
	 * Url last passed to imageLoaded. loadImage skips the request when asked for this url again.
	 */
	private String currentlyLoadedUrl;
	
	private ImageView imageView;

	private View spinnerView;
	private DiskCache.FileType fileType;

	private String imageUrl;

	private LoadTask loadTask;

	public CacheableImageView(Context context) {
		super(context);
		init();
	}

	public CacheableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CacheableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.view_cacheable_image, this);
		spinnerView = v.findViewById(R.id.view_cacheable_image_spinner);
		imageView = (ImageView) v.findViewById(R.id.view_cacheable_image_image);

		showSpinner();
	}
	
	private void showSpinner() {
		spinnerView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
	}

	private void showImage() {
		imageView.setVisibility(View.VISIBLE);
		spinnerView.setVisibility(View.GONE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Any visibility change hides the spinner and shows the image view, even while a load is
		// still running.
		showImage();
	}
	
	public void loadImage(DiskCache.FileType type, String imageUrl) {
		// A null url never equals the shown one, so it is never skipped.
		if (imageUrl == null || !imageUrl.equals(currentlyLoadedUrl)) {
			showSpinner();
			// Cancel the previous load so that its late result cannot replace this newer image,
			// whether that comes from the cache, the network or the placeholder.
			if (loadTask != null) {
				loadTask.cancel();
			}
			
			Bitmap bmp = ImageCache.get(imageUrl);
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
				this.imageUrl = imageUrl;
				imageLoaded();
			} else {
				// remembered for the background load
				fileType = type;
				this.imageUrl = imageUrl;
				if (imageUrl != null && imageUrl.length() > 0) {
					loadTask = new LoadTask(imageUrl);
					loadTask.execute((Void)null);
				} else {
					imageView.setImageResource(R.drawable.no_pic_small);
					imageLoaded();
				}
			}
		}
	}
	

	@Override
	protected void onDetachedFromWindow() {
		// Stops a running load so that it does not update a view that has left the window.
		if (loadTask != null) {
			loadTask.cancel();
		}
		super.onDetachedFromWindow();
	}	
	
	private void imageLoaded() {
		showImage();
		invalidate();
		// Also reached after a failed load, so that url is not requested again until another url
		// is shown.
		currentlyLoadedUrl = imageUrl;
	}

	public void setImageResource(int resId) {
		imageView.setImageResource(resId);
		showImage();
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		
		public LoadTask(String url) {
			this.url = url;
		}
		
		@Override
		protected Bitmap doInBackground(Void... params) {
			return ImageCache.load(url, fileType);
		}

		// think about volatile/synchronized
		public void cancel() {
			super.cancel(true);
			ImageCache.cancelLoad(url);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result shows the placeholder as well and still counts as loaded.
			if (!isCancelled() && result != null) {
				imageView.setImageBitmap(result);
				imageLoaded();
			} else {
				imageView.setImageResource(R.drawable.no_pic_small);
				imageLoaded();
			}
		}

	}
}

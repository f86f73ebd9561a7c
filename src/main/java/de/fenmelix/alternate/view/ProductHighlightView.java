/*
 * Shows one product highlight picture, with a spinner until it is ready. loadHighlight starts a
 * background task that picks a highlight through ProductHighlightCache. A highlight id of zero or
 * less picks a random one. The task then takes the picture from the disk cache, or downloads it
 * from the backend and stores it there. Back on the UI thread, the picture or a placeholder is
 * shown. highlightLoaded then sets a click that opens a listing or a product detail screen, or it
 * hides the whole view when no highlight was found.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.fenmelix.alternate.Detail;
import de.fenmelix.alternate.Listing;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.ProductHighlight;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ProductHighlightCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.JSONLoader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProductHighlightView extends RelativeLayout {

	/**
	 * Written by the background task and read afterwards by highlightLoaded and the click
	 * listener; it stays null when the backend lookup fails or finds nothing.
	 */
	private ProductHighlight highlightToShow;
	private View spinnerView;
	private ImageView imageView;
	/**
	 * Starts true and turns false only when a task ends without a bitmap, so isLoaded also reports
	 * true before any load has finished.
	 */
	private boolean loaded = true;

	public ProductHighlightView(Context context) {
		super(context);
		init();
	}

	public ProductHighlightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProductHighlightView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.view_product_highlight, this);
		spinnerView = v.findViewById(R.id.view_product_highlight_spinner);
		imageView = (ImageView) v.findViewById(R.id.view_product_highlight_image);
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
		
		if (visibility == View.GONE) {
			showImage();
		}
	}

	public void loadHighlight(int highlightId) {
		// Each call starts a new task and earlier ones are not cancelled, so whichever task
		// finishes last sets the picture.
		new LoadTask().execute(highlightId);
	}

	private class LoadTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(Integer... params) {
			try {
				// For example, loadHighlight(0) asks for a random highlight, while
				// loadHighlight(7) fetches highlight 7.
				if (params[0] <= 0)
					highlightToShow = new ProductHighlightCache()
							.getRandom();
				else
					highlightToShow = new ProductHighlightCache()
							.getById(params[0]);
			} catch (BackendUnavailableException e) {
				// Backend is maybe not available, thats ok
			}

			Bitmap bmp = null;

			if (highlightToShow != null) {
				// The highlight id, as a string, is the key for both the lookup and the store
				// below.
				bmp = DiskCache.restoreImage(DiskCache.FileType.PRODUCT_HIGHLIGHT,
						String.valueOf(highlightToShow.getId()));

				if (bmp == null) {
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						String baseURL = "/resources/highlight/";
						// The URL is the backend base, then the fixed highlight path, then the
						// picture name given by the highlight.
						HttpGet request = new HttpGet(JSONLoader.BASE_URL
								+ baseURL + highlightToShow.getPic());
						HttpResponse response = httpClient.execute(request);
						bmp = BitmapFactory.decodeStream(response.getEntity()
								.getContent());
						DiskCache.storeImage(DiskCache.FileType.PRODUCT_HIGHLIGHT, bmp,
								String.valueOf(highlightToShow.getId()));
					} catch (Exception e) {
						// Load bitmap failed
					} finally {
						// closes the connection also when the download fails
						httpClient.getConnectionManager().shutdown();
					}
				}
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// This runs on the UI thread, so the views can be touched here.
			if (result != null) {
				imageView.setImageBitmap(result);
				highlightLoaded();
			} else {
				// The placeholder path still calls highlightLoaded, so a highlight that was found
				// stays clickable even when its picture could not be loaded.
				imageView.setImageResource(R.drawable.no_pic_small);
				highlightLoaded();

				loaded = false;
			}
		}

	}

	private void highlightLoaded() {
		// This is null only when the lookup failed, and in that case the view hides itself.
		if (highlightToShow != null) {
			showImage();
			this.invalidate();

			this.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (highlightToShow != null) {
						// The nav id takes precedence: a highlight with nav id 3 and product id 9
						// opens the listing for nav 3. When neither id is positive, a click does
						// nothing.
						if (highlightToShow.getNavId() > 0) {
							Intent i = new Intent(getContext(), Listing.class);
							i.putExtra("NAV_IDS", new long[] { highlightToShow
									.getNavId() });
							getContext().startActivity(i);
						} else if (highlightToShow.getProductId() > 0) {
							Intent i = new Intent(getContext(), Detail.class);
							i.putExtra("ID", highlightToShow.getProductId());
							getContext().startActivity(i);
						}
					}
				}
			});
		} else {
			setVisibility(View.GONE);
		}
	}
	
	public boolean isLoaded() {
		return loaded;
	}

}

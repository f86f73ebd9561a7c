/*
 * Shows one product row of a listing. loadProduct records the product id and fills the row at once
 * when ListingProductCache already holds the product. Otherwise it shows a spinner, cancels any
 * running tasks and fetches the product in LoadDataTask. showProduct fills the text fields, then
 * shows the picture from ImageCache, or a placeholder while LoadImageTask loads it. Each task
 * keeps the product id it was started for, and its result is applied only while that id still
 * matches the view's productId.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;

import java.util.concurrent.RejectedExecutionException;

public class ProductListItemView extends RelativeLayout {

	private TextView name;
	private TextView manufacturer;
	private TextView stockStatus;
	private RatingStarsView ratingsStars;
	private TextView ratingsCount;
	private TextView subtitle;
	private TextView price;
	private ImageView image;
	private ImageView outletBadge;

	/**
	 * Both task fields are kept so that a later loadProduct call can cancel the previous requests.
	 */
	private LoadDataTask loadDataTask;
	private LoadImageTask loadImageTask;

	/**
	 * The product the row should show now; every task result is compared against it.
	 */
	private int productId;

	private View dataContainer;

	private View spinner;

	public ProductListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ProductListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProductListItemView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.item_listing,
				this);

		dataContainer = v.findViewById(R.id.listing_item_data);
		spinner = v.findViewById(R.id.listing_item_spinner);

		name = (TextView) v.findViewById(R.id.listing_item_name);
		manufacturer = (TextView) v
				.findViewById(R.id.listing_item_manufacturer);
		stockStatus = (TextView) v
				.findViewById(R.id.listing_item_availability);
		ratingsCount = (TextView) v
				.findViewById(R.id.listing_item_ratingsCount);
		ratingsStars = (RatingStarsView) v
				.findViewById(R.id.listing_item_ratingsStars);

		subtitle = (TextView) v
				.findViewById(R.id.listing_item_subtitle);

		price = (TextView) v.findViewById(R.id.listing_item_price);
		image = (ImageView) v.findViewById(R.id.listing_item_image);

		outletBadge = (ImageView) v
				.findViewById(R.id.listing_item_outlet_badge);
	}

	public void loadProduct(int prodId) {
		this.productId = prodId;

		ListingProduct prod = ListingProductCache.getFromCache(prodId);
		// On this cached path, earlier tasks keep running, but their results are dropped by the id
		// checks in showProduct and showImage.
		if (prod != null)
			showProduct(prod);
		else {
			// Product is not cached and has to be downloaded from server
			spinner.setVisibility(View.VISIBLE);
			dataContainer.setVisibility(View.GONE);
			// Cancelling here means the old task's onPostExecute sees isCancelled and skips its
			// result.
			if (loadDataTask != null)
				loadDataTask.cancel(true);
			if (loadImageTask != null)
				loadImageTask.cancel();
			// Load data of product in task
			loadDataTask = new LoadDataTask(prodId);
			try {
				// AsyncTask throws RejectedExecutionException when its executor cannot take more
				// work. The row then keeps showing the spinner.
				loadDataTask.execute((Void) null);
			} catch (RejectedExecutionException ex) {
				// Task could not be loaded
				Log.w(Alternate.LOG_TAG, ex);
			}
		}
	}

	private void showProduct(ListingProduct prod) {
		// This check drops stale results. For example, a row loaded for product 5 and then reused
		// for product 8 ignores a late result for 5.
		if (prod.getProductId() == productId) {
			name.setText(prod.getName());
			manufacturer.setText(prod.getManufacturer());
			stockStatus.setText(prod.getStockStatus());
			// A colour string such as "#00AA00" is parsed; when no colour is given, the status
			// text is grey.
			if (prod.getStockStatusColor() != null)
				stockStatus.setTextColor(Color.parseColor(prod
						.getStockStatusColor()));
			else
				stockStatus.setTextColor(Color.GRAY);
			stockStatus.setVisibility(View.VISIBLE);

			// For example, 12 ratings are shown as "(12)".
			ratingsCount.setText("(" + prod.getAmountOfRatings() + ")");
			ratingsStars.setStarsCount(prod.getAvgRating());
			subtitle.setText(prod.getNameAddOn());
			price.setText(PriceFormatter.format(prod.getPrice()));
			// The image cache is keyed by the picture URL.
			Bitmap bmp = ImageCache.get(prod.getProdPicUrl());
			if (bmp != null)
				image.setImageBitmap(bmp);
			else {
				image.setImageResource(R.drawable.no_pic_small);
				// With no picture URL, the placeholder stays and no task is started.
				if (prod.getProdPicUrl() != null) {
					// The previous image task reference is overwritten here, and its result is
					// still filtered by the id check in showImage.
					loadImageTask = new LoadImageTask(productId, prod.getProdPicUrl());
					// A full queue rejects the task, as for the data task; the placeholder stays.
					try {
						loadImageTask.execute((Void) null);
					} catch (RejectedExecutionException ex) {
						Log.w(Alternate.LOG_TAG, ex);
					}
				}
			}

			if (prod.isOutlet())
				outletBadge.setVisibility(View.VISIBLE);
			else
				outletBadge.setVisibility(View.GONE);
			
			// Hide spinner and show loaded data
			spinner.setVisibility(View.GONE);
			dataContainer.setVisibility(View.VISIBLE);
		}
	}

	private void showImage(int productId, Bitmap bmp) {
		// The parameter is the id the task was started for, and the field is the id the row shows
		// now.
		if (this.productId == productId) {
			image.setImageBitmap(bmp);
		}
	}

	private class LoadDataTask extends AsyncTask<Void, Void, ListingProduct> {

		/**
		 * The id is captured when the task is created, so later loadProduct calls do not change
		 * which product this task fetches.
		 */
		private int productId;

		public LoadDataTask(int productId) {
			this.productId = productId;
		}

		@Override
		protected ListingProduct doInBackground(Void... params) {
			ListingProduct product = null;
			try {
				product = ListingProductCache
						.findByProductId(productId);
			} catch (BackendUnavailableException e) {
				// On a backend failure the result is null, so onPostExecute does nothing and the
				// spinner stays.
				Log.w(Alternate.LOG_TAG, e);
			}
			return product;
		}

		@Override
		protected void onPostExecute(ListingProduct prod) {
			if (!isCancelled() && prod != null)
				showProduct(prod);
		}

	}

	private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

		private String url;

		private int productId;

		public LoadImageTask(int productId, String url) {
			this.productId = productId;
			this.url = url;
		}

		public void cancel() {
			// The ImageCache load for this URL is stopped first, and then the task itself is
			// cancelled with interruption.
			ImageCache.cancelLoad(url);
			super.cancel(true);
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// This returns null on failure, and then the placeholder stays.
			return ImageCache.load(url, DiskCache.FileType.PRODPIC_SMALL);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			if (!isCancelled() && bmp != null)
				showImage(productId, bmp);
		}

	}

}

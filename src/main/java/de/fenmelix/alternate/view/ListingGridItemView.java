/*
 * Shows one product in a grid cell and fills it asynchronously. loadProduct() records the wanted
 * product in productId, cancels earlier work, shows the spinner and starts a PrepareProductTask on
 * the thread pool. The task runs prepareData() in the background into its own ProductData. Back on
 * the UI thread, if the result is still for productId, it becomes productDataHolder, setData()
 * copies it into the views, and loadImage() shows the picture from ImageCache2 or starts a
 * LoadListingImageTask. The cell and its tasks share productId, which lets them drop results for a
 * product the cell no longer shows.
 */
package de.fenmelix.alternate.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.text.Spannable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.DetailsPriceFormatter;
import de.fenmelix.alternate.control.cache.ImageCache2;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.ListingLoader;
import de.fenmelix.alternate.control.loader.LoadListingImageTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class ListingGridItemView extends RelativeLayout {
	private ImageView imageView;
	private ImageView outletBadgeView;
	private RatingStarsView ratingsStars;
	private View dataContainer;
	private View spinner;
	private TextView nameView;
	private TextView manufacturerView;
	private TextView stockStatusView;
	private TextView subtitleView;
	private TextView priceView;
	private TextView strikePriceView;
	private TextView ratingsCountView;
    private LoadListingImageTask loadImageTask;
    private PrepareProductTask loadTask;
    private ProductData productDataHolder;
    /**
     * Held weakly so the cell does not keep its adapter alive; it stays null when the cell is
     * built without an adapter, which skips the position check in loadProduct.
     */
    private WeakReference<Adapter> adapter;
    /**
     * The product the cell currently wants; loadProduct writes it on the UI thread and running
     * tasks read it to detect that they are outdated.
     */
    private int productId;

	public ListingGridItemView(Context context, Adapter adapter) {
		super(context);
        this.adapter = new WeakReference<Adapter>(adapter);
		init();
	}

	public ListingGridItemView(Context context) {
		super(context);
		init();
	}

	public ListingGridItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ListingGridItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, this);
        dataContainer = v.findViewById(R.id.listing_item_data);
        spinner = v.findViewById(R.id.listing_item_spinner);
		nameView = (TextView) v.findViewById(R.id.listing_item_name);
		manufacturerView = (TextView) v.findViewById(R.id.listing_item_manufacturer);
		stockStatusView = (TextView) v.findViewById(R.id.listing_item_availability);
		subtitleView = (TextView) v.findViewById(R.id.listing_item_subtitle);
		priceView = (TextView) v.findViewById(R.id.listing_item_price);
		ratingsCountView = (TextView) v.findViewById(R.id.listing_item_ratingsCount);
		ratingsStars = (RatingStarsView) v.findViewById(R.id.listing_item_ratingsStars);
		imageView = (ImageView) v.findViewById(R.id.listing_item_image);
		strikePriceView = (TextView) v.findViewById(R.id.listing_item_strikeprice);
		strikePriceView.setPaintFlags(strikePriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		outletBadgeView = (ImageView) v.findViewById(R.id.listing_item_outlet_badge);
		productDataHolder = new ProductData();
	}

    public void cancelLoad() {
        if(loadTask != null) {
            // cancel(true) may interrupt the background thread; the prepare task's onCancelled
            // then also cancels the loader request for its product.
            loadTask.cancel(true);
        }
        if(loadImageTask != null) {
            loadImageTask.cancel(true);
        }
    }

    public void loadProduct(int prodId, int position) {
        productId = prodId;
		cancelLoad();
        // take care if this adapter is slow and reuses views despite deleted items...
		if(adapter == null || adapter.get() == null || adapter.get().getItemId(position) == ((Integer)getTag()) && position != -1) {
	        spinner.setVisibility(VISIBLE);
	        dataContainer.setVisibility(GONE);
			imageView.setImageResource(R.drawable.no_pic_big);
			if(productId == prodId) {
				loadTask = new PrepareProductTask();
				// A rejected or failing start is only logged, and the spinner stays visible.
				try {
					loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prodId);
				} catch(RejectedExecutionException re) {
					Log.w(Alternate.LOG_TAG, re);
				} catch(Exception ex) {
					Log.w(Alternate.LOG_TAG, ex);
				}
			}
		}
    }

	/**
	 * Runs on the background thread and fills the given holder of one task, which the cell takes
	 * over as its productDataHolder before setData() reads it on the UI thread. Returns prodId on
	 * success and null when the product cannot be found.
	 */
	public Integer prepareData(int prodId, ProductData holder) throws BackendUnavailableException {
		ListingProduct prod = ListingProductCache.getFromCache(prodId);
		if(prod == null) {
			// this will load the product in this background thread
			prod = ListingProductCache.findByProductId(prodId);
		}
		if(prod != null) {
			holder.productId = prodId;
			holder.name = prod.getName();
			holder.manufacturer = prod.getManufacturer();
			holder.nameAddOn = prod.getNameAddOn();
			holder.stockStatus = prod.getStockStatus();
			// Without a colour string the stock text is grey. An unparsable string makes
			// parseColor throw, which doInBackground logs and turns into a null result.
			holder.stockStatusColor = prod.getStockStatusColor() != null ? Color.parseColor(prod.getStockStatusColor()) : Color.GRAY;
			holder.price = DetailsPriceFormatter.format(prod.getPrice());
			// Strike prices of 0.01 or below count as none; for example, 0.0 gives null, and
			// setData then hides the strike price view.
			holder.strikePrice = prod.getStrikePrice() > 0.01 ? DetailsPriceFormatter.format(prod.getStrikePrice()) : null;
			holder.starsCount = prod.getAvgRating();
			holder.amountOfRatings = prod.getAmountOfRatings();
			holder.isOutlet = prod.isOutlet();
			holder.prodPicUrl = prod.getProdPicUrl();
			holder.isDoriArticle = prod.isDoriArticle();
            return prodId;
		}
        return null;
	}

    public void setData(Integer prodId) {
		nameView.setText(productDataHolder.name);
		manufacturerView.setText(productDataHolder.manufacturer);
		subtitleView.setText(productDataHolder.nameAddOn);
        stockStatusView.setVisibility(productDataHolder.isDoriArticle ? GONE : VISIBLE);
		stockStatusView.setText(productDataHolder.stockStatus);
		stockStatusView.setTextColor(productDataHolder.stockStatusColor);
		priceView.setText(productDataHolder.price);
		strikePriceView.setText(productDataHolder.strikePrice);
		strikePriceView.setVisibility(productDataHolder.strikePrice == null ? GONE : VISIBLE);
		outletBadgeView.setVisibility(productDataHolder.isOutlet ? VISIBLE : GONE);
		// Shown in brackets; for example, 12 ratings become "(12)".
		ratingsCountView.setText("(" + productDataHolder.amountOfRatings + ")");
		ratingsStars.setStarsCount(productDataHolder.starsCount);
        spinner.setVisibility(GONE);
        dataContainer.setVisibility(VISIBLE);
    }
	
	private void loadImage(String prodPicUrl) {
		// A cached bitmap is faded in at once. Otherwise a non-null URL starts a
		// LoadListingImageTask on the serial executor, so image loads run one at a time, while a
		// null URL or a rejected start shows the placeholder.
		Bitmap bmp = ImageCache2.get(prodPicUrl);
		if(bmp != null) {
			showImageFaded(bmp);
		} else {
			if(prodPicUrl != null) {
				loadImageTask = new LoadListingImageTask(prodPicUrl, imageView, 0, 0);
				try {
					loadImageTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
				} catch(RejectedExecutionException re) {
					imageView.setImageResource(R.drawable.no_pic_big);
					Log.w(Alternate.LOG_TAG, re);
				} catch(Exception ex) {
					Log.w(Alternate.LOG_TAG, ex);
				}
			} else {
				imageView.setImageResource(R.drawable.no_pic_big);
			}
		}
	}

	private void showImageFaded(Bitmap image) {
		if(image == null) {
			imageView.setImageResource(R.drawable.no_pic_big);
		} else {
	        // Cross-fades over 500 ms from transparent to the bitmap.
	        TransitionDrawable td = new TransitionDrawable(new Drawable[] {new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(image) });
	        imageView.setImageDrawable(td);
	        td.startTransition(500);
		}
    }

	/**
	 * Resets the picture to the placeholder; ListingGridView calls this when the cell moves to the
	 * scrap heap.
	 */
	public void setNoPicImage() {
		imageView.setImageResource(R.drawable.no_pic_big);
	}

    /**
     * Plain value holder that prepareData fills on a background thread and setData reads on the UI
     * thread.
     */
    public static final class ProductData {
    	int productId;
        String name;
        String manufacturer;
        String nameAddOn;
        String stockStatus;
        int stockStatusColor;
        Spannable price;
        Spannable strikePrice;
        String ratingsCount;
        int starsCount;
        int amountOfRatings;
        boolean isOutlet;
        String prodPicUrl;
        boolean backendUnavailable;
		boolean isDoriArticle;
    }

	/**
	 * Runs prepareData off the UI thread for one product id and delivers the result only while the
	 * cell still wants that product.
	 */
	public class PrepareProductTask   extends AsyncTask<Integer, Void, Integer> {
		/** The product of this task; the cell's productId already names the next one when it is cancelled. */
		private final int taskProductId = productId;
		/** Filled by this task alone, so a task still running cannot mix its fields into another's. */
		private final ProductData data = new ProductData();
		
		/**
		 * Cancels the pending loader request for the product this task was built for.
		 */
		@Override
		protected void onCancelled() {
			ListingLoader.cancelLoad(taskProductId);
			super.onCancelled();
		}

		@Override
		protected Integer doInBackground(Integer... pId) {
			// Skips the work when the task is cancelled before it starts or the cell has moved on
			// to another product. A BackendUnavailableException ends in null without logging, and
			// other exceptions are logged.
			if(!isCancelled() && productId == pId[0]) {
				try {
					return prepareData(productId, data);
				} catch (BackendUnavailableException e) {
				} catch(Exception ex) {
					Log.w(Alternate.LOG_TAG, ex);
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Integer prodId) {
			// A cancelled task, a product that was not found (null) and a result for a product the
			// cell no longer wants all leave the views unchanged.
			if(!isCancelled() && prodId != null && prodId.equals(productId)) {
                productDataHolder = data;
                setData(prodId);
                // Checked again so the image is loaded only when the holder just taken over
                // belongs to the same product.
                if(!isCancelled() && prodId.equals(productDataHolder.productId)) {
                    loadImage(productDataHolder.prodPicUrl);
                }
			}
		}
	}
}

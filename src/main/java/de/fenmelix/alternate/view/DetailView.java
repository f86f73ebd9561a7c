/*
 * Shows one product's detail page inside a layout that inflates a given resource, starts hidden
 * and carries a fixed tag. init binds the child views and starts two background tasks in parallel:
 * one fetches the product, its listing entry and, for articles flagged by isDoriArticle, a
 * restricted quantity; the other builds a ratings pager. When the product task ends, detailsLoaded
 * fills texts, prices, images, bullet points and description HTML, starts a regulation task and
 * wires the cart, wishlist and share buttons. The fields product, listingProduct, articleAmount
 * and showStockAmount are written on a worker thread and only read on the UI thread once that task
 * has finished. Backend failures cancel a task and pass a fresh copy of it to the activity's
 * backendGone.
 */
package de.fenmelix.alternate.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.AlternateActivity;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.DetailProduct;
import de.fenmelix.alternate.bean.DoriAmount;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.bean.Rating;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.DetailsPriceFormatter;
import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.adapter.BigpicPagerAdapter;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.cache.ProductCache;
import de.fenmelix.alternate.control.cache.RatingsCache;
import de.fenmelix.alternate.control.cache.RegulationCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.RestrictedQuantityLoader;
import de.fenmelix.alternate.control.loader.WishlistLoader;
import de.fenmelix.alternate.window.LoginDialog;

import java.util.List;

/**
 * The view has only a (Context, int) constructor, not the standard constructors that XML inflation
 * needs, so this lint check is silenced.
 */
@SuppressLint("ViewConstructor")
public class DetailView extends RelativeLayout {

	/**
	 * Set by casting the constructor's context, so that context must be an AlternateActivity or
	 * construction throws ClassCastException.
	 */
	private AlternateActivity activity;
	
	/**
	 * toCartBtn and addToCartBtn wrap the two cart buttons; after initCartButtons exactly one of
	 * them is visible.
	 */
	private View toCartBtn;
	private View addToCartBtn;
	/**
	 * Null until LoadTask succeeds; detailsLoaded and initCartButtons do nothing while it is null.
	 */
	private DetailProduct product;

	private WebView detailWebView;
	private TextView availability;
	private TextView name;
	private TextView subtitle;
	private TextView specialActionText;
	private ViewPager bigpicPager;
	private ImageView bigNoPic;
	private ProductTilesView productTiles;
	private ProgressBar ratingsSpinner;
	private ViewGroup ratingsViewList;
	private List<Rating> ratings;
	private TextView picText;
	private PageIndicator pagerIndicator;
	/**
	 * May stay null; it only drives the restricted stock display and the delivery date.
	 */
	private ListingProduct listingProduct;
	
	/**
	 * Rebuilt on each initCartButtons call; the fade-out's end listener starts the fade-in.
	 */
	private Animation fadeInAnim, fadeOutAnim;
	private DoriAmount doriAmount;
	/**
	 * Stays at the cart maximum unless the restricted-quantity loader overwrites it for a dori
	 * article; 0 disables the add button, and a positive value becomes the quantity added to the
	 * cart.
	 */
	private int articleAmount = CartController.MAX_ARTICLE_AMOUNT;
	private boolean showStockAmount = false;
	private EnergyEfficiency2015View ee2015;

	public static final String PRODUCT_ID_PARAM = "ID";
	public static final int DETAIL_PADDING_DP = 5;
	public static final Integer DETAIL_TAG = 4711;
	
	/**
	 * The inflated layout must contain every id that init and detailsLoaded look up, or
	 * findViewById returns null and a later call throws NullPointerException.
	 */
	public DetailView(Context context, int layout) {		
		
		super(context);
		setVisibility(GONE);
		setTag(DETAIL_TAG);
		activity = (AlternateActivity)context;
		LayoutInflater.from(getContext()).inflate(layout, this);
		
	}
	
	/**
	 * Resets the view to its loading state, with the container hidden and the spinner shown,
	 * before caching child views, so it must run after the constructor and before any other method
	 * here.
	 */
	public void init(int productId) {
		
		View detailContainer = findViewById(R.id.detail_container);
		detailContainer.setVisibility(View.GONE);
		findViewById(R.id.detail_spinner).setVisibility(View.VISIBLE);
		// Only the left side gets padding, 15 dp converted to pixels.
		detailContainer.setPadding(Alternate.dp2Px(15), 0, 0, 0);
		
		name = ((TextView)findViewById(R.id.detail_name));
		specialActionText = ((TextView)findViewById(R.id.details_specialActionText));
		subtitle = ((TextView)findViewById(R.id.detail_subtitle));
		
		availability = ((TextView)findViewById(R.id.detail_availability));
		bigpicPager = ((ViewPager)findViewById(R.id.bigpic_pager));
		bigNoPic = ((ImageView)findViewById(R.id.no_pic_big));
		productTiles = ((ProductTilesView)findViewById(R.id.details_productTiles));
		
		// ratings
		ratingsViewList = ((ViewGroup)findViewById(R.id.ratings_list));
		ratingsSpinner = (ProgressBar)findViewById(R.id.ratings_spinner);
		pagerIndicator = (PageIndicator)findViewById(R.id.pageIndicator);
		
		// cart buttons
		addToCartBtn = ((ViewGroup)findViewById(R.id.detail_btnCartRed_wrap));
		toCartBtn = ((ViewGroup)findViewById(R.id.detail_btnCartGreen_wrap));

		detailWebView = ((WebView)findViewById(R.id.detail_detailText));
		
		picText = (TextView)findViewById(R.id.detail_picText);
		
		ee2015 = (EnergyEfficiency2015View)findViewById(R.id.detail_ee2015);

		bigpicPager.setOnPageChangeListener(onMediaIndexChange);
		// Tapping a dot scrolls the pager smoothly to that page; onMediaIndexChange handles the
		// other direction, from swipe to dot.
		pagerIndicator.setOnIndicatorClickListener(new PageIndicator.OnIndicatorClickListener() {
			@Override
			public void onIndicatorClick(int index) {
				bigpicPager.setCurrentItem(index, true);
			}
		});
		
		// THREAD_POOL_EXECUTOR lets the details and ratings loads run at the same time instead of
		// one after the other on the default serial executor.
		new LoadTask(productId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		new LoadRatingsTask(productId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		
	}

	/**
	 * Runs on the UI thread from LoadTask.onPostExecute; with a null product nothing changes and
	 * the spinner stays visible.
	 */
	private void detailsLoaded() {

		// Orientation decides whether empty bullet slots keep their space and how large the
		// description text is.
		boolean portraitView = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		
		View container = findViewById(R.id.detail_container);

		if(product != null) {

			findViewById(R.id.detail_spinner).setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);

			// One indicator dot per media item, set even when the list is empty.
			pagerIndicator.setItemCount(product.getMedia().size());
			
			// Name
			if (product.getManufacturer() != null) {
				// For example, manufacturer "Acme" and name "X1" give "Acme X1"; without a
				// manufacturer only the name is shown.
				name.setText(product.getManufacturer() + " " + product.getName());
			} else {
				name.setText(product.getName());
			}

			// special action text
			if (product.getSpecialActionText() != null) {
				specialActionText.setText(product.getSpecialActionText());
				specialActionText.setVisibility(View.VISIBLE);
			} else {
				specialActionText.setVisibility(View.GONE);
			}
			
			// subtitle
			if (product.getAddOn() != null) {
				subtitle.setText(product.getAddOn());
			} else {
				subtitle.setVisibility(View.GONE);
			}

			// strikethrough price
			TextView strikeThroughPriceText = (TextView)findViewById(R.id.detail_strikeThroughPrice);
			// Prices of 0.01 or less hide the line; for example 0.0 hides it, while 19.99 is shown
			// through the template.
			if (product.getStrikeThroughPrice() > 0.01) {
				strikeThroughPriceText.setVisibility(View.VISIBLE);
				strikeThroughPriceText.setText(String.format(getResources().getString(R.string.details_strikePriceTemplate), PriceFormatter.format(product.getStrikeThroughPrice())));
				// OR-ing keeps the existing paint flags and only adds strikethrough.
				strikeThroughPriceText.setPaintFlags(strikeThroughPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			} else {
				strikeThroughPriceText.setVisibility(View.GONE);
			}
			
			// Preis
			TextView priceText = (TextView)findViewById(R.id.detail_price);
			priceText.setText(DetailsPriceFormatter.format(product.getPrice()));

			TextView basePriceText = (TextView)findViewById(R.id.detail_basePrice);
			// A zero or negative base price hides the line; otherwise the template gets the
			// formatted price and the unit text.
			if (product.getBasePrice() > 0) {
				basePriceText.setVisibility(View.VISIBLE);
				basePriceText.setText(String.format(getResources().getString(R.string.details_basePriceTemplate), PriceFormatter.format(product.getBasePrice()), product.getBasePriceUnitDisplayText()));
			} else {
				basePriceText.setVisibility(View.GONE);
			}

			// Only dori articles whose loader allowed it show a count: 0 shows the not-available
			// text in red, and 3 shows "3 " followed by the available text. Everything else shows
			// the product's stock status text; either colour string goes through Color.parseColor,
			// which throws IllegalArgumentException on a string it cannot parse.
			if (listingProduct != null && listingProduct.isDoriArticle() && showStockAmount) {
				if (articleAmount == 0) {
					availability.setText(R.string.dori_not_available);
					availability.setTextColor(getResources().getColor(R.color.AlternateRed));
				} else {
					availability.setText(articleAmount + " " + getResources().getString(R.string.dori_amount_available));
					availability.setTextColor(Color.parseColor(product.getStockStatusColor()));
				}
			} else {
				availability.setText(product.getStockStatus());
				availability.setTextColor(Color.parseColor(product.getStockStatusColor()));
			}

			TextView deliveryUntil = (TextView)findViewById(R.id.detail_deliveryUntil);
			// Null, empty or whitespace-only delivery text hides the line.
			if (listingProduct != null && listingProduct.getDeliveryUntil() != null && !listingProduct.getDeliveryUntil().trim().isEmpty())  {
				deliveryUntil.setText(listingProduct.getDeliveryUntil());
				deliveryUntil.setVisibility(View.VISIBLE);
			} else {
				deliveryUntil.setVisibility(View.GONE);
				// The hidden view also gets the empty-text resource, so no text from an earlier
				// product stays on it.
				deliveryUntil.setText(getResources().getString(R.string.emptytext));
			}
			
			TextView specialDeliveryText = (TextView)findViewById(R.id.detail_specialDeliveryText);
			if (product.getSpecialDeliveryText() != null && !product.getSpecialDeliveryText().trim().isEmpty())  {
				specialDeliveryText.setText(product.getSpecialDeliveryText());
				specialDeliveryText.setVisibility(View.VISIBLE);
			} else {
				specialDeliveryText.setVisibility(View.GONE);
				specialDeliveryText.setText(getResources().getString(R.string.emptytext));
			}
			
			picText.setText(product.getNoPicText());

			// With at least one media item the pager gets a new adapter; with none, the
			// placeholder image shows and the picture caption is hidden.
			if (product.getMedia().size() >= 1) {
				bigpicPager.setVisibility(View.VISIBLE);
				bigNoPic.setVisibility(View.GONE);
				picText.setVisibility(View.VISIBLE);
				BigpicPagerAdapter pagerAdapter = new BigpicPagerAdapter(getContext(), product.getMedia());
				bigpicPager.setAdapter(pagerAdapter);
			} else {
				bigpicPager.setVisibility(View.GONE);
				picText.setVisibility(View.GONE);
				bigNoPic.setVisibility(View.VISIBLE);
			}

			View outletBadge = findViewById(R.id.detail_outlet_badge);
			if (product.isOutlet()) {
				outletBadge.setVisibility(View.VISIBLE);
			} else {
				outletBadge.setVisibility(View.GONE);
			}
			
			// There are always three fixed bullet slots. A missing or blank entry becomes
			// INVISIBLE in landscape, keeping its space, and GONE in portrait; for example, two
			// bullet points in portrait leave slot 3 gone.
			for (int i=0; i<3; i++) {
				String bulletPoint = null;

				if (product.getBulletPoints() != null && product.getBulletPoints().size() > i) {
					bulletPoint = product.getBulletPoints().get(i);
				}
				
				int visibility = View.INVISIBLE;
				if (bulletPoint != null && !bulletPoint.trim().isEmpty()) {
					visibility = View.VISIBLE;
				} else {
					if (portraitView) {
						visibility = View.GONE;
					}
				}
				
				switch (i) {
				case 0:
					TextView bp1 = (TextView)findViewById(R.id.detail_bulletPoint1);
					bp1.setText(bulletPoint);
					bp1.setVisibility(visibility);
					break;
				case 1:
					TextView bp2 = (TextView)findViewById(R.id.detail_bulletPoint2);
					bp2.setText(bulletPoint);
					bp2.setVisibility(visibility);
					break;
				case 2:
					TextView bp3 = (TextView)findViewById(R.id.detail_bulletPoint3);
					bp3.setText(bulletPoint);
					bp3.setVisibility(visibility);
					break;
				}

			}
			
			// The summary uses the product's own count and average; the full ratings list comes
			// separately from LoadRatingsTask.
			if (product.getAmountOfRatings() > 0) {
				findViewById(R.id.details_noratings).setVisibility(View.GONE);
				TextView ratingText = (TextView)findViewById(R.id.details_ratingsCount);
				ratingText.setText(String.valueOf(product.getAmountOfRatings()));
				RatingStarsView stars = (RatingStarsView)findViewById(R.id.details_ratingsStars);
				stars.setStarsCount(product.getAvgRating());
			} else {
				// With zero ratings the whole ratings block is hidden, not just the stars.
				findViewById(R.id.details_ratings).setVisibility(View.GONE);
			}
			
			TextView teaser = (TextView)findViewById(R.id.detail_teaserText);
			teaser.setText(product.getTeaserText());
			
			if (product.getDetails() != null) {
				// The HTML comes from the helper and is loaded with a null base URL; without
				// details, the no-description string is wrapped instead.
				detailWebView.loadDataWithBaseURL(null, HTMLContentHelper.helpWithTechData(product.getDetails()), "text/html", "UTF-8", null);
			} else {
				detailWebView.loadDataWithBaseURL(null, HTMLContentHelper.helpWith(getResources().getString(R.string.details_no_description)), "text/html", "UTF-8", null);
			}

			WebSettings settings = detailWebView.getSettings();
			if (portraitView) {
				settings.setTextSize(WebSettings.TextSize.NORMAL);
			} else {
				settings.setTextSize(WebSettings.TextSize.LARGER);
			} 
			
			// A regulation id above 0 starts a separate task on the default executor; otherwise
			// the regulation view is hidden.
			if (product.getRegulation() > 0) {
				new LoadRegulationTask(product.getRegulation()).execute(new Void[]{null});
			} else {
				findViewById(R.id.detail_regulationText).setVisibility(View.GONE);
			}
			
			ee2015.populate(product);
			// Runs only after product is set, because the cart state is looked up by its product
			// id.
			initCartButtons();

			// Zu Wunschliste hinzufügen
			findViewById(R.id.detail_btnWishlist).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Adding to the wishlist needs a login; the task starts only in the callback
					// that doAfterLogin invokes.
					final Alternate app = (Alternate)getContext().getApplicationContext();
					app.doAfterLogin(getContext(), new LoginDialog.OnLoggedInListener() {
						@Override
						public void onLoggedIn(Context context) {
							new AddToWishlistTask(product.getProductId()).execute();
						}
					});
					
				}
			});

			// Weiterempfehlen
			findViewById(R.id.detail_btnRecomment).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					
					// The trim removes the leading space left by a missing manufacturer: null
					// manufacturer and name "X1" give " X1", then "X1".
					sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ((product.getManufacturer() != null ? product.getManufacturer() : "") + " " + product.getName()).trim());
					// The shared text is the product page address with the product id filled into
					// the %s.
					sharingIntent.putExtra(Intent.EXTRA_TEXT, 
							String.format("http://www.shop.example/html/product/%s", 
									product.getProductId())
					);
					
					getContext().startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.details_share)));

				}
			});
			
			// Tiles show only for a non-empty id list; getTileIds must not return null.
			if (product.getTileIds().size() > 0) {
				productTiles.setVisibility(View.VISIBLE);
				productTiles.loadTiles(product.getTileIds());
			} else {
				productTiles.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * AsyncTask für das Laden der Details.
	 *
	 */
	private class LoadTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Kept so that onCancelled can build a new task for the same product.
		 */
		private int productId;
		
		public LoadTask(int productId) {
			this.productId = productId;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			try {
				product = ProductCache.findByProductId(productId);
				
				listingProduct = ListingProductCache.findByProductId(productId);
				if (listingProduct != null && listingProduct.isDoriArticle()) {
					RestrictedQuantityLoader ql = new RestrictedQuantityLoader();
					doriAmount = ql.load(productId);
					showStockAmount = doriAmount.isShow();
					articleAmount = doriAmount.getAmount();
				}
			} catch (OutOfMemoryError e) {
				// Out of memory and backend errors are both treated as a cancelled load, which
				// sends control to onCancelled instead of detailsLoaded.
				cancel(true);
			} catch (BackendUnavailableException e) {
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// An AsyncTask instance can run only once, so a fresh task with the same id is handed
			// over for any retry.
			activity.backendGone(new LoadTask(productId));
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// A cancelled task goes to the same handler as a direct cancellation.
			if (isCancelled()) {
				onCancelled();
			} else {
				detailsLoaded();
			}
		}
	
	}
	
	/**
	 * Resets both buttons to full opacity, then shows the cart button if the product is already in
	 * the cart, or the add button with its listener otherwise. In both cases the enabled state
	 * follows articleAmount.
	 */
	public void initCartButtons() {
		
		if (product != null) {
			addToCartBtn.setAlpha(1.0f);
			toCartBtn.setAlpha(1.0f);
			createCartButtonAnimations();
			toCartBtn.setOnClickListener(toCartClick);

			if (product != null && CartController.findByProductId(product.getProductId()) != null) {
				addToCartBtn.setVisibility(View.GONE);
				toCartBtn.setVisibility(View.VISIBLE);
			} else {
				toCartBtn.setVisibility(View.GONE);
				addToCartBtn.setVisibility(View.VISIBLE);
				addToCartBtn.setOnClickListener(new OnClickListener() {

					// The id is captured when the listener is created, so later changes to product
					// do not affect it.
					final int productId = product.getProductId();
					
					@Override
					public void onClick(View v) {
						// A restricted dori amount of 2 adds 2; a non-dori article keeps the
						// default and adds the cart maximum.
						CartController.add(
								productId, 
								articleAmount > 0 ? articleAmount : CartController.MAX_ARTICLE_AMOUNT
						);
						// The fade to the cart button only plays if the product is really in the
						// cart after the add; the cart badge is updated either way.
						if (CartController.findByProductId(productId) != null) {
							addToCartBtn.startAnimation(fadeOutAnim);
						}
						activity.updateCartPatch();
					}
				});
			}
			// The wrapper and each direct child are disabled together, so the children also draw
			// as disabled when articleAmount is 0.
			addToCartBtn.setEnabled(articleAmount > 0);
			for (int i = 0; i < ((ViewGroup)addToCartBtn).getChildCount(); i++) {
				((ViewGroup)addToCartBtn).getChildAt(i).setEnabled(articleAmount > 0);
			}
		}

	}
	
	/**
	 * Keeps the indicator dot in step with swipes; the scroll callbacks are left empty.
	 */
	ViewPager.OnPageChangeListener onMediaIndexChange = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int index) {
			pagerIndicator.setSelectedItemIndex(index);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	};


	private OnClickListener toCartClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the cart dialog through the activity's top bar.
			activity.getTopBar().openCartDialog();
		}
	};
	
	/**
	 * Builds two 500 ms linear alpha animations. When the add button's fade-out ends, the add
	 * button is hidden and the cart button is made visible while fading in.
	 */
	private void createCartButtonAnimations() {
		Animation.AnimationListener fadeOutAnimationListener = new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				toCartBtn.setAlpha(1.0f);
				addToCartBtn.setVisibility(View.GONE);
				toCartBtn.invalidate();
				toCartBtn.startAnimation(fadeInAnim);
				toCartBtn.setVisibility(View.VISIBLE);
			}
		};
		
		fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setInterpolator(new LinearInterpolator());
		fadeInAnim.setDuration(500);
	
		fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setInterpolator(new LinearInterpolator());
		fadeOutAnim.setDuration(500);
		fadeOutAnim.setAnimationListener(fadeOutAnimationListener);
	}
	
	/**
	 * Builds the ratings pager on a worker thread and returns null when there are no ratings or
	 * the backend fails.
	 */
	private class LoadRatingsTask extends AsyncTask<Void, Void, View> {
		
		private int productId;
		
		public LoadRatingsTask(int productId) {
			this.productId = productId;
		}

		@Override
		protected void onPreExecute() {
			// The spinner replaces the list until onPostExecute runs.
			ratingsSpinner.setVisibility(View.VISIBLE);
			ratingsViewList.setVisibility(View.GONE);
		}
		
		@Override
		protected View doInBackground(Void... params) {
			try {
				ratings = RatingsCache.findByProductId(productId);
				if (ratings != null && !ratings.isEmpty()) {
					return new RatingsPager(getContext(), ratings);
				}
			} catch (BackendUnavailableException e) {
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(View result) {
			// The pager is added at full width and wrap-content height; the spinner is hidden and
			// the list shown even when result is null.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
			);
			if (result != null) {
				ratingsViewList.addView(result, layoutParams);
			}
			ratingsSpinner.setVisibility(View.GONE);
			ratingsViewList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the regulation HTML by page id; on a backend failure it returns null and the
	 * regulation view keeps whatever visibility the layout gives it.
	 */
	private class LoadRegulationTask extends AsyncTask<Void, Void, String> {
		
		private int regulationId;
		
		public LoadRegulationTask(int regulationId) {
			this.regulationId = regulationId;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			String content = null;
			try {
				content = RegulationCache.findByPageId(regulationId);
			} catch (BackendUnavailableException e) {
				
			}
			return content;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				WebView regulation = (WebView)findViewById(R.id.detail_regulationText);
				regulation.loadDataWithBaseURL(null, HTMLContentHelper.helpWith(result), "text/html", "UTF-8", null);
				WebSettings settings = regulation.getSettings();
				// Regulation text is always larger, whatever the orientation.
				settings.setTextSize(WebSettings.TextSize.LARGER);
				regulation.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Shows a modal progress dialog that cannot be cancelled while the product is added to the
	 * wishlist. A backend failure dismisses the dialog and hands a new task to backendGone;
	 * success closes the dialog and shows a toast.
	 */
	private class AddToWishlistTask extends AsyncTask<Void, Void, Void> {
		
		private int productId;
		private ProgressDialog pd;
		
		public AddToWishlistTask(int productId) {
			this.productId = productId;
		}
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(getContext());
			pd.setCancelable(false);
			pd.setTitle(R.string.wishlist_addProgress_title);
			pd.setMessage(getResources().getString(R.string.wishlist_addProgress_text));
			pd.show();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				new WishlistLoader().add(productId);
			} catch (BackendUnavailableException e) {
				// Marks the task cancelled so that the UI-thread callbacks take the retry path
				// instead of reporting success.
				cancel(true);
			}
			return null;
		}
		
		@Override
		protected void onCancelled() {
			// The dialog is closed before the retry hand-off so it does not stay on screen.
			pd.dismiss();
			activity.backendGone(new AddToWishlistTask(productId));
		}
	
		@Override
		protected void onPostExecute(Void result) {
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
				Toast.makeText(getContext(), R.string.wishlist_add_success, Toast.LENGTH_SHORT).show();
			}
		}
	}

}

/*
 * Shows one product's details for an integer ID passed in the launching intent. onCreate hides the
 * content behind a spinner and stores the ID. Each onResume starts LoadTask, which loads the
 * product, its listing entry and, for DoRi articles, the restricted quantity on a background
 * thread; detailsLoaded then fills the views on the UI thread. The fields product, listingProduct,
 * doriAmount and showStockAmount are shared by these tasks and the click handlers, and
 * setAvailabilityValues and updateCartButton read them to set the availability line and whether
 * the cart button is enabled. When a loader throws BackendUnavailableException, the task cancels
 * itself and passes a new copy of itself to backendGone.
 */
package de.fenmelix.alternate;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.fenmelix.alternate.bean.DetailProduct;
import de.fenmelix.alternate.bean.DoriAmount;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.cache.ProductCache;
import de.fenmelix.alternate.control.cache.RegulationCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.RestrictedQuantityLoader;
import de.fenmelix.alternate.control.loader.WishlistLoader;
import de.fenmelix.alternate.view.CacheableImageView;
import de.fenmelix.alternate.view.EnergyEfficiency2015View;
import de.fenmelix.alternate.view.ProductTilesView;
import de.fenmelix.alternate.view.RatingStarsView;

/**
 * Activity/screen for showing product details.
 */
public class Detail extends AlternateActivity {
    /**
     * Key of the intent extra that holds the product ID; onCreate casts its value to Integer, so
     * callers must put an int.
     */
    public static final String PRODUCT_ID_PARAM = "ID";

    /**
     * Written by LoadTask on a background thread and read by detailsLoaded and every click
     * handler; it stays null until that task has loaded a product.
     */
    private DetailProduct product;
    /**
     * Listing entry for the same product; when its isDoriArticle flag is set, the cart limit and
     * availability text use the restricted quantity. Both onResume and LoadTask assign it.
     */
    private ListingProduct listingProduct;

    private TextView name;
    private TextView specialActionText;
    private TextView subtitle;
    private TextView availability;
    private CacheableImageView badge;
    private CacheableImageView bigpic;
    private CacheableImageView smallpic1;
    private CacheableImageView smallpic2;
    private ProductTilesView productTiles;
    private Button addToCartBtn;
    private TextView picText;
    private EnergyEfficiency2015View eeView;
    /**
     * Restricted quantity from RestrictedQuantityLoader; volatile because background tasks write
     * it and UI code reads it. While it is 0, its start value, a DoRi article with a shown stock
     * amount gets the not-available text and a disabled cart button.
     */
    private volatile int doriAmount = 0;

    /**
     * Upper limit on this product's count in the cart; once the cart count reaches it,
     * updateCartButton disables the button.
     */
    int maxAmount = CartController.MAX_ARTICLE_AMOUNT;
    private DoriAmount doriAmountBean;
    /**
     * Set from the loaded bean's isShow in LoadTask; only when true does setAvailabilityValues
     * show the restricted amount instead of the stock status.
     */
    private boolean showStockAmount = false;

    /**
     * Stays 0 until onCreate reads the intent extra.
     */
    private int productId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        init();

        // The content stays hidden behind the spinner until detailsLoaded has a product to show.
        findViewById(R.id.detail_container).setVisibility(View.GONE);
        findViewById(R.id.detail_spinner).setVisibility(View.VISIBLE);

        name = (TextView) findViewById(R.id.detail_name);
        specialActionText = (TextView) findViewById(R.id.details_specialActionText);
        subtitle = (TextView) findViewById(R.id.detail_subtitle);
        availability = (TextView) findViewById(R.id.detail_availability);

        badge = (CacheableImageView) findViewById(R.id.detail_badge);

        bigpic = (CacheableImageView) findViewById(R.id.detail_bigpic);
        smallpic1 = (CacheableImageView) findViewById(R.id.detail_smallpic1);
        smallpic2 = (CacheableImageView) findViewById(R.id.detail_smallpic2);

        productTiles = (ProductTilesView) findViewById(R.id.details_productTiles);

        addToCartBtn = (Button) findViewById(R.id.detail_btnCart);
        picText = (TextView) findViewById(R.id.detail_picText);

        eeView = (EnergyEfficiency2015View) findViewById(R.id.detail_ee2015);

        // With no extras or no ID extra the activity finishes; the early return skips that finish
        // when an ID is found.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Object idValue = extras.get(PRODUCT_ID_PARAM);
            if (idValue != null) {
                productId = (Integer) idValue;
                return;
            }
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new load starts on every resume, so coming back to this screen refreshes price, stock
        // and cart state.
        new LoadTask().execute();


        // This lookup runs on the UI thread while LoadTask works in the background, so that
        // LoadDoriState can start right away for DoRi articles.
        try {
            // is offer a DoRi offer?
            listingProduct = ListingProductCache.findByProductId(productId);
        } catch (BackendUnavailableException e) {
            // finish only schedules closing the screen; execution still goes on to the check below
            // with listingProduct unchanged.
            finish();
        }

        // LoadDoriState fetches the restricted amount separately and writes doriAmount only when
        // the bean says to show it.
        if (listingProduct != null && listingProduct.isDoriArticle() ) {
            new LoadDoriState().execute();
        }
    }

    /**
     * Fills the layout from product after LoadTask has finished; a null product leaves the spinner
     * showing. It ends with updateCartButton, whose result replaces the enabled state set by
     * setAvailabilityValues.
     */
    private void detailsLoaded() {

        if (product != null) {
            findViewById(R.id.detail_spinner).setVisibility(View.GONE);
            findViewById(R.id.detail_container).setVisibility(View.VISIBLE);

            if (product.getManufacturer() != null) {
                name.setText(product.getManufacturer() + " " + product.getName());
            } else {
                name.setText(product.getName());
            }

            if (product.getSpecialActionText() != null) {
                specialActionText.setText(product.getSpecialActionText());
                specialActionText.setVisibility(View.VISIBLE);
            } else {
                specialActionText.setVisibility(View.GONE);
            }

            if (product.getAddOn() != null) {
                subtitle.setText(product.getAddOn());
            } else {
                subtitle.setVisibility(View.GONE);
            }

            TextView strikeThroughPrice = (TextView) findViewById(R.id.detail_strikeThroughPrice);
            // Values up to 0.01 count as no old price: 0.0 hides the line, while 19.99 shows it
            // formatted and struck through.
            if (product.getStrikeThroughPrice() > 0.01) {
                strikeThroughPrice.setVisibility(View.VISIBLE);
                strikeThroughPrice.setText(String.format(getResources().getString(R.string.details_strikePriceTemplate),
                        PriceFormatter.format(product.getStrikeThroughPrice())));
                // OR-ing adds strike-through while keeping the view's existing paint flags.
                strikeThroughPrice.setPaintFlags(strikeThroughPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                strikeThroughPrice.setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.detail_price)).setText(PriceFormatter.format(product.getPrice()));

            TextView basePrice = (TextView) findViewById(R.id.detail_basePrice);
            // The base price line shows only for positive values and is formatted together with
            // the product's unit text.
            if (product.getBasePrice() > 0.0) {
                basePrice.setVisibility(View.VISIBLE);
                basePrice.setText(String.format(getResources().getString(R.string.details_basePriceTemplate),
                        PriceFormatter.format(product.getBasePrice()), product.getBasePriceUnitDisplayText()));
            } else {
                basePrice.setVisibility(View.GONE);
            }




            // Must run before updateCartButton at the end, because it first enables the button
            // unconditionally.
            setAvailabilityValues();

            // props
            picText.setText(product.getNoPicText());

            // pics
            if (product.getMedia().size() >= 1) {
                bigpic.loadImage(DiskCache.FileType.PRODPIC_BIG, product.getMedia().get(0).getUrl());
                findViewById(R.id.detail_picContainer).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Detail.this, Prodpics.class);
                        i.putExtra("ID", product.getProductId());
                        startActivity(i);
                    }
                });
            } else {
                bigpic.setImageResource(R.drawable.no_pic_big);
                picText.setVisibility(View.GONE);
            }
            
            View outletBadge = findViewById(R.id.detail_outlet_badge);

            if (product.isOutlet()){
            	outletBadge.setVisibility(View.VISIBLE);
            }else{
            	outletBadge.setVisibility(View.GONE);
            }
            

            // Entries 1 and 2 load their thumbnail URLs into the small views and pass their index
            // as "NO" to Prodpics; with two media entries, for example, only smallpic1 shows and
            // smallpic2 is hidden.
            if (product.getMedia().size() >= 2) {
                smallpic1.loadImage(DiskCache.FileType.PRODPIC_SMALL, product.getMedia().get(1).getThumbUrl());

                smallpic1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Detail.this, Prodpics.class);
                        i.putExtra("ID", product.getProductId());
                        i.putExtra("NO", 1);
                        startActivity(i);
                    }
                });

                if (product.getMedia().size() >= 3) {
                    smallpic2.loadImage(DiskCache.FileType.PRODPIC_SMALL, product.getMedia().get(2).getThumbUrl());
                    smallpic2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Detail.this, Prodpics.class);
                            i.putExtra("ID", product.getProductId());
                            i.putExtra("NO", 2);
                            startActivity(i);
                        }
                    });
                } else {
                    smallpic2.setVisibility(View.GONE);
                }
            } else {
                smallpic1.setVisibility(View.GONE);
                smallpic2.setVisibility(View.GONE);
            }
            if (product.getBadgeUrl() != null) {
                badge.loadImage(DiskCache.FileType.PRODUCT_BADGE, product.getBadgeUrl());
                badge.setVisibility(View.VISIBLE);
            } else {
                badge.setVisibility(View.GONE);
            }

            // With zero ratings the whole ratings block is hidden; otherwise the count and average
            // are shown and a click on the block opens Ratings.
            if (product.getAmountOfRatings() > 0) {
                findViewById(R.id.details_noratings).setVisibility(View.GONE);
                ((TextView) findViewById(R.id.details_ratingsCount))
                        .setText(String.valueOf(product.getAmountOfRatings()));
                ((RatingStarsView) findViewById(R.id.details_ratingsStars)).setStarsCount(product.getAvgRating());

                findViewById(R.id.details_ratingsContainer).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getApplicationContext(), Ratings.class);
                        i.putExtra("ID", product.getProductId());
                        startActivity(i);
                    }
                });
            } else {
                findViewById(R.id.details_ratings).setVisibility(View.GONE);
            }

            ((TextView) findViewById(R.id.detail_teaserText)).setText(product.getTeaserText());
            // Without details the WebView shows the localized placeholder, wrapped by helpWith
            // instead of helpWithTechData.
            if (product.getDetails() != null) {
                ((WebView) findViewById(R.id.detail_detailText)).loadDataWithBaseURL(null,
                        HTMLContentHelper.helpWithTechData(product.getDetails()), "text/html", "UTF-8", null);
            } else {
                ((WebView) findViewById(R.id.detail_detailText)).loadDataWithBaseURL(null,
                        HTMLContentHelper.helpWith(getResources()
                                .getString(R.string.details_no_description)), "text/html", "UTF-8", null);
            }

            // A positive regulation ID starts a separate background fetch, and the regulation view
            // is made visible only if that fetch returns text.
            if (product.getRegulation() > 0) {
                new LoadRegulationTask(product.getRegulation()).execute();
            } else {
                findViewById(R.id.detail_regulationText).setVisibility(View.GONE);
            }
            // The handler copies the product ID once, when the details are shown.
            addToCartBtn.setOnClickListener(new View.OnClickListener() {
                final int productId = product.getProductId();

                @Override
                public void onClick(View v) {
                    // For DoRi articles an add happens only while the cart count is below both
                    // maxAmount and doriAmount; with maxAmount 10, doriAmount 2 and one unit in
                    // the cart, add is called with 2. Other articles are added with maxAmount as
                    // the second argument. After each add, updateCartPatch refreshes the cart
                    // display and the button state.
                    if (CartController.getProductCount(productId) < maxAmount) {
                        if (listingProduct != null && listingProduct.isDoriArticle()) {
                            if (CartController.getProductCount(productId) < doriAmount) {
                                CartController.add(productId, doriAmount);
                                updateCartPatch();
                            }
                        } else {
                            CartController.add(productId, maxAmount);
                            updateCartPatch();
                        }
                    }
                }
            });
            findViewById(R.id.detail_btnWishlist).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The task is handed to doAfterLogin instead of being executed here.
                    doAfterLogin(new AddToWishlistTask(product.getProductId()));
                }
            });
            findViewById(R.id.detail_btnRecomment).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    // The subject is manufacturer and name, trimmed so that a missing manufacturer
                    // leaves no leading space; the text is the shop's product URL built from the
                    // ID.
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            ((product.getManufacturer() != null ? product.getManufacturer() : "") + " " + product.getName()).trim());
                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                            String.format("http://www.shop.example/html/product/%s", product.getProductId()));

                    startActivity(Intent.createChooser(shareIntent,
                            getResources().getString(R.string.details_share)));
                }
            });

            // An empty tile list hides the tiles view.
            if (product.getTileIds().size() > 0) {
                productTiles.setVisibility(View.VISIBLE);
                productTiles.loadTiles(product.getTileIds());
            } else {
                productTiles.setVisibility(View.GONE);
            }

            TextView deliveryUntilText = (TextView) findViewById(R.id.detail_deliveryUntil);
            // The delivery text comes from the listing entry, not the detail product; a null,
            // empty or whitespace-only value hides the line and resets it to the empty text
            // resource.
            if (listingProduct != null && listingProduct.getDeliveryUntil() != null
                    && !listingProduct.getDeliveryUntil().trim().isEmpty()) {
                deliveryUntilText.setText(listingProduct.getDeliveryUntil());
                deliveryUntilText.setVisibility(View.VISIBLE);
            } else {
                deliveryUntilText.setVisibility(View.GONE);
                deliveryUntilText.setText(getResources().getString(R.string.emptytext));
            }

            TextView specialDeliveryText = (TextView) findViewById(R.id.detail_specialDeliveryText);
            if (product.getSpecialDeliveryText() != null && !product.getSpecialDeliveryText().trim().isEmpty()) {
                specialDeliveryText.setText(product.getSpecialDeliveryText());
                specialDeliveryText.setVisibility(View.VISIBLE);
            } else {
                specialDeliveryText.setVisibility(View.GONE);
                specialDeliveryText.setText(getResources().getString(R.string.emptytext));
            }
            // updateCartButton runs last, so the cart limits decide the final enabled state.
            eeView.populate(product);
            updateCartButton();
        }
    }

    /**
     * Uses the restricted amount when the listing marks a DoRi article and showStockAmount is set,
     * and otherwise the product's stock status in its colour. The button is enabled first and
     * disabled here only when the restricted amount is 0; doriAmount 3, for example, shows "3 "
     * followed by the amount-available string.
     */
    private void setAvailabilityValues() {
        addToCartBtn.setEnabled(true);
        if (listingProduct != null && listingProduct.isDoriArticle() && showStockAmount) {
            if (doriAmount == 0) {
                availability.setText(R.string.dori_not_available);
                availability.setTextColor(getResources().getColor(R.color.AlternateRed));
                addToCartBtn.setEnabled(false);
            } else {
                availability.setText(doriAmount + " " + getResources().getString(R.string.dori_amount_available));
                availability.setTextColor(Color.parseColor(product.getStockStatusColor()));
            }
        } else {
            availability.setText(product.getStockStatus());
            availability.setTextColor(Color.parseColor(product.getStockStatusColor()));
        }
    }

    /**
     * Sets the button from the current cart count: a DoRi article needs a count below both
     * doriAmount and maxAmount, any other article only below maxAmount. With doriAmount 0, a DoRi
     * article's button stays disabled whatever the cart holds.
     */
    private void updateCartButton() {

        if (listingProduct != null && listingProduct.isDoriArticle()) {
            if ( CartController.getProductCount(productId)< doriAmount &&
                 CartController.getProductCount(productId) < maxAmount) {
                // cart count below both the DoRi amount and the maximum
                addToCartBtn.setEnabled(true);
            } else {
                addToCartBtn.setEnabled(false);

            }
        } else {
            if (CartController.getProductCount(productId) >= maxAmount) {
                addToCartBtn.setEnabled(false);
            } else {
                addToCartBtn.setEnabled(true);
            }
        }
    }

    /**
     * Runs the base update first and then applies the limits again, so every add from the cart
     * handler also updates the button.
     */
    @Override
    public void updateCartPatch() {
        super.updateCartPatch();
        updateCartButton();
    }

    /**
     * Adds one product to the wishlist in the background while a progress dialog that cannot be
     * cancelled is shown.
     */
    private class AddToWishlistTask extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pd;
        private int productId;

        public AddToWishlistTask(int productId) {
            this.productId = productId;
        }

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ctx);
            pd.setCancelable(false);
            pd.setTitle(R.string.wishlist_addProgress_title);
            pd.setMessage(ctx.getResources().getString(R.string.wishlist_addProgress_text));
            pd.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                new WishlistLoader().add(productId);
            } catch (BackendUnavailableException bue) {
                // After cancel, AsyncTask calls onCancelled instead of onPostExecute, which
                // dismisses the dialog and hands a new task for the same product to backendGone.
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            pd.dismiss();
            // A new instance is needed because an AsyncTask can be executed only once.
            backendGone(new AddToWishlistTask(productId));
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isCancelled()) {
                onCancelled();
            } else {
                // cancel is only called on a dialog that exists and is still showing.
                if (pd != null && pd.isShowing()) {
                    pd.cancel();
                }
                Toast.makeText(ctx, R.string.wishlist_add_success, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the product, its listing entry and, for DoRi articles, the restricted-quantity bean
     * into the activity fields that detailsLoaded reads.
     */
    private class LoadTask extends AsyncTask<Void, Void, Void> {

        public LoadTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                product = ProductCache.findByProductId(productId);
                listingProduct = ListingProductCache.findByProductId(productId);
                if (listingProduct != null && listingProduct.isDoriArticle()) {
                    doriAmountBean = new RestrictedQuantityLoader().load(productId);
                    // Unlike LoadDoriState, this sets the amount whatever isShow says, and takes
                    // showStockAmount from the same bean.
                    doriAmount = doriAmountBean.getAmount();
                    showStockAmount = doriAmountBean.isShow();
                }
            } catch (OutOfMemoryError e) {
                cancel(true);
            } catch (BackendUnavailableException e) {
                cancel(true);
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            backendGone(new LoadTask());
        }

        @Override
        protected void onPostExecute(Void result) {
            if (isCancelled()) {
                onCancelled();
            } else {
                detailsLoaded();
            }
        }
    }

    /**
     * Refreshes only the restricted amount: doriAmount changes only when the bean is non-null and
     * isShow is true, and showStockAmount is left as it is.
     */
    private class LoadDoriState extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                doriAmountBean = new RestrictedQuantityLoader().load(productId);
                if (doriAmountBean != null && doriAmountBean.isShow()) {
                    doriAmount = doriAmountBean.getAmount();
                }
            } catch (BackendUnavailableException e) {
                cancel(true);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Without a loaded product there is no line yet; detailsLoaded fills it later. The
            // cart button follows, since setAvailabilityValues enables it unconditionally.
            if (product != null) {
                setAvailabilityValues();
                updateCartButton();
            }
        }

        @Override
        protected void onCancelled() {
            backendGone(new LoadDoriState());
        }

    }

    /**
     * Fetches the regulation text by page ID; on backend failure the result is null and the
     * regulation view is left unchanged, with no retry.
     */
    private class LoadRegulationTask extends AsyncTask<Void, Void, String> {
        private int regulationId;

        public LoadRegulationTask(int regulationId) {
            this.regulationId = regulationId;
        }

        @Override
        protected String doInBackground(Void... params) {
            String regulationText = null;
            try {
                regulationText = RegulationCache.findByPageId(regulationId);
            } catch (BackendUnavailableException bue) {
                // ignore exception
            }
            return regulationText;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                WebView regulationView = (WebView) findViewById(R.id.detail_regulationText);
                regulationView.loadDataWithBaseURL(null, HTMLContentHelper.helpWith(result), "text/html", "UTF-8", null);
                regulationView.setVisibility(View.VISIBLE);
            }
        }
    }
}

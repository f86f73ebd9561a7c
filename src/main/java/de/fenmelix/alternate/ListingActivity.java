package de.fenmelix.alternate;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;

import de.fenmelix.alternate.callback.BackPressListener;
import de.fenmelix.alternate.control.adapter.GridListingAdapter;
import de.fenmelix.alternate.view.DetailView;
import de.fenmelix.alternate.view.ListingGridView;

import java.util.List;

/**
 * Allgemeine Verwaltungsklasse für Listenansicht und Produkt-Anzeiger.
 * 
 */
public abstract class ListingActivity extends AlternateActivity {
	
	/** Mindestbreite der Listenansicht in dp, wenn die Detailansicht daneben angezeigt wird */
	private static final int LISTING_ITEM_WIDTH_DP = 180;

	/** Liste der anzuzeigenden Elemente */
	protected ListingGridView list;
	
	/** View mit den Zacken am oberen Ende des DetailBereichs */
	protected View zacken;
	
	/** Kind-View zur Anzeige von Detaildaten */
	protected DetailView detail;
	
	/** {@link TextView} für Meldung, wenn keine Ergebnisse vorliegen */
	protected TextView noResultTextView;
	
	/** Übergeordneter Container für Liste und Detailansicht */
	protected ViewGroup listAndDetailContainer;
	
	/** Zeigt an, ob aktuelle gesplittet ist */
	protected boolean splitView = false;
	
	/** Aktion, die auf einen Zurück-Druck bei geöffneter Detailansicht ausgeführt werden soll */
	public BackPressListener backPressAction;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs in onPostCreate so the layout set in a subclass's onCreate is already inflated when
		// the views are looked up.
		initListing();
	}
	
	/**
	 * The list starts hidden; setListingProducts later shows either the list or the no-result
	 * text.
	 */
	protected void initListing() {
		list = (ListingGridView) findViewById(R.id.part_content_grid);
		
		zacken = findViewById(R.id.zacken);
		
		noResultTextView = (TextView) findViewById(R.id.listing_no_result);
		listAndDetailContainer = (list != null) ? (ViewGroup) list.getParent() : null;
		
		list.setVisibility(View.GONE);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
				list.setLastSelectedPosition(pos);
				list.setSelection(pos);
				list.invalidateViews();
				navigateToProductDetailsAt(pos);
			}
		});
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Called on both gaining and losing focus, so cart state is refreshed after returning from
		// another screen or dialog.
		updateCartPatch();
	}
	
	@Override
	public void updateCartPatch() {
		super.updateCartPatch();
		if (detail != null) {
			detail.initCartButtons();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (detail != null && detail.getVisibility() == View.VISIBLE) {
			// The listener gets the press first; returning true keeps the detail open, otherwise
			// the detail closes. With no visible detail, Back finishes the activity.
			if (backPressAction != null && backPressAction.onKeyDown());
			else closeDetailView();
		} else {
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// After rotation the widths follow the new display width and the detail is rebuilt with
		// the layout for the new orientation.
		if (detail != null && detail.getVisibility() == View.VISIBLE) {
			splitViews();
			navigateToProductDetailsAt(list.getLastSelectedPosition());
		}
	}
	
	/**
	 * Returns {list width, detail width} in pixels. If 180 dp is 360 px, a 1280 px wide display
	 * leaves 920 px for the detail.
	 */
	private int[] calcSplitViewWidths() {
		int[] widthPixels = new int[2];
		
		int minListWidthPx = Alternate.dp2Px(LISTING_ITEM_WIDTH_DP);
		DisplayMetrics displaySize = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaySize);
		int detailWidthPx = displaySize.widthPixels - minListWidthPx;
		
		widthPixels[0] = minListWidthPx;
		widthPixels[1] = detailWidthPx;
		return widthPixels;
	}
	
	/**
	 * Splits list and detail side by side within the common container.
	 */
	protected void splitViews() {
		int[] widths = calcSplitViewWidths();
		// With only the list in the container no widths change, but splitView still becomes true.
		// Children tagged DETAIL_TAG get the detail width, all others the list width.
		if (listAndDetailContainer.getChildCount() > 1) {
			final int leftSize = widths[0];
			final int rightSize = widths[1];
			for (int i = 0; i < listAndDetailContainer.getChildCount(); i++) {
				final View v = listAndDetailContainer.getChildAt(i);
				if (DetailView.DETAIL_TAG.equals(v.getTag())) {
					final ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.width = rightSize;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					v.setLayoutParams(lp);
				} else {
					final ViewGroup.LayoutParams lp = v.getLayoutParams();
					lp.width = leftSize;
					lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
					v.setLayoutParams(lp);
				}
			}
		}
		
		splitView = true;
	}
	
	/**
	 * Set the products for the list.
	 * 
	 * @param productIds List of product ids
	 * @param noResultText String for noResultView if list is empty
	 */
	protected void setListingProducts(List<Integer> productIds, String noResultText) {
		// ProductList passes null here, which leaves the no-result text empty.
		noResultTextView.setText(noResultText);
		if (productIds == null || productIds.isEmpty()) {
			list.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);
			// Re-applies the split so an open detail keeps its width when the content changes.
			if (splitView) {
				splitViews();
			}
		} else {
			noResultTextView.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			if (splitView) {
				splitViews();
			}
		}
		
		// A new adapter is set even for a null or empty id list.
		GridListingAdapter listingAdapter = new GridListingAdapter(this, productIds);
		list.setAdapter(listingAdapter);
		listingAdapter.notifyDataSetChanged();
		list.requestLayout();
	}
	
	/**
	 * Schließt die Detailansicht und setzt das &Uuml;bersichtslayout wiederher.
	 */
	protected void closeDetailView() {
		if (detail != null) {
			detail.setVisibility(View.GONE);
			// The detail is only hidden, not removed; navigateToProductDetailsAt removes it before
			// adding the next one. Every child, the hidden detail included, goes back to full
			// width.
			listAndDetailContainer.forceLayout();
			for (int i = 0; i < listAndDetailContainer.getChildCount(); i++) {
				final View v = listAndDetailContainer.getChildAt(i);
				final ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				v.setLayoutParams(lp);
			}
			zacken.setVisibility(View.GONE);
			// Drops the highlight of the previously selected item.
			list.clearChoices();
			list.invalidateViews();
			
			splitView = false;
		}
	}
	
	/**
	 * Shows details of the product.
	 * 
	 * @param position List position of item
	 */
	protected void navigateToProductDetailsAt(int position) {
		// position must be within the adapter's range.
		Integer productId = (Integer) list.getAdapter().getItem(position);
		list.setLastSelectedPosition(position);
		list.setSelection(position);
		
		if (detail != null) {
			// remove the previous detail view before adding a new one
			((ViewGroup) detail.getParent()).removeView(detail);
		}
		
		// The layout depends on the current orientation, which is why onConfigurationChanged calls
		// this method again.
		final Configuration screenConf = getResources().getConfiguration();
		if (screenConf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			detail = new DetailView(this, R.layout.part_content_detail);
			listAndDetailContainer.addView(detail);
		} else {
			detail = new DetailView(this, R.layout.part_content_detail_portrait);
			listAndDetailContainer.addView(detail);
		}
		
		detail.init(productId);
		
		// Split, slide-in and the close handler are only set up when the fresh view is not already
		// visible.
		if (detail.getVisibility() != View.VISIBLE) {
			splitViews();
			
			final Animation slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
			// When the slide-in ends, the list scrolls the selected item to the top.
			slideInRight.setAnimationListener(animationSlideInListener);
			slideInRight.setDuration(750);
			detail.startAnimation(slideInRight);
			final Animation slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
			slideOutLeft.setDuration(750);
			
			detail.setVisibility(View.VISIBLE);
			zacken.setVisibility(View.VISIBLE);
			// Tapping the zacken closes the detail view.
			zacken.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					closeDetailView();
				}
			});
			
			listAndDetailContainer.forceLayout();
		}
	}
	
	/** Listener für die Animation der Einblendung der Detailansicht */
	private Animation.AnimationListener animationSlideInListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			list.smoothScrollToPositionFromTop(list.getLastSelectedPosition(), 0);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
		
	};

	public ListingGridView getList() {
		return list;
	}
}

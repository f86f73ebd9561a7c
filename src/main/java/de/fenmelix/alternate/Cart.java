/*
 * Shows the session cart. LoadItemsTask fills in missing product data and small pictures for
 * CartController's entries off the main thread, writes the filtered list back, then sets the list
 * adapter and calls updateCart. updateCart chooses between the empty hint and the list with its
 * total price and checkout button, and refreshes the top bar patch. A new load runs on each
 * resume.
 */
package de.fenmelix.alternate;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.fenmelix.alternate.bean.CartEntry;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.adapter.CartEntryAdapter;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * a cart activity containing all items of the current user's session's cart, as well as their quantity and prices
 */
public class Cart extends AlternateActivity {
	private View spinner;
	private View emptyHint;
	private View container;
	private ListView list;
	private LoadItemsTask loadItemsTask;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		// init looks up views of the layout, so it must follow setContentView.
		init();
		spinner = findViewById(R.id.cart_spinner);
		emptyHint = findViewById(R.id.cart_emptyHint);
		container = findViewById(R.id.cart_container);
		list = (ListView) findViewById(R.id.cart_list);
		loadItemsTask = new LoadItemsTask();
		loadItemsTask.execute((Void) null);
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// reload items after a possible change
		if (loadItemsTask == null || loadItemsTask.getStatus() != AsyncTask.Status.PENDING) {
			loadItemsTask = new LoadItemsTask();
			loadItemsTask.execute((Void) null);
		}
	}
	
	/**
	 * updates the cart activity components
	 */
	public void updateCart() {
		spinner.setVisibility(View.GONE);
		// This is called from onPostExecute, after the entries list has been replaced.
		if (CartController.getEntries().isEmpty()) {
			emptyHint.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
		} else {
			emptyHint.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			
			// display the total price of all items in the cart
			TextView totalPrice = (TextView) findViewById(R.id.cart_totalPrice);
			totalPrice.setText(PriceFormatter.format(CartController.getWaresSum()));
			// The listener is set again on each update; the button opens Checkout.
			findViewById(R.id.cart_btnCheckout).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ctx, Checkout.class);
					startActivity(i);
				}
			});
			
		}
		updateCartPatch();
	}
	
	private class LoadItemsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			spinner.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
			emptyHint.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Entries are collected into a new list so that products the backend no longer knows
			// can be left out.
			List<CartEntry> newEntries = new LinkedList<CartEntry>();
			for (CartEntry entry : CartController.getEntries()) {
				// load product details if needed
				if (entry.getProduct() == null) try {
					ListingProduct product = ListingProductCache.findByProductId(entry.getProductId());
					// A null result drops this entry from the cart.
					if (product == null) continue; // skip products not found in backend
					entry.setProduct(product);
					
				} catch (BackendUnavailableException e) {}
					
				// load productpicture from cache, if available; otherwise load from backend 
				try {
					String picUrl = entry.getProduct().getProdPicUrl();
					if (picUrl != null) {
						// Pictures come from ImageCache in the small product size and are stored
						// on the product for the adapter.
						entry.getProduct().setBitmap(ImageCache.load(picUrl, DiskCache.FileType.PRODPIC_SMALL));
					}
				} catch (Exception e) {}
				
				newEntries.add(entry);
			}
			
			// Replaces the controller's entries; the kept entries are the same objects, now with
			// product and picture set.
			CartController.setEntries(newEntries);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// ctx was set to this activity in init, hence the cast to Cart.
			list.setAdapter(new CartEntryAdapter((Cart) ctx, CartController.getEntries()));
			updateCart();
		}
	}
}

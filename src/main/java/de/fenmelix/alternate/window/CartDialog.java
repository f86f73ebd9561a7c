/*
 * Shows the shopping cart held by CartController in a dialog and leads on to checkout. The
 * constructor inflates the layout and starts LoadItemsTask at once. That task fills in missing
 * products and small images off the UI thread, writes the rebuilt list back to CartController,
 * then binds a CartEntryAdapter and calls updateCart. The adapter also calls updateCart whenever
 * an entry changes, so that method is where the spinner, empty hint and list are switched and the
 * total is refreshed. Checkout goes through the application's login flow before this dialog is
 * replaced by a CheckoutDialog.
 */
package de.fenmelix.alternate.window;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.AlternateActivity;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.CartEntry;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.PriceFormatter;
import de.fenmelix.alternate.control.adapter.CartEntryAdapter;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache2;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.view.DialogTitleView;

import java.util.LinkedList;
import java.util.List;

/**
 * Dialog to edit the shopping cart. <br>
 * 
 */
public class CartDialog extends AlternateDialog {

	@Override
	public int getDialogId() {
		return Dialogs.CART;
	}

	private AlternateActivity context;
	private View spinner;
	private View emptyHint;
	private View container;
	private ListView list;
	private DialogTitleView dialogTitle;
	private LoadItemsTask loadItemsTask;

	/**
	 * The layout and view lookups must come before execute(), because onPreExecute runs inside
	 * execute() and already touches spinner, container and emptyHint.
	 */
	public CartDialog(AlternateActivity context) {
		super(context);
		setContentView(R.layout.dlg_cart);
		this.context = context;

		spinner = findViewById(R.id.cart_spinner);
		emptyHint = findViewById(R.id.cart_emptyHint);
		container = findViewById(R.id.cart_container);
		list = ((ListView) findViewById(R.id.cart_list));
		dialogTitle = (DialogTitleView) findViewById(R.id.cart_title);

		loadItemsTask = new LoadItemsTask();
		loadItemsTask.execute();

		dialogTitle.setOnLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		findViewById(R.id.cart_btnContinue).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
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
			List<CartEntry> newEntries = new LinkedList<CartEntry>();
			// Entries are collected into a new list, not changed in place, and an entry whose
			// product lookup returns null is left out. Example: three entries, one of them
			// unresolved and not found, yield a cart of two.
			for (CartEntry entry : CartController.getEntries()) {
				if (entry.getProduct() == null) {
					// product was not located in cache, search on backend
					try {
						ListingProduct product = ListingProductCache
								.findByProductId(entry.getProductId());
						if (product == null) {
							continue;
						}
						entry.setProduct(product);
					} catch (BackendUnavailableException e) {
						// keep the entry without product
					}
				}
				// load small image
				try {
					// When the backend was unavailable the entry still has no product, so this
					// line throws; the catch below swallows that and the entry is kept without an
					// image.
					String picUrl = entry.getProduct().getProdPicUrl();
					if (picUrl != null) {
						entry.getProduct().setBitmap(
								ImageCache2.load(picUrl,
										DiskCache.FileType.PRODPIC_SMALL, 0, 0));
					}
				} catch (Exception e) {
				}
				newEntries.add(entry);
			}
			// The rebuilt list replaces the controller's entries, and onPostExecute reads it back
			// from there for the adapter.
			CartController.setEntries(newEntries);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			CartEntryAdapter cartAdapter = new CartEntryAdapter(context, CartController
					.getEntries());
			cartAdapter
					.setOnUpdateCartListener(new CartEntryAdapter.UpdateCartListener() {
						@Override
						public void onUpdateCart() {
							updateCart();
						}
					});
			list.setAdapter(cartAdapter);
			updateCart();
		}
	}

	public void updateCart() {
		spinner.setVisibility(View.GONE);
		// The right title action, which is checkout, is enabled only while the cart has at least
		// one entry.
		boolean emptyCart = CartController.getEntries().isEmpty();
		dialogTitle.setRightTitleEnabled(!emptyCart);
		if (emptyCart) {
			emptyHint.setVisibility(View.VISIBLE);
			container.setVisibility(View.GONE);
		} else {
			emptyHint.setVisibility(View.GONE);
			container.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.cart_totalPrice))
					.setText(PriceFormatter.format(CartController.getWaresSum()));

			findViewById(R.id.cart_btnCheckout).setOnClickListener(
					checkoutClick);
			dialogTitle.setOnRightTitleClickListener(checkoutClick);
		}
		// Runs in both branches, so the owning activity hears of every cart update, including an
		// emptied cart.
		context.updateCartPatch();
	}

	private View.OnClickListener checkoutClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Alternate app = (Alternate) context.getApplicationContext();
			// onLoggedIn is handed over as the action to run once the user is logged in.
			app.doAfterLogin(getContext(), onLoggedIn);
		}
	};

	private LoginDialog.OnLoggedInListener onLoggedIn = new LoginDialog.OnLoggedInListener() {
		@Override
		public void onLoggedIn(Context con) {
			// The cart closes first, and the checkout dialog is built on the context passed to the
			// callback rather than on this dialog's owner.
			dismiss();
			CheckoutDialog checkThisOut = new CheckoutDialog(con);
			checkThisOut.setCanceledOnTouchOutside(false);
			checkThisOut.show();
		}
	};

}

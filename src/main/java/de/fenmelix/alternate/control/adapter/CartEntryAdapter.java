/*
 * Binds cart entries to list rows. A row shows a spinner while its entry has no product, and
 * otherwise shows product details, prices and amount buttons. The plus and minus buttons change
 * the amount through CartController, redraw the list and then tell the host: the registered
 * UpdateCartListener if there is one, or else the activity cast to Cart. Tapping a row's data area
 * asks the activity to open that product's details. The entries list is kept as passed to the
 * constructor, and getCount and getItem read it directly on each call.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.fenmelix.alternate.AlternateActivity;
import de.fenmelix.alternate.Cart;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.CartEntry;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.PriceFormatter;

import java.util.List;

public class CartEntryAdapter extends BaseAdapter {

	private List<CartEntry> entries;
	/**
	 * Must be an AlternateActivity so rows can navigate. When no listener is set it must also be a
	 * Cart, because updateCart casts it.
	 */
	private AlternateActivity context;
	private UpdateCartListener onUpdateCartListener;

	/**
	 * Is told when an amount changes; without one the host must be a Cart.
	 */
	public interface UpdateCartListener {
		void onUpdateCart();
	}

	public CartEntryAdapter(AlternateActivity context, List<CartEntry> entries) {
		this.entries = entries;
		this.context = context;
	}

	public void setOnUpdateCartListener(UpdateCartListener onUpdateCartListener) {
		this.onUpdateCartListener = onUpdateCartListener;
	}

	/**
	 * The listener takes priority. Without one, the cast throws ClassCastException if the host
	 * activity is not a Cart.
	 */
	private void updateCart() {
		if (onUpdateCartListener != null) onUpdateCartListener.onUpdateCart();
		else ((Cart) context).updateCart();
	}
	
	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public CartEntry getItem(int index) {
		return entries.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row id is the entry's hashCode, so two entries with equal hashes get the same id.
		return entries.get(index).hashCode();
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final CartEntry currentEntry = getItem(index);

		// A reused row may have been shown in the other state, so each branch below sets the
		// visibility of the spinner, data and summary views itself.
		if (view == null) {
			view = inflater.inflate(R.layout.item_cart, parent, false);
		}
		
		if(currentEntry.getProduct() == null) {
			view.findViewById(R.id.cart_item_spinner).setVisibility(View.VISIBLE);
			view.findViewById(R.id.cart_item_data).setVisibility(View.GONE);
			view.findViewById(R.id.cart_item_summary).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.cart_item_spinner).setVisibility(View.GONE);
			view.findViewById(R.id.cart_item_data).setVisibility(View.VISIBLE);
			view.findViewById(R.id.cart_item_summary).setVisibility(View.VISIBLE);
			
			ListingProduct prod = currentEntry.getProduct();
	
			((TextView)view.findViewById(R.id.cart_item_name)).setText(prod.getName());
			((TextView)view.findViewById(R.id.cart_item_manufacturer)).setText(prod.getManufacturer());
			TextView stockStatusText = (TextView)view.findViewById(R.id.cart_item_availability);
			stockStatusText.setText(prod.getStockStatus());

			// The stock line is hidden for isDoriArticle products. Otherwise its colour is parsed
			// with Color.parseColor, which throws IllegalArgumentException for a colour string it
			// cannot read.
			if(prod == null || prod.isDoriArticle()) {
				stockStatusText.setText("");
				stockStatusText.setVisibility(View.GONE);
			} else {
				stockStatusText.setTextColor(Color.parseColor(prod.getStockStatusColor()));
				stockStatusText.setVisibility(View.VISIBLE);
			}
			
			TextView deliveryUntilText = (TextView)view.findViewById(R.id.cart_item_deliveryUntil);
			String deliveryUntil = prod.getDeliveryUntil();
			deliveryUntilText.setText(deliveryUntil);
			// The delivery line is shown only for a non-null, non-empty text.
			if(deliveryUntil != null && deliveryUntil.length() > 0) {
				deliveryUntilText.setVisibility(View.VISIBLE);
			} else {
				deliveryUntilText.setVisibility(View.GONE);
			}
			
			((TextView)view.findViewById(R.id.cart_item_subtitle)).setText(prod.getNameAddOn());
	
			ImageView image = (ImageView)view.findViewById(R.id.cart_item_image);
			// Falls back to the small placeholder when the product has no bitmap yet.
			if(prod.getBitmap() != null)
				image.setImageBitmap(prod.getBitmap());
			else
				image.setImageResource(R.drawable.no_pic_small);
			
			View outletBadge = view.findViewById(R.id.cart_item_outlet_badge);
			if (prod.isOutlet()) {
				outletBadge.setVisibility(View.VISIBLE);
			} else {
				outletBadge.setVisibility(View.GONE);
			}

			((TextView)view.findViewById(R.id.cart_item_singlePrice)).setText(PriceFormatter.format(prod.getPrice()));
	
			((TextView)view.findViewById(R.id.cart_item_totalPrice)).setText(PriceFormatter.format(currentEntry.getAmount() * prod.getPrice()));
			((TextView)view.findViewById(R.id.cart_item_count)).setText(String.valueOf(currentEntry.getAmount()));
	
			// Captured as final so the anonymous listeners below can use it. Each bind installs
			// new listeners, so a reused row acts on its current entry.
			final int productId = currentEntry.getProductId();
			
			View btnPlus = view.findViewById(R.id.cart_item_btnPlus);
			// The cap is CartController.MAX_ARTICLE_AMOUNT unless the product isDoriArticle, in
			// which case the entry's own getMaxAmount applies. Example: with amount 3 and a cap of
			// 3, 3 >= 3 disables the plus button.
			int maxArticleAmount = CartController.MAX_ARTICLE_AMOUNT;
			if(currentEntry.getProduct().isDoriArticle())
				maxArticleAmount = currentEntry.getMaxAmount();
			// A disabled view delivers no clicks, so an older listener left on a reused button
			// does not fire.
			if(currentEntry.getAmount() >= maxArticleAmount){
				btnPlus.setEnabled(false);
			} else {
				btnPlus.setEnabled(true);
				btnPlus.setOnClickListener(new OnClickListener() { 
					@Override
					public void onClick(View v) {
						// First the amount changes, then the rows redraw with the new amount and
						// total, and then the host is told.
						CartController.inc(productId);
						CartEntryAdapter.this.notifyDataSetChanged();
						updateCart();
					}
				});
			}
			
			// No lower bound is checked here. What dec does at the smallest amount is up to
			// CartController.
			view.findViewById(R.id.cart_item_btnMinus).setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					CartController.dec(productId);
					CartEntryAdapter.this.notifyDataSetChanged();
					updateCart();
				}
			});
			view.findViewById(R.id.cart_item_data).setOnClickListener(new OnClickListener() { 
				@Override
				public void onClick(View v) {
					context.navigateToProductDetails(productId);
				}
			});
		}
		
		return view;
	}
	
}

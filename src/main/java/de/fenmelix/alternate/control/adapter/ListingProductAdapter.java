/*
 * Lists products by id. Each row is a ProductListItemView that is reused across positions and told
 * which id to load on every bind.
 */
package de.fenmelix.alternate.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.fenmelix.alternate.view.ProductListItemView;

import java.util.List;

public class ListingProductAdapter extends BaseAdapter {

	private List<Integer> productIds;
	private Context context;

	public ListingProductAdapter(Context context, List<Integer> pids, final ListView listView) {
		this.context = context;
		productIds = pids;
	}
	
	@Override
	public int getCount() {
		return productIds.size();
	}

	@Override
	public Integer getItem(int index) {
		return productIds.get(index);
	}

	@Override
	public long getItemId(int index) {
		// Integer.hashCode is the value itself, so the row id equals the product id.
		return productIds.get(index).hashCode();
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		final Integer currentProductId = productIds.get(index);

		// Because loadProduct runs on every bind, a recycled view is switched to the new
		// position's product.
		if (view == null) {
			view = new ProductListItemView(context);
		}
		((ProductListItemView)view).loadProduct(currentProductId);

		return view;
	}
	
}

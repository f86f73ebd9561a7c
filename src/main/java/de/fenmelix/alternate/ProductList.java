package de.fenmelix.alternate;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ProductList extends ListingActivity {
	
	/** Extra-Key für die IDs der anzuzeigenden Produkte */
	public static final String PARAM_PRODUCT_IDS = "ids";
	
	/** Extra-Key für die ID des anzuzeigenden Produkts */
	public static final String PARAM_SELECTED_PRODUCT_ID = "selectedId";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productlist);
		init();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Without extras productIds stays null and nothing is listed; extras without ids finish
		// the activity.
		final Bundle extras = getIntent().getExtras();
		List<Integer> productIds = null;
		if (extras != null) {
			int[] pIds = (int[]) extras.get(PARAM_PRODUCT_IDS);
			if (pIds == null || pIds.length == 0) {
				finish();
				return;
			} else {
				productIds = asList(pIds);
			}
		}
		
		// Given ids are listed; a selected id, which must be in the id list, opens its detail.
		if (productIds != null) {
			setListingProducts(productIds, null);
		}
		Integer selectedProductId = extras != null ? (Integer) extras.get(PARAM_SELECTED_PRODUCT_ID) : null;
		if (selectedProductId != null) {
			super.navigateToProductDetailsAt(productIds.indexOf(selectedProductId));
		}
	}
	
	/**
	 * null gives an empty list; otherwise the values are boxed in their original order.
	 */
	private List<Integer> asList(final int[] values) {
		List<Integer> res;
		if (values == null) {
			res = new LinkedList<Integer>();
		} else {
			res = new ArrayList<Integer>(values.length);
			for (int i = 0; i < values.length; i++) {
				res.add(values[i]);
			}
		}
		return res;
	}
	
}

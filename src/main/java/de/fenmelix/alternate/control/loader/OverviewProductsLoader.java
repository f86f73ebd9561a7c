/*
 * Loads the product id list for a tree item from the overview REST path and keeps it per tree item
 * id in a static SparseArray shared by all loader instances.
 */
package de.fenmelix.alternate.control.loader;

import android.util.SparseArray;

import de.fenmelix.alternate.control.SortOption;

import java.util.List;

import org.json.JSONObject;

public class OverviewProductsLoader extends JSONLoader {

	private static final int SORTORDER = 0;

	private static SparseArray<List<Integer>> productIdsForBranch = new SparseArray<List<Integer>>();

	public List<Integer> load(int treeItemId, SortOption sorting) throws BackendUnavailableException {

		List<Integer> productIds = productIdsForBranch.get(treeItemId);
		// An empty cached list counts as missing, so a branch with no products is fetched again on
		// every call.
		if (productIds == null || productIds.isEmpty()) {
			JSONObject kidsObject = loadFromInsecureURL("/rest/overview/" + SORTORDER + "/" + treeItemId);
			productIds = parseProductIdList(kidsObject);
			productIdsForBranch.put(treeItemId, productIds);
		}
		return productIds;
	}

}

package de.fenmelix.alternate.control.loader;

import java.util.List;

import org.json.JSONObject;

public class WishlistLoader extends JSONLoader {

	/**
	 * Loads a List of all Products from the Wishlist
	 * 
	 * @return all KIds saved by the user
	 * @throws BackendUnavailableException
	 */
	public List<Integer> load() throws BackendUnavailableException {
		// Wishlist calls use the authenticated URL, unlike the catalog loaders.
		JSONObject kidsObject = loadJSONFromAuthURL("/rest/wishlist");
		return parseProductIdList(kidsObject);
	}

	/**
	 * Adds a Product to the Wishlist
	 * 
	 * @param productId
	 *            is the Product KId which should be added
	 * @throws BackendUnavailableException
	 */
	public void add(int productId) throws BackendUnavailableException {
		// The reply is ignored; failure is signalled only by the exception.
		loadJSONFromAuthURL("/rest/wishlist/add/" + productId);
	}

	/**
	 * Removes the product with the productId
	 * 
	 * @param productId
	 *            is the Product KId which should be removed
	 * @throws BackendUnavailableException
	 */
	public void remove(int productId) throws BackendUnavailableException {
		loadJSONFromAuthURL("/rest/wishlist/remove/" + productId);
	}
}

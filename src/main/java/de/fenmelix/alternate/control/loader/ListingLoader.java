/*
 * Fetches listing data from the backend and turns it into product id lists, a single
 * ListingProduct or a list of category filters. Both loadListing variants build a path from the
 * sort option's ordinal and the category id or ids, so reordering SortOption changes the requests
 * sent. loadFilterForNavId walks the "columns" reply through parseFilterColumn and then
 * parseFilterValue. At each level the reply may hold either an array or a single object, and both
 * shapes are handled.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.bean.FilterValue;
import de.fenmelix.alternate.bean.ListingProduct;
import de.fenmelix.alternate.control.SortOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingLoader extends JSONLoader {

	/**
	 * @param treeId
	 *            the id of the category you want to load
	 * @param sorting
	 *            how should the items be sorted
	 * @return all produktKids of the category
	 * @throws BackendUnavailableException
	 */
	public List<Integer> loadListing(int treeId, SortOption sorting) throws BackendUnavailableException {
		JSONObject kidsObject = loadFromInsecureURL("/rest/listing_v2/" + sorting.ordinal() + "/" + treeId);
		return parseProductIdList(kidsObject);
	}

	/**
	 * The ids are joined first, and the prefix is then inserted at index 0 in reverse order, so
	 * the last insert ends up first. For example, ids {12, 34} with ordinal 2 give
	 * "/rest/listing/2/12,34". An empty array leaves the id segment empty.
	 */
	public List<Integer> loadListing(long[] navIds, SortOption sorting) throws BackendUnavailableException {
		StringBuilder sb = new StringBuilder();
		for (long i : navIds) {
			if (sb.length() > 0)
				sb.append(',');
			sb.append(i);
		}
		sb.insert(0, '/');
		sb.insert(0, sorting.ordinal());
		sb.insert(0, "/rest/listing/");
		JSONObject kidsObject = loadFromInsecureURL(sb.toString());
		return parseProductIdList(kidsObject);
	}

	public ListingProduct loadProduct(int productId) throws BackendUnavailableException {

		try {
			JSONObject productData = loadFromInsecureURL("/rest/listingProduct/" + productId);
			if (productData != null) {
				ListingProduct product = new ListingProduct();
				// The id is read before the "name" check. A reply without "name" therefore returns
				// a product that carries only its id.
				product.setProductId(productData.getInt("kid"));
				if (productData.has("name")) {
					if (productData.has("manufacturer"))
						product.setManufacturer(productData.getString("manufacturer"));
					product.setName(productData.getString("name"));
					if (productData.has("nameAddOn"))
						product.setNameAddOn(productData.getString("nameAddOn"));
					// Unlike the optional fields guarded by has(), these five fields are required.
					// If any one is missing, getString/getInt/getDouble throws, and the method
					// returns null.
					product.setStockStatus(productData.getString("stockStatusV2"));
					product.setStockStatusColor(productData.getString("stockStatusColor"));
					product.setAvgRating(productData.getInt("avgRating"));
					product.setAmountOfRatings(productData.getInt("amountOfRatings"));
					product.setPrice(productData.getDouble("price"));
					if (productData.has("strikePrice"))
						product.setStrikePrice(productData.getDouble("strikePrice"));
					if (productData.has("deliveryUntil")) {
						product.setDeliveryUntil(productData.getString("deliveryUntil"));
					}
					String picUrl = null;
					if (productData.has("picURL")) {
						picUrl = productData.getString("picURL");
					}
					// No picture URL is set when the key is absent, when it holds the text "null",
					// or when it points at a "noPic" placeholder.
					if (picUrl != null && !picUrl.equals("null") && !picUrl.contains("noPic")) {
						product.setProdPicUrl(picUrl);
					}
					product.setOutlet(productData.has("outlet") && productData.getBoolean("outlet"));
					product.setDoriArticle(productData.has("doriArticle") && productData.getBoolean("doriArticle"));
				}
				return product;
			}
		} catch (JSONException e) {
			Log.w(Alternate.LOG_TAG, e);

		}
		// Null is returned for a null reply or a JSON error. BackendUnavailableException is not
		// caught and reaches the caller.
		return null;
	}

	/**
	 * JSONLoader keeps no running request, so there is none to abort here; a cancelled caller
	 * drops the product it gets.
	 */
	public static void cancelLoad(int productId) {
	}

	/**
	 * Returns null for a null or empty reply, for a reply without "columns", or on any exception
	 * while parsing. The catch covers all exceptions, not only JSON ones, so a cast failure also
	 * gives null.
	 */
	public List<Filter> loadFilterForNavId(int treeId) throws BackendUnavailableException {
		JSONObject filterReply = loadFromInsecureURL("/rest/filter_v2/" + treeId);
		if (filterReply != null) {
			try {
				if (filterReply.length() > 0 && filterReply.has("columns")) {
					Object o = filterReply.get("columns");
					List<Filter> filters = Collections.emptyList();

					if (o instanceof JSONArray) {
						JSONArray filterColumnsReply = (JSONArray) o;
						filters = new ArrayList<Filter>(filterColumnsReply.length());
						for (int i = 0; i < filterColumnsReply.length(); i++) {
							Filter f = parseFilterColumn(filterColumnsReply.getJSONObject(i));
							// Null columns, meaning the price column or a column without a name,
							// are left out, so the list can be shorter than the reply.
							if (f != null)
								filters.add(f);
						}
						return filters;
					} else {
						filters = new ArrayList<Filter>(1);
						Filter f = parseFilterColumn((JSONObject) o);
						if (f != null)
							filters.add(f);
						return filters;
					}
				}
			} catch (Exception e) {
				Log.e(Alternate.LOG_TAG, "", e);
			}
		}
		return null;
	}

	/**
	 * Parse one filter Column; the price column and columns without a name
	 * give null.
	 */
	private Filter parseFilterColumn(JSONObject columnReply) throws JSONException {
		Filter filter = null;
		if (columnReply.has("name")) {
			filter = new Filter();
			String name = columnReply.getString("name");
			// The price column is matched without regard to case, so "Preis" and "PREIS" are
			// dropped as well.
			if (name != null && "preis".equalsIgnoreCase(name)) {

				filter = null;
			} else {
				filter.setLabel(columnReply.getString("name"));
				if (columnReply.has("values")) {
					Object o = columnReply.get("values");
					if (o instanceof JSONArray) {
						JSONArray valuesReply = (JSONArray) o;
						filter.setValues(new ArrayList<FilterValue>(valuesReply.length()));
						for (int i = 0; i < valuesReply.length(); i++) {
							filter.getValues().add(parseFilterValue((JSONObject) valuesReply.get(i)));
						}
					} else {
						// A JSON null under "values" leaves the filter's values unset instead of
						// holding an empty list.
						if (o != JSONObject.NULL) {
							filter.setValues(new ArrayList<FilterValue>(1));
							filter.getValues().add(parseFilterValue((JSONObject) o));
						}
					}
				}
			}
		}
		return filter;
	}

	/**
	 * "value" is required. "kids" is either an array of ints or a single string value such as
	 * "123", which is parsed to 123.
	 */
	private FilterValue parseFilterValue(JSONObject columnValueReply) throws JSONException {
		FilterValue fcValue = new FilterValue();
		fcValue.setValue(columnValueReply.getString("value"));
		if (columnValueReply.has("kids")) {
			Object o = columnValueReply.get("kids");
			if (o instanceof JSONArray) {
				JSONArray krakenIds = (JSONArray) o;
				fcValue.setProductsIds(new ArrayList<Integer>(krakenIds.length()));
				for (int i = 0; i < krakenIds.length(); i++) {
					Integer kId = krakenIds.getInt(i);
					fcValue.getProductsIds().add(kId);
				}
			} else {
				fcValue.setProductsIds(new ArrayList<Integer>(1));
				fcValue.getProductsIds().add(Integer.parseInt((String) o));
			}
		}
		return fcValue;
	}

}

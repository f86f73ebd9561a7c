/*
 * Percent-encodes the search text into the search path and parses the reply into a list of product
 * ids.
 */
package de.fenmelix.alternate.control.loader;

import android.net.Uri;

import java.util.List;

import org.json.JSONObject;

public class SearchResultLoader extends JSONLoader {

	public List<Integer> searchProductIds(String search) throws BackendUnavailableException {
		JSONObject kidsObject = loadFromInsecureURL("/rest/search/" + Uri.encode(search, "UTF-8"));
		return parseProductIdList(kidsObject);
	}

}

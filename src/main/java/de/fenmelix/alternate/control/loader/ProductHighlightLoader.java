/*
 * Loads the product highlights and maps each entry's id, product id, navigation id and picture.
 * The reply may hold a single object or an array under "highlight", and both shapes are passed
 * through parseOne.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.ProductHighlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductHighlightLoader extends JSONLoader {

	public List<ProductHighlight> load() throws BackendUnavailableException {
		try {
			JSONObject jsonHighlights = loadFromInsecureURL("/rest/highlights/");
			if (jsonHighlights != null && jsonHighlights.has("highlight")) {
				Object o = jsonHighlights.get("highlight");
				if (o instanceof JSONObject) {
					return Collections.singletonList(parseOne((JSONObject) o));
				}
				if (o instanceof JSONArray) {
					JSONArray arr = (JSONArray) o;
					List<ProductHighlight> list = new ArrayList<ProductHighlight>(arr.length());
					for (int i = 0; i < arr.length(); i++) {
						list.add(parseOne(arr.getJSONObject(i)));
					}
					return list;
				}
			}
		} catch (JSONException e) {
			Log.w(Alternate.LOG_TAG, e);
		}
		// An empty list is returned when the reply is null, lacks "highlight", holds another type,
		// or fails to parse. A missing field in any one entry discards every entry.
		return Collections.emptyList();
	}

	/**
	 * All four fields are required, and any missing one throws JSONException.
	 */
	private ProductHighlight parseOne(JSONObject jsonHighlight) throws JSONException {
		ProductHighlight highlight = new ProductHighlight();
		highlight.setId(jsonHighlight.getInt("id"));
		highlight.setProductId(jsonHighlight.getInt("kid"));
		highlight.setNavId(jsonHighlight.getLong("navId"));
		highlight.setPic(jsonHighlight.getString("pic"));
		return highlight;
	}

}

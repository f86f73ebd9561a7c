/*
 * Loads the user ratings for a product. The reply may hold a single object or an array under
 * "rating", and each entry is mapped by parseRating.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.Rating;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RatingsLoader extends JSONLoader {

	public List<Rating> load(int id) throws BackendUnavailableException {
		// The list is filled as entries are parsed. If reading the array fails partway, the
		// ratings gathered up to that point are still returned.
		List<Rating> ratings = new LinkedList<Rating>();
		try {
			JSONObject jsonRoot = loadFromInsecureURL("/rest/ratings/" + id);
			if (jsonRoot != null && jsonRoot.has("rating")) {
				Object o = jsonRoot.get("rating");
				if (o instanceof JSONObject) {
					Rating r = parseRating((JSONObject) o);
					if (r != null)
						ratings.add(r);
				}
				if (o instanceof JSONArray) {
					JSONArray arr = (JSONArray) o;
					for (int i = 0; i < arr.length(); i++) {
						Rating r = parseRating(arr.getJSONObject(i));
						if (r != null)
							ratings.add(r);
					}
				}
			}
		} catch (JSONException e) {
			Log.w(Alternate.LOG_TAG, e);
		}
		return ratings;
	}

	/**
	 * Returns null when name, text or stars is missing, so load skips just that entry. A date that
	 * fails to parse keeps the rating without a date.
	 */
	private Rating parseRating(JSONObject jsonRating) {
		Rating rating = null;
		try {
			rating = new Rating();
			rating.setUsername(jsonRating.getString("name"));
			rating.setText(jsonRating.getString("text"));
			rating.setStars(jsonRating.getInt("stars"));
			try {
				rating.setDate(JSON_DATE_FORMAT.parse(jsonRating.getString("date")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			Log.w(Alternate.LOG_TAG, e);
			rating = null;
		}
		return rating;
	}

}

/*
 * Builds the category tree from the navigation reply by parsing each node and its children
 * recursively. findById later searches the tree held in Cache.TREE_ROOT, not a tree returned by
 * load. Any node that fails to parse discards the whole tree.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.cache.Cache;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TreeController extends JSONLoader {

	public TreeController() {

	}

	public TreeElement load() throws BackendUnavailableException {
		return fromJSON(loadFromInsecureURL("/rest/navigation/"));
	}

	private TreeElement fromJSON(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				return loadItem(jsonObject);
			} catch (JSONException e) {
				Log.w(Alternate.LOG_TAG, e);
			}
		}
		// Returns an empty TreeElement on a null reply or a JSON error, so callers never receive
		// null from load.
		return new TreeElement();
	}

	private TreeElement loadItem(JSONObject jsonObject) throws JSONException {
		TreeElement root = new TreeElement();
		root.setId(jsonObject.getInt("id"));
		root.setName(jsonObject.getString("name"));
		if (jsonObject.has("highlightId")) {
			root.setHighlightId(jsonObject.getInt("highlightId"));
		}
		// The badge is set only when the flag is present and true, and otherwise keeps the
		// element's default.
		if (jsonObject.has("newBadge") && jsonObject.getBoolean("newBadge")) {
			root.setShowNewBadge(true);
		}

		Object o;

		if (jsonObject.has("navId")) {
			o = jsonObject.get("navId");
			if (o instanceof JSONArray) {
				JSONArray navIdArray = jsonObject.getJSONArray("navId");
				long[] navIds = new long[navIdArray.length()];
				for (int i = 0; i < navIds.length; i++) {
					navIds[i] = navIdArray.getLong(i);
				}
				root.setNavIds(navIds);
			} else {
				// A single navId can be a JSON number or string, such as 17 or "17", and either
				// becomes {17}.
				root.setNavIds(new long[] { Long.parseLong(o.toString()) });
			}
		}

		if (jsonObject.has("children")) {
			o = jsonObject.get("children");
			if (o instanceof JSONArray) {
				List<TreeElement> children = new LinkedList<TreeElement>();
				JSONArray childArray = (JSONArray) o;
				for (int i = 0; i < childArray.length(); i++)
					children.add(loadItem(childArray.getJSONObject(i)));
				root.setChildren(children);
			} else {
				// A lone child object is stored as an immutable singleton list, while arrays give
				// a LinkedList.
				root.setChildren(Collections.singletonList(loadItem((JSONObject) o)));
			}
		}
		return root;
	}

	/**
	 * @param id
	 *            the categorie's id
	 * @return the Treeelement which have the id
	 */
	public static TreeElement findById(int id) {
		return findByIdRecursive(Cache.TREE_ROOT, id);
	}

	/**
	 * Searches depth first in pre-order and returns the first element whose id matches, or null if
	 * none does. For example, with root 0 and children 5 and 9, a search for 9 checks 0, then the
	 * subtree under 5, then matches 9.
	 */
	private static TreeElement findByIdRecursive(TreeElement elem, int id) {
		if (elem.getId() != id) {
			TreeElement found = null;
			for (TreeElement child : elem.getChildren()) {
				found = findByIdRecursive(child, id);
				if (found != null)
					break;
			}
			elem = found;
		}
		return elem;
	}

}

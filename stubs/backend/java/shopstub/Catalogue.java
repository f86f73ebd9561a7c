// Part of the stand-in shop backend for tests and local runs: the loaded catalogue, its lookups and
// the JSON forms the app's loaders read.
package shopstub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Products, categories, highlights, static pages and regulation texts. Lists of products keep the
 * catalogue order, which is the relevance order.
 */
final class Catalogue {

	final JSONObject data;

	private final Map<Integer, JSONObject> products = new LinkedHashMap<Integer, JSONObject>();

	private final Map<Integer, JSONObject> categories = new LinkedHashMap<Integer, JSONObject>();

	private Catalogue(JSONObject data) throws JSONException {
		this.data = data;
		JSONArray ps = data.getJSONArray("products");
		for (int i = 0; i < ps.length(); i++)
			products.put(ps.getJSONObject(i).getInt("id"), ps.getJSONObject(i));
		JSONArray cs = data.getJSONArray("categories");
		for (int i = 0; i < cs.length(); i++)
			categories.put(cs.getJSONObject(i).getInt("id"), cs.getJSONObject(i));
	}

	static Catalogue load() throws IOException {
		try (InputStream in = Catalogue.class.getResourceAsStream("/shopstub/catalogue.json")) {
			if (in == null)
				throw new IOException("/shopstub/catalogue.json is not on the classpath");
			return new Catalogue(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The catalogue entry of a product (id, cat, man, name, addOn, price in euros, vat in percent,
	 * stock, ...), or null.
	 */
	JSONObject product(int id) {
		return products.get(id);
	}

	JSONObject category(int id) {
		return categories.get(id);
	}

	/**
	 * Products of the category and of every category below it.
	 */
	List<JSONObject> productsUnder(int categoryId) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : products.values()) {
			// Walks up from the product's category; the root has no parent.
			for (int c = p.optInt("cat"); c > 0; c = categories.get(c).optInt("parent")) {
				if (c == categoryId) {
					found.add(p);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Products under every category whose navId (a number or an array) is one of navIds.
	 */
	List<JSONObject> productsForNavIds(Set<Long> navIds) {
		List<Integer> ids = new ArrayList<Integer>();
		for (JSONObject c : categories.values()) {
			JSONArray own = c.optJSONArray("navId");
			boolean match = c.has("navId") && own == null && navIds.contains(c.optLong("navId"));
			for (int i = 0; own != null && i < own.length(); i++)
				match |= navIds.contains(own.optLong(i));
			if (match)
				for (JSONObject p : productsUnder(c.optInt("id")))
					if (!ids.contains(p.optInt("id")))
						ids.add(p.optInt("id"));
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : products.values())
			if (ids.contains(p.optInt("id")))
				found.add(p);
		return found;
	}

	/**
	 * Orders (or narrows) products by the ordinal of the app's SortOption: 0 price up, 1 price
	 * down, 2 manufacturer up, 3 manufacturer down, 4 only available ones, 5 only those with 4
	 * stars or more; 6 (relevance) and anything else keep the catalogue order.
	 */
	List<JSONObject> sorted(List<JSONObject> ps, int sortOrdinal) {
		List<JSONObject> result = new ArrayList<JSONObject>(ps);
		Comparator<JSONObject> byPrice = Comparator.comparingDouble(p -> p.optDouble("price"));
		Comparator<JSONObject> byManufacturer = Comparator.comparing((JSONObject p) -> p.optString("man").toLowerCase(Locale.GERMAN))
				.thenComparing(p -> p.optString("name"));
		switch (sortOrdinal) {
		case 0:
			result.sort(byPrice);
			break;
		case 1:
			result.sort(byPrice.reversed());
			break;
		case 2:
			result.sort(byManufacturer);
			break;
		case 3:
			result.sort(byManufacturer.reversed());
			break;
		case 4:
			result.removeIf(p -> p.optInt("stock") <= 0);
			break;
		case 5:
			result.removeIf(p -> avgRating(p) < 4);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Products whose name, manufacturer or subtitle contains the text, ignoring case.
	 */
	List<JSONObject> search(String text) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String t = text.trim().toLowerCase(Locale.GERMAN);
		if (t.isEmpty())
			return found;
		for (JSONObject p : products.values()) {
			String s = (p.optString("name") + "\n" + p.optString("man") + "\n" + p.optString("addOn")).toLowerCase(Locale.GERMAN);
			if (s.contains(t))
				found.add(p);
		}
		return found;
	}

	/**
	 * The category tree as TreeController reads it, from the category without parent.
	 */
	JSONObject tree() throws JSONException {
		for (JSONObject c : categories.values())
			if (!c.has("parent"))
				return treeNode(c);
		return null;
	}

	private JSONObject treeNode(JSONObject c) throws JSONException {
		JSONObject node = new JSONObject().put("id", c.getInt("id")).put("name", c.getString("name"));
		if (c.has("highlightId"))
			node.put("highlightId", c.getInt("highlightId"));
		if (c.optBoolean("newBadge"))
			node.put("newBadge", true);
		if (c.has("navId"))
			node.put("navId", c.get("navId"));
		JSONArray children = new JSONArray();
		for (JSONObject child : categories.values())
			if (child.optInt("parent") == c.getInt("id"))
				children.put(treeNode(child));
		if (children.length() > 0)
			node.put("children", one(children));
		return node;
	}

	JSONObject highlights() throws JSONException {
		return new JSONObject().put("highlight", one(data.getJSONArray("highlights")));
	}

	static int avgRating(JSONObject p) {
		JSONArray rs = p.optJSONArray("ratings");
		if (rs == null || rs.length() == 0)
			return 0;
		double sum = 0;
		for (int i = 0; i < rs.length(); i++)
			sum += rs.optJSONObject(i).optInt("stars");
		return (int) Math.round(sum / rs.length());
	}

	static int amountOfRatings(JSONObject p) {
		JSONArray rs = p.optJSONArray("ratings");
		return rs == null ? 0 : rs.length();
	}

	static String stockStatus(JSONObject p) {
		int stock = p.optInt("stock");
		return stock >= 10 ? "Auf Lager" : stock > 0 ? "Nur noch " + stock + " Stück" : "Derzeit nicht lieferbar";
	}

	static String stockStatusColor(JSONObject p) {
		int stock = p.optInt("stock");
		return stock >= 10 ? "#2E7D32" : stock > 0 ? "#EF6C00" : "#C62828";
	}

	/**
	 * A product as ListingLoader.loadProduct reads it.
	 */
	static JSONObject listingJson(JSONObject p) throws JSONException {
		JSONObject j = new JSONObject().put("kid", p.getInt("id")).put("name", p.getString("name"))
				.put("manufacturer", p.getString("man")).put("nameAddOn", p.optString("addOn"))
				.put("stockStatusV2", stockStatus(p)).put("stockStatusColor", stockStatusColor(p))
				.put("avgRating", avgRating(p)).put("amountOfRatings", amountOfRatings(p))
				.put("price", p.getDouble("price"))
				.put("picURL", p.optInt("pics") > 0 ? "/pix/prod/" + p.getInt("id") + "_1_t.jpg" : "/pix/noPic_small.png")
				.put("outlet", p.optBoolean("outlet")).put("doriArticle", p.has("restricted"));
		if (p.has("strike"))
			j.put("strikePrice", p.getDouble("strike"));
		if (p.optInt("stock") > 0)
			j.put("deliveryUntil", "Lieferung in 1-2 Werktagen");
		return j;
	}

	/**
	 * A product as DetailProductLoader reads it; base is the stub's URL for the absolute URLs.
	 */
	static JSONObject detailJson(JSONObject p, String base) throws JSONException {
		int id = p.getInt("id");
		JSONObject j = new JSONObject().put("kid", id).put("name", p.getString("name"))
				.put("manufacturer", p.getString("man")).put("addOn", p.optString("addOn"))
				.put("stockStatus", stockStatus(p)).put("stockStatusColor", stockStatusColor(p))
				.put("price", p.getDouble("price"))
				// In cents, which the loader divides by 100; 0 means none.
				.put("strikeThroughPrice", Math.round(p.optDouble("strike", 0) * 100))
				.put("basePrice", p.optDouble("basePrice", 0))
				.put("avgRating", avgRating(p)).put("amountOfRatings", amountOfRatings(p))
				.put("teaser", p.optString("teaser")).put("outlet", p.optBoolean("outlet"));
		if (p.has("basePrice"))
			j.put("basePriceText", p.getString("basePriceText"));
		if (p.has("special"))
			j.put("specialActionText", p.getString("special"));
		if (p.has("delivery"))
			j.put("specialDelivery", p.getString("delivery"));
		if (p.has("badge"))
			j.put("badgeUrl", p.getString("badge"));
		if (p.has("reg"))
			j.put("regulation", p.getInt("reg"));

		StringBuilder details = new StringBuilder("<table class=\"techDataTable\">");
		JSONObject attrs = p.optJSONObject("attrs");
		details.append(row("Hersteller", p.getString("man")));
		for (Iterator<String> it = attrs != null ? attrs.keys() : new ArrayList<String>().iterator(); it.hasNext();) {
			String name = it.next();
			details.append(row(name, attrs.getString(name)));
		}
		j.put("details", details.append("</table>").toString());
		// The first three attributes as the bullet points of the tablet detail.
		JSONArray bullets = new JSONArray();
		for (Iterator<String> it = attrs != null ? attrs.keys() : new ArrayList<String>().iterator(); it.hasNext() && bullets.length() < 3;) {
			String name = it.next();
			bullets.put(name + ": " + attrs.getString(name));
		}
		j.put("bulletPoints", bullets);

		JSONArray tiles = new JSONArray();
		JSONArray tileIds = p.optJSONArray("tiles");
		for (int i = 0; tileIds != null && i < tileIds.length(); i++)
			tiles.put(new JSONObject().put("tileId", tileIds.getInt(i)));
		// Tiles only count as an array, even a single one.
		j.put("tiles", tiles);

		JSONArray media = new JSONArray();
		for (int i = 1; i <= p.optInt("pics"); i++)
			media.put(new JSONObject().put("thumb", "/pix/prod/" + id + "_" + i + "_t.jpg").put("url", "/pix/prod/" + id + "_" + i + ".jpg"));
		if (media.length() > 0) {
			j.put("media", one(media));
		} else {
			j.put("noPicPicUrl", base + "/pix/noPic_big.png");
			j.put("noPicText", p.optString("noPicText"));
		}

		if (p.has("ee")) {
			j.put("eeRating", p.getString("ee"));
			j.put("eeLabelUrl", base + "/pix/ee/" + id + "_label.png");
			j.put("eeDatasheetUrl", base + "/pix/ee/" + id + "_datasheet.pdf");
		}
		return j;
	}

	private static String row(String name, String value) {
		return "<tr><td class=\"techDataCol1\">" + name + "</td><td class=\"techDataCol2\">" + value + "</td></tr>";
	}

	/**
	 * The filter columns of a category as ListingLoader reads them: price ranges (which the app
	 * drops) and the category's own "filters" attributes, each value with the ids of the products
	 * that have it. A category without "filters" thus has no column the app shows.
	 */
	JSONObject filterJson(JSONObject category, List<JSONObject> ps) throws JSONException {
		JSONArray columns = new JSONArray();
		List<JSONObject> byPrice = sorted(ps, 0);
		addColumn(columns, "Preis", byPrice, false, p -> {
			double price = p.optDouble("price");
			return price < 50 ? "bis 50 €" : price < 200 ? "50 bis 200 €" : price < 500 ? "200 bis 500 €" : "ab 500 €";
		});
		JSONArray filters = category.optJSONArray("filters");
		for (int i = 0; filters != null && i < filters.length(); i++) {
			String name = filters.getString(i);
			addColumn(columns, name, ps, true, p -> p.optJSONObject("attrs") != null ? p.optJSONObject("attrs").optString(name, null) : null);
		}
		JSONObject reply = new JSONObject();
		if (columns.length() > 0)
			reply.put("columns", one(columns));
		return reply;
	}

	private static void addColumn(JSONArray columns, String name, List<JSONObject> ps, boolean sortValues, Function<JSONObject, String> valueOf) throws JSONException {
		Map<String, JSONArray> values = sortValues ? new TreeMap<String, JSONArray>() : new LinkedHashMap<String, JSONArray>();
		for (JSONObject p : ps) {
			String v = valueOf.apply(p);
			if (v != null)
				values.computeIfAbsent(v, k -> new JSONArray()).put(p.optInt("id"));
		}
		if (values.isEmpty())
			return;
		JSONArray vs = new JSONArray();
		for (Map.Entry<String, JSONArray> e : values.entrySet()) {
			JSONArray ids = e.getValue();
			// A single product id goes as a string, as the loader reads it.
			vs.put(new JSONObject().put("value", e.getKey()).put("kids", ids.length() == 1 ? String.valueOf(ids.get(0)) : ids));
		}
		columns.put(new JSONObject().put("name", name).put("values", one(vs)));
	}

	/**
	 * The "kid" list form of JSONLoader.parseProductIdList: an array of {"kid": id}, a single
	 * object for one id, no "kid" at all for none.
	 */
	static JSONObject kids(Collection<Integer> ids) throws JSONException {
		JSONArray kids = new JSONArray();
		for (Integer id : ids)
			kids.put(new JSONObject().put("kid", id));
		JSONObject reply = new JSONObject();
		if (kids.length() > 0)
			reply.put("kid", one(kids));
		return reply;
	}

	static JSONObject kidsOf(List<JSONObject> ps) throws JSONException {
		List<Integer> ids = new ArrayList<Integer>();
		for (JSONObject p : ps)
			ids.add(p.getInt("id"));
		return kids(ids);
	}

	/**
	 * The backend's list form: a single element stands alone, more go as an array.
	 */
	static Object one(JSONArray list) throws JSONException {
		return list.length() == 1 ? list.get(0) : list;
	}
}

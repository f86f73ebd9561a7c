// Part of the stand-in shop backend for tests and local runs: the checkout of the logged-in user,
// its order state in the session, and placing orders.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /rest/checkout/*. get_v2 computes the order from the posted kids and amounts with the
 * catalogue prices and keeps it in the session for commitOrder; the change paths set the order's
 * choices. Prices include VAT; shipping and payment costs carry 19 %.
 */
final class CheckoutHandler implements HttpHandler {

	private static final String[] ADDRESS = { "salutation", "firstname", "lastname", "street", "streetNo", "addOn", "zip", "city" };

	private static final AtomicInteger ORDER_NO = new AtomicInteger(100000);

	private final Catalogue catalogue;

	private final Accounts accounts;

	CheckoutHandler(Catalogue catalogue, Accounts accounts) {
		this.catalogue = catalogue;
		this.accounts = accounts;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> form = Http.form(ex);
			String user = accounts.user(ex, form);
			String action = ex.getRequestURI().getPath().substring("/rest/checkout/".length());
			if (user == null) {
				Http.json(ex, action.equals("commitOrder") ? new JSONObject().put("result", false).put("message", "Bitte melden Sie sich an.") : null);
				return;
			}
			// The order state belongs to the user, even when another user logs in on the same session.
			@SuppressWarnings("unchecked")
			Map<String, Object> order = (Map<String, Object>) accounts.session(ex).computeIfAbsent("checkout " + user, k -> new HashMap<String, Object>());
			switch (action) {
			case "get_v2":
				Http.json(ex, checkout(user, order, form));
				return;
			case "changeShippingType":
				order.put("shippingType", Integer.valueOf(form.get("shippingType")));
				break;
			case "changePaymentType":
				order.put("paymentType", Integer.valueOf(form.get("paymentType")));
				break;
			case "changePickup":
				order.put("pickup", Long.valueOf(form.get("pickup")));
				break;
			case "changeComment":
				order.put("comment", form.getOrDefault("comment", ""));
				break;
			case "changeDeliveryAddress":
				Map<String, String> address = new HashMap<String, String>();
				for (String key : ADDRESS)
					address.put(key, form.getOrDefault(key, ""));
				order.put("deliveryAddress", address);
				break;
			case "removeDeliveryAddress":
				order.remove("deliveryAddress");
				break;
			case "commitOrder":
				Http.json(ex, commit(ex, order));
				return;
			default:
				Http.json(ex, new JSONObject().put("result", false));
				return;
			}
			Http.json(ex, new JSONObject().put("result", true));
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			Http.json(ex, null);
		} finally {
			ex.close();
		}
	}

	private JSONObject checkout(String user, Map<String, Object> order, Map<String, String> form) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray messages = new JSONArray();
		JSONArray products = new JSONArray();
		Map<Integer, Double> grossByVat = new TreeMap<Integer, Double>();
		double wares = 0;
		String[] kids = form.getOrDefault("kids", "").split(",");
		String[] amounts = form.getOrDefault("amounts", "").split(",");
		for (int i = 0; i < kids.length && i < amounts.length; i++) {
			if (kids[i].isEmpty())
				continue;
			JSONObject p = catalogue.product(Integer.parseInt(kids[i]));
			int amount = Integer.parseInt(amounts[i]);
			if (p == null) {
				messages.put("Der Artikel " + kids[i] + " ist nicht mehr erhältlich.");
				continue;
			}
			if (p.has("restricted") && amount > p.getInt("restricted"))
				messages.put(p.getString("name") + " gibt es höchstens " + p.getInt("restricted") + " Mal je Bestellung.");
			products.put(new JSONObject().put("kid", p.getInt("id")).put("amount", amount).put("price", p.getDouble("price")));
			wares += amount * p.getDouble("price");
			grossByVat.merge(p.getInt("vat"), amount * p.getDouble("price"), Double::sum);
		}
		if (products.length() == 0)
			messages.put("Ihr Warenkorb ist leer.");

		JSONObject shipping = choose(catalogue.data.getJSONArray("shippingTypes"), order, "shippingType");
		JSONObject payment = choose(catalogue.data.getJSONArray("paymentTypes"), order, "paymentType");
		double shippingCosts = shipping.optDouble("cost", 0);
		double cod = payment.optDouble("cod", 0);
		double fee = payment.optDouble("handlingFee", 0);
		grossByVat.merge(19, shippingCosts + cod + fee, Double::sum);
		JSONArray vats = new JSONArray();
		for (Map.Entry<Integer, Double> e : grossByVat.entrySet())
			vats.put(new JSONObject().put("vatPercentage", e.getKey()).put("vatAmount", round(e.getValue() * e.getKey() / (100 + e.getKey()))));

		if (shipping.getInt("id") == 3) {
			JSONArray times = pickupTimes();
			long pickup = order.containsKey("pickup") ? (Long) order.get("pickup") : times.getJSONObject(0).getLong("timestamp");
			for (int i = 0; i < times.length(); i++)
				times.getJSONObject(i).put("selected", times.getJSONObject(i).getLong("timestamp") == pickup);
			reply.put("pickupTimes", times);
		}

		JSONObject invoice = new JSONObject();
		Map<String, String> registration = accounts.registration(user);
		for (String key : ADDRESS)
			invoice.put(key, registration.getOrDefault(key, ""));
		reply.put("invoiceAddress", invoice);
		if (order.containsKey("deliveryAddress"))
			reply.put("deliveryAddress", new JSONObject((Map<?, ?>) order.get("deliveryAddress")));
		if (order.containsKey("comment"))
			reply.put("comment", order.get("comment"));

		boolean valid = messages.length() == 0;
		order.put("valid", valid);
		order.put("online", payment.optBoolean("online"));
		double total = wares + shippingCosts + cod + fee;
		return reply.put("valid", valid).put("products", products).put("waresSum", round(wares)).put("shippingCosts", shippingCosts)
				.put("codCosts", cod).put("handlingFee", fee).put("totalSum", round(total)).put("vats", vats)
				.put("shippingTypes", shipping.get("list")).put("paymentTypes", payment.get("list")).put("messages", messages);
	}

	/**
	 * The type chosen in the order (the first one if none), with "list" holding all types as id,
	 * text and selected.
	 */
	private static JSONObject choose(JSONArray types, Map<String, Object> order, String key) throws JSONException {
		JSONObject chosen = types.getJSONObject(0);
		for (int i = 0; i < types.length(); i++)
			if (types.getJSONObject(i).getInt("id") == (Integer) order.getOrDefault(key, 0))
				chosen = types.getJSONObject(i);
		JSONArray list = new JSONArray();
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			list.put(new JSONObject().put("id", t.getInt("id")).put("text", t.getString("text")).put("selected", t == chosen));
		}
		return new JSONObject(chosen.toString()).put("list", list);
	}

	/**
	 * Tomorrow 10:00 and 16:00 and the day after at 10:00.
	 */
	private static JSONArray pickupTimes() throws JSONException {
		SimpleDateFormat text = new SimpleDateFormat("EE dd.MM. HH:mm 'Uhr'", Locale.GERMANY);
		JSONArray times = new JSONArray();
		int[][] slots = { { 1, 10 }, { 1, 16 }, { 2, 10 } };
		for (int[] slot : slots) {
			Calendar c = Calendar.getInstance(Locale.GERMANY);
			c.add(Calendar.DAY_OF_MONTH, slot[0]);
			c.set(Calendar.HOUR_OF_DAY, slot[1]);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			times.put(new JSONObject().put("timestamp", c.getTimeInMillis()).put("pickupTime", text.format(c.getTime())));
		}
		return times;
	}

	/**
	 * Places the order last computed by get_v2. An online payment answers a redirection to the
	 * payment service's page; the order state stays until the next order.
	 */
	private static JSONObject commit(HttpExchange ex, Map<String, Object> order) throws JSONException {
		JSONObject reply = new JSONObject();
		if (!Boolean.TRUE.equals(order.get("valid")))
			return reply.put("result", false).put("message", "Die Bestellung ist nicht vollständig.");
		int no = ORDER_NO.incrementAndGet();
		reply.put("result", true).put("message", "Ihre Bestellnummer lautet " + no + ".");
		if (Boolean.TRUE.equals(order.get("online")))
			reply.put("redirection", Http.base(ex) + "/payment/pay?order=" + no);
		else
			order.clear();
		return reply;
	}

	private static double round(double euros) {
		return Math.round(euros * 100) / 100.0;
	}
}

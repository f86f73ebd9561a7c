// Part of the stand-in shop backend for tests and local runs: users registered in memory, login
// check of the login data every authenticated request carries, and sessions by cookie.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves /rest/authenticate and /rest/registration/register.
 */
final class Accounts implements HttpHandler {

	static final String[] REQUIRED = { "email", "password", "passwordRepeat", "salutation", "firstname", "lastname",
			"street", "streetNo", "zip", "city" };

	/** registration form of each user, by e-mail */
	private final Map<String, Map<String, String>> users = new ConcurrentHashMap<String, Map<String, String>>();

	/** session state by the "session" cookie */
	private final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<String, Map<String, Object>>();

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> form = Http.form(ex);
		try {
			if (ex.getRequestURI().getPath().startsWith("/rest/authenticate")) {
				Http.json(ex, new JSONObject().put("authenticated", user(ex, form) != null));
			} else {
				Http.json(ex, register(form));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The e-mail of the user whose login data the request carries, or null for wrong data. A
	 * known user gets a session cookie if the request has none yet.
	 */
	String user(HttpExchange ex, Map<String, String> form) {
		String name = form.get("loginname");
		Map<String, String> user = name == null ? null : users.get(name);
		if (user == null || !user.get("password").equals(form.get("password")))
			return null;
		if (Http.cookie(ex, "session") == null) {
			String id = UUID.randomUUID().toString();
			sessions.put(id, new HashMap<String, Object>());
			ex.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/");
		}
		return name;
	}

	/**
	 * The state of the request's session, kept as long as the stub runs; a request without a
	 * known cookie gets a fresh state.
	 */
	Map<String, Object> session(HttpExchange ex) {
		String id = Http.cookie(ex, "session");
		if (id == null)
			return new HashMap<String, Object>();
		return sessions.computeIfAbsent(id, k -> new HashMap<String, Object>());
	}

	/**
	 * The registration form of the user with the e-mail.
	 */
	Map<String, String> registration(String email) {
		return users.get(email);
	}

	private JSONObject register(Map<String, String> form) throws JSONException {
		JSONObject reply = new JSONObject();
		String message = null;
		for (String field : REQUIRED) {
			if (form.getOrDefault(field, "").trim().isEmpty() && message == null)
				message = "Bitte alle Pflichtfelder ausfüllen.";
		}
		if (message == null && !form.get("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			message = "Die E-Mail-Adresse ist ungültig.";
		if (message == null && !form.get("password").equals(form.get("passwordRepeat")))
			message = "Die Passwörter stimmen nicht überein.";
		if (message == null && users.putIfAbsent(form.get("email"), form) != null)
			message = "Diese E-Mail-Adresse ist bereits registriert.";
		reply.put("result", message == null);
		reply.put("message", message == null ? "Vielen Dank für Ihre Registrierung." : message);
		return reply;
	}
}

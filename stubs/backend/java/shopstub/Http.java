// Part of the stand-in shop backend for tests and local runs: small helpers to read requests and send replies.
package shopstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Http {

	private Http() {
	}

	/**
	 * The fields of an application/x-www-form-urlencoded POST body. The app re-encodes each value
	 * as ISO-8859-1 chars of its UTF-8 bytes before percent-encoding, so the bytes are decoded as
	 * UTF-8 again. A field sent without "=" (a null value in the app) maps to "".
	 */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	/**
	 * Sends a JSONObject or JSONArray (any object whose toString is JSON) with status 200; null
	 * sends the body "null", which the loaders read as "no reply".
	 */
	static void json(HttpExchange ex, Object json) throws IOException {
		bytes(ex, 200, "application/json; charset=UTF-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
	}

	static void bytes(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * The value of the named cookie of the request, or null.
	 */
	static String cookie(HttpExchange ex, String name) {
		List<String> headers = ex.getRequestHeaders().get("Cookie");
		if (headers != null) {
			for (String header : headers) {
				for (String c : header.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0 && c.substring(0, eq).trim().equals(name))
						return c.substring(eq + 1).trim();
				}
			}
		}
		return null;
	}

	/**
	 * "http://host:port" as the client addressed the stub, for replies that carry absolute URLs.
	 */
	static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}
}

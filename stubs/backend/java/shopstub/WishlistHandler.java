// Part of the stand-in shop backend for tests and local runs: one wishlist per registered user.
package shopstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;

/**
 * Serves /rest/wishlist, /rest/wishlist/add/<id> and /rest/wishlist/remove/<id>; each replies
 * the user's product ids in the "kid" list form. A request with wrong login data gets "null".
 */
final class WishlistHandler implements HttpHandler {

	private final Accounts accounts;

	/** product ids of each user's wishlist in the order they were added, by e-mail */
	private final Map<String, Set<Integer>> lists = new ConcurrentHashMap<String, Set<Integer>>();

	WishlistHandler(Accounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String user = accounts.user(ex, Http.form(ex));
		if (user == null) {
			Http.json(ex, null);
			return;
		}
		// "/rest/wishlist/add/12" gives "", "rest", "wishlist", "add", "12".
		String[] p = ex.getRequestURI().getPath().split("/");
		Set<Integer> list = lists.computeIfAbsent(user, k -> new LinkedHashSet<Integer>());
		synchronized (list) {
			if (p.length == 5 && p[3].equals("add"))
				list.add(Integer.valueOf(p[4]));
			else if (p.length == 5 && p[3].equals("remove"))
				list.remove(Integer.valueOf(p[4]));
			try {
				Http.json(ex, Catalogue.kids(list));
			} catch (JSONException e) {
				throw new IOException(e);
			}
		}
	}
}

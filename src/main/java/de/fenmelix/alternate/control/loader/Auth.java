/*
 * Asks the backend whether the stored login data authenticates by posting it through the
 * session-cookie request path and reading the "authenticated" flag from the reply.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;

import org.json.JSONException;
import org.json.JSONObject;

public class Auth extends JSONLoader {

	public boolean auth() throws BackendUnavailableException {
		boolean loginSuccessful = false;
		try {
			JSONObject loginJSON = loadJSONFromAuthURL("/rest/authenticate");
			// A null reply, a missing flag or a non-boolean value all leave the result false; only
			// a failed request throws.
			if (loginJSON != null && loginJSON.has("authenticated")) {
				loginSuccessful = loginJSON.getBoolean("authenticated");
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		}
		
		return loginSuccessful;
	}
}

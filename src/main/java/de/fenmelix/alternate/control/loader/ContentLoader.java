/*
 * Fetches static page and regulation texts by id with an unauthenticated GET. It returns the
 * reply's "content" string, or null when the reply is null, lacks that key or fails to parse.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentLoader extends JSONLoader {

	public String loadContentPage(int pageId) throws BackendUnavailableException {
		return loadContentFromURL("/rest/static/page/" + pageId);
	}
	
	public String loadRegulationPage(int regulationId) throws BackendUnavailableException {
		return loadContentFromURL("/rest/static/regulation/" +regulationId );
	}
	
	/**
	 * Connection failures are not turned into null; they propagate as BackendUnavailableException.
	 */
	private String loadContentFromURL(String url) throws BackendUnavailableException {
		try {
			JSONObject jSonPage = loadFromInsecureURL(url);
			if ( jSonPage != null && jSonPage.has("content") ) {
				return jSonPage.getString("content");
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		}
		return null;
	}	
}

package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.PostField;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for all loaders. Only loadFromAuthURL and loadJSONFromAuthURL run through the shared
 * httpContext. The other load methods use a fresh client without it, so they neither send nor keep
 * session cookies.
 */
public abstract class JSONLoader {

	/**
	 * The JVM system property alternate.backend points every base URL at another backend, e.g. a
	 * local stand-in; without it the shop's own hosts are used.
	 */
	public static final String BASE_URL = System.getProperty("alternate.backend", "https://m.webshop.example");

	public static final String BASE_URL_SECURE = System.getProperty("alternate.backend", "https://m.webshop.example");
	
	protected static final SimpleDateFormat JSON_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	
	public static final String IMAGE_BASE_URL = System.getProperty("alternate.backend", "http://www.webshop.example");
	
	public static final String WEB_PRODUCT_DETAIL_PAGE = "http://www.webshop.example/html/product/%s";

	/**
	 * Static, so every loader instance and subclass shares one session.
	 */
	private static BasicHttpContext httpContext = new BasicHttpContext();

	private static CookieStore cookieStore = new BasicCookieStore();

	// Authenticated requests share this cookie store to keep the session
	static {
		// Must run before any authenticated request, since the context is what links the client to
		// the cookie store.
		httpContext.setAttribute("http.cookie-store", cookieStore);
	}

	/**
	 * Loads a JSONObject from the given URL endpoint via GET.
	 * 
	 * @param endpointURL
	 *            The relative URL endpoint to call. The complete URL will be
	 *            build from the classes BASE_URL and this endpointURL. This
	 *            method will ignore potential session based authentications.
	 *            Keep that in mind and use loadJSONFromAuthURL() accordingly.
	 * @return The loaded JSONObject or <code>null</code> if the result was not
	 *         a JSONObject.
	 */
	public JSONObject loadFromInsecureURL(String endpointURL)
			throws BackendUnavailableException {
		JSONObject responseJSON = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(BASE_URL + endpointURL);
			httpGet.setHeader("Accept", "application/json");

			HttpResponse httpResponse = httpClient.execute(httpGet);

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String response = EntityUtils.toString(entity, "UTF-8");
				// A literal "null" body yields null instead of a parse error.
				if (response != null && !response.equals("null"))
					responseJSON = new JSONObject(response);
			}
		} catch (JSONException jsone) {
			// Caught before Exception on purpose. Malformed JSON returns null, while any other
			// failure (I/O, protocol) becomes BackendUnavailableException.
			Log.w(Alternate.LOG_TAG, jsone);
		} catch (Exception e) {
			throw new BackendUnavailableException(e);
		}
		return responseJSON;
	}

	public JSONObject loadFromInsecureURL(String endpointURL, Object postData)
			throws BackendUnavailableException {
		JSONObject responseJSON = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(BASE_URL + endpointURL);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(new UrlEncodedFormEntity(beanToNVPs(postData)));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String response = EntityUtils.toString(entity, "UTF-8");
				if (response != null && !response.equals("null"))
					responseJSON = new JSONObject(response);
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		} catch (Exception e) {
			throw new BackendUnavailableException(e);
		}
		return responseJSON;
	}

	/**
	 * Same as the POST variant of loadFromInsecureURL but built on BASE_URL_SECURE. It still does
	 * not use the session context.
	 */
	public JSONObject loadFromSecureURL(String endpointURL, Object postData)
			throws BackendUnavailableException {
		JSONObject responseJSON = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(BASE_URL_SECURE + endpointURL);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setEntity(new UrlEncodedFormEntity(beanToNVPs(postData)));

			HttpResponse httpResponse = httpClient.execute(httpPost);

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String response = EntityUtils.toString(entity, "UTF-8");
				if (response != null && !response.equals("null"))
					responseJSON = new JSONObject(response);
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		} catch (Exception e) {
			throw new BackendUnavailableException(e);
		}
		return responseJSON;
	}

	/**
	 * Loads a JSONObject from the given URL endpoint and will submit the
	 * configured authentication data.
	 * 
	 * @param endpointURL
	 *            The relative URL endpoint to call. The complete URL will be
	 *            build from the classes BASE_URL_SECURE and this endpointURL.
	 *            This method will use the configured authentication data and
	 *            cookie based session authentication.
	 * @return The loaded JSONObject or <code>null</code> if the result was not
	 *         a JSONObject.
	 */
	public JSONObject loadJSONFromAuthURL(String endpointURL)
			throws BackendUnavailableException {
		JSONObject responseJSON = null;

		try {
			// Transport failures propagate from loadFromAuthURL as BackendUnavailableException.
			// Only parse errors are swallowed here.
			String response = loadFromAuthURL(endpointURL);

			if (response != null && !response.equals("null"))
				responseJSON = new JSONObject(response);
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		}
		return responseJSON;
	}

	/**
	 * Loads plain text from the given URL endpoint and will submit the
	 * configured authentication data.
	 * 
	 * @param endpointURL
	 *            The relative URL endpoint to call. The complete URL will be
	 *            build from the classes BASE_URL_SECURE and this endpointURL.
	 *            This method will use the configured authentication data and
	 *            cookie based session authentication.
	 * @return The loaded plain text or <code>null</code> if the response had
	 *         no content.
	 */
	public String loadFromAuthURL(String endpointURL)
			throws BackendUnavailableException {
		String responseContent = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(BASE_URL_SECURE + endpointURL);
			httpPost.setHeader("Accept", "application/json");

			// Every authenticated request resends the login data in addition to the session
			// cookie.
			httpPost.setEntity(new UrlEncodedFormEntity(beanToNVPs(Alternate
					.getLoginData())));

			// Passing httpContext attaches the shared cookie store, so cookies set by the server
			// are kept for later calls.
			HttpResponse httpResponse = httpClient.execute(httpPost,
					httpContext);

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null)
				responseContent = EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			throw new BackendUnavailableException(e);
		}

		return responseContent;
	}

	/**
	 * Loads plain text from the given URL endpoint and will submit the
	 * configured authentication data.
	 * 
	 * @param endpointURL
	 *            The relative URL endpoint to call. The complete URL will be
	 *            build from the classes BASE_URL_SECURE and this endpointURL.
	 *            This method will use the configured authentication data and
	 *            cookie based session authentication.
	 * @param postData
	 *            The POST data to send along with the request
	 * @return The loaded plain text or <code>null</code> if the response had
	 *         no content.
	 */
	public String loadFromAuthURL(String endpointURL, Object postData)
			throws BackendUnavailableException {
		String responseContent = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();

			HttpPost httpPost = new HttpPost(BASE_URL_SECURE + endpointURL);
			httpPost.setHeader("Accept", "application/json");

			// Login fields come first, followed by the postData fields. addAll works because
			// beanToNVPs returns a mutable LinkedList.
			List<NameValuePair> postParams = beanToNVPs(Alternate
					.getLoginData());
			List<NameValuePair> pdParams = beanToNVPs(postData);
			postParams.addAll(pdParams);

			httpPost.setEntity(new UrlEncodedFormEntity(postParams));

			HttpResponse httpResponse = httpClient.execute(httpPost,
					httpContext);

			HttpEntity entity = httpResponse.getEntity();
			if (entity != null)
				responseContent = EntityUtils.toString(entity, "UTF-8");
		} catch (Exception e) {
			throw new BackendUnavailableException(e);
		}

		return responseContent;
	}

	/**
	 * Loads a JSONObject from the given URL endpoint and will submit the
	 * configured authentication data.
	 * 
	 * @param endpointURL
	 *            The relative URL endpoint to call. The complete URL will be
	 *            build from the classes BASE_URL_SECURE and this endpointURL.
	 *            This method will use the configured authentication data and
	 *            cookie based session authentication.
	 * @param postData
	 *            The data to send along the request
	 * @return The loaded JSONObject or <code>null</code> if the result was not
	 *         a JSONObject.
	 */
	public JSONObject loadJSONFromAuthURL(String endpointURL, Object postData)
			throws BackendUnavailableException {

		JSONObject responseJSON = null;
		try {
			String response = loadFromAuthURL(endpointURL, postData);

			if (response != null && !response.equals("null"))
				responseJSON = new JSONObject(response);
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		}
		return responseJSON;
	}

	/**
	 * Accepts "kid" as an array of objects, as a single object, or absent. Each entry carries its
	 * own "kid" int. Any parse error gives an empty list, never a partial one. Singleton and empty
	 * results are immutable.
	 */
	protected List<Integer> parseProductIdList(JSONObject kidsObject) {
		List<Integer> productIds;

		try {
			if (kidsObject != null && kidsObject.has("kid")) {
				Object kidsObj = kidsObject.get("kid");
				if (kidsObj instanceof JSONArray) {
					JSONArray kidsArray = kidsObject.getJSONArray("kid");

					productIds = new ArrayList<Integer>(kidsArray.length());
					for (int i = 0; i < kidsArray.length(); i++) {
						JSONObject kidObject = kidsArray.getJSONObject(i);
						Integer pId = kidObject.getInt("kid");
						productIds.add(pId);
					}
				} else if (kidsObj instanceof JSONObject) {
					JSONObject kidObject = (JSONObject) kidsObj;
					Integer pId = kidObject.getInt("kid");
					productIds = Collections.singletonList(pId);
				} else {
					productIds = Collections.emptyList();
				}
			} else {
				productIds = Collections.emptyList();
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
			productIds = Collections.emptyList();
		}

		return productIds;
	}

	/**
	 * Translates a bean into a list of NVPs by reflection. Be aware that this
	 * cannot produce deeply nested parameters.
	 */
	private List<NameValuePair> beanToNVPs(Object bean) {
		List<NameValuePair> requestParams = new LinkedList<NameValuePair>();
		// getDeclaredFields covers only the bean's own class, so annotated fields from
		// superclasses are never sent.
		Field[] beanFields = bean.getClass().getDeclaredFields();
		for (Field field : beanFields) {
			if (field.isAnnotationPresent(PostField.class)) {
				try {
					PostField annotation = field
							.getAnnotation(PostField.class);
					String fieldName = annotation.value();

					// Allow access to private attributes
					field.setAccessible(true);
					Object fieldObj = field.get(bean);
					
					// Annotated fields must be Strings. Any other type fails the cast, and that
					// field is logged and skipped while the rest are still sent.
					String fieldVal = (String) fieldObj;
					
					// A null value is still added as a parameter. Only the conversion is skipped.
					if(fieldVal != null){
						fieldVal = new String(fieldVal.getBytes(), "ISO-8859-1");
					}

					requestParams.add(new BasicNameValuePair(fieldName,
							fieldVal));
				} catch (Exception e) {
					Log.w(Alternate.LOG_TAG, e);
				}
			}
		}

		return requestParams;
	}
}

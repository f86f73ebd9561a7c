/*
 * Asks the backend for a product's restricted quantity. The method always returns a DoriAmount,
 * and it stays hidden unless an amount parses and "showAmount" is present.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.DoriAmount;

import org.json.JSONException;
import org.json.JSONObject;

public class RestrictedQuantityLoader extends JSONLoader {

		public DoriAmount load(int productId) throws BackendUnavailableException {
			DoriAmount doriAmount = new DoriAmount();
			doriAmount.setShow(false);
			JSONObject jsonRoot = loadFromInsecureURL("/rest/restrictedQuantity/" + productId);
			if (jsonRoot != null && jsonRoot.has("amount")) {
				try {
					Object o = jsonRoot.get("amount");
					if (o != null) {
						try {
							// The amount may be a JSON string or number, e.g. "3" or 3. showAmount
							// is applied only after it parses.
							doriAmount.setAmount(Integer.valueOf(String.valueOf(o)));
							// If "showAmount" is missing, getBoolean throws. The amount is then
							// kept, but show stays false.
							doriAmount.setShow(jsonRoot.getBoolean("showAmount"));
						} catch (NumberFormatException nfe) {
							Log.w(Alternate.LOG_TAG, nfe);
						}
					}
				} catch (JSONException e) {
					Log.w(Alternate.LOG_TAG, e);
				}
			}
			return doriAmount;
		}

	}

/*
 * Builds a checkout summary for the current cart. The cart entries from CartController are joined
 * into comma-separated id and amount strings. These are posted, together with the login data, to
 * /rest/checkout/get_v2 over the authenticated cookie session. The JSON reply is then mapped into
 * a CheckoutBean. Each list in the reply may arrive either as a lone object or as an array, and
 * the mapper accepts both shapes. A JSONException anywhere in the mapping yields null rather than
 * a partly filled bean.
 */
package de.fenmelix.alternate.control.loader;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.CartEntry;
import de.fenmelix.alternate.bean.CheckoutAddress;
import de.fenmelix.alternate.bean.CheckoutBean;
import de.fenmelix.alternate.bean.CheckoutPaymentType;
import de.fenmelix.alternate.bean.CheckoutPickupTime;
import de.fenmelix.alternate.bean.CheckoutProduct;
import de.fenmelix.alternate.bean.CheckoutShippingType;
import de.fenmelix.alternate.bean.CheckoutVat;
import de.fenmelix.alternate.bean.PostField;
import de.fenmelix.alternate.control.CartController;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutLoader extends JSONLoader {

	/**
	 * Network failures propagate as BackendUnavailableException, while an empty or unparsable
	 * reply reaches the mapper as null and comes back as null.
	 */
	public CheckoutBean load() throws BackendUnavailableException {
		JSONObject jsonCheckout = loadJSONFromAuthURL("/rest/checkout/get_v2", getProductIdsWithAmounts());
		return mapCheckoutData(jsonCheckout);
	}
	
	/**
	 * The keys read without a has() check (valid, the five sums and invoiceAddress) are required:
	 * if one is missing, getX throws and the whole result becomes null. The lists, deliveryAddress
	 * and comment are optional.
	 */
	private CheckoutBean mapCheckoutData(JSONObject json) {
		try {
			if ( json != null ) {
				CheckoutBean bean = new CheckoutBean();
				
				bean.setValid( json.getBoolean("valid") );
				bean.setWaresSum( json.getDouble("waresSum") );
				bean.setShippingCosts( json.getDouble("shippingCosts")  );
				bean.setCodCosts( json.getDouble("codCosts") );
				bean.setTotalSum( json.getDouble("totalSum") );
				bean.setHandlingFee( json.getDouble("handlingFee") );
				
				// The object branch adds exactly one product and the array branch adds one per
				// element. A value of any other type adds nothing. The same pattern repeats for
				// vats, shipping types, pickup times and payment types.
				if(json.has("products")){
					Object ele = json.get("products");
					if( ele instanceof JSONObject) {
						 CheckoutProduct cp = mapCheckoutProduct((JSONObject)ele);
						 bean.getProducts().add(cp);
					}
					if( ele instanceof JSONArray ) {
						JSONArray jcps = (JSONArray) ele;
						for(int i=0; i<jcps.length(); i++) {
							JSONObject jcp = (JSONObject) jcps.get(i);
							CheckoutProduct cp = mapCheckoutProduct(jcp);
							bean.getProducts().add(cp);
						}
					}
				}
				
				if(json.has("vats")){
					Object ele = json.get("vats");
					if( ele instanceof JSONObject) {
						 CheckoutVat cv = mapCheckoutVat((JSONObject)ele);
						 bean.getVats().add(cv);
					}
					if( ele instanceof JSONArray ) {
						JSONArray jcvs = (JSONArray) ele;
						for(int i=0; i<jcvs.length(); i++) {
							JSONObject jcv = (JSONObject) jcvs.get(i);
							CheckoutVat cv = mapCheckoutVat(jcv);
							bean.getVats().add(cv);
						}
					}
				}
				
				if(json.has("shippingTypes")){
					Object ele = json.get("shippingTypes");
					if( ele instanceof JSONObject) {
						 CheckoutShippingType cst = mapShippingType((JSONObject)ele);
						 bean.getShippingTypes().add(cst);
					}
					if( ele instanceof JSONArray ) {
						JSONArray jcsts = (JSONArray) ele;
						for(int i=0; i<jcsts.length(); i++) {
							JSONObject jcst = (JSONObject) jcsts.get(i);
							CheckoutShippingType cst = mapShippingType(jcst);
							bean.getShippingTypes().add(cst);
						}
					}
				}
				
				if(json.has("pickupTimes")){
					Object ele = json.get("pickupTimes");
					if( ele instanceof JSONObject) {
						 CheckoutPickupTime cpt = mapPickupTime((JSONObject)ele);
						 bean.getPickupTimes().add(cpt);
					}
					if( ele instanceof JSONArray ) {
						JSONArray jcpts = (JSONArray) ele;
						for(int i=0; i<jcpts.length(); i++) {
							JSONObject jcpt = (JSONObject) jcpts.get(i);
							CheckoutPickupTime cpt = mapPickupTime(jcpt);
							bean.getPickupTimes().add(cpt);
						}
					}
				}				
				
				if(json.has("paymentTypes")){
					Object ele = json.get("paymentTypes");
					if( ele instanceof JSONObject) {
						 CheckoutPaymentType cpt = mapPaymentType((JSONObject)ele);
						 bean.getPaymentTypes().add(cpt);
					}
					if( ele instanceof JSONArray ) {
						JSONArray jcpts = (JSONArray) ele;
						for(int i=0; i<jcpts.length(); i++) {
							JSONObject jcpt = (JSONObject) jcpts.get(i);
							CheckoutPaymentType cpt = mapPaymentType(jcpt);
							bean.getPaymentTypes().add(cpt);
						}
					}
				}
				
				// Messages come as a single string or an array; getString(i) converts each array
				// element to its string form.
				if(json.has("messages")){
					Object ele = json.get("messages");
					if( ele instanceof String) {
						 bean.getMessages().add((String) ele);
					}
					if( ele instanceof JSONArray ) {
						JSONArray jmessages = (JSONArray) ele;
						for(int i=0; i<jmessages.length(); i++) {
							bean.getMessages().add(jmessages.getString(i));
						}
					}
				}
				
				bean.setInvoiceAddress( mapAddress(json.getJSONObject("invoiceAddress")) );
				// The delivery address and the comment stay unset when absent, so callers must
				// expect null there.
				if(json.has("deliveryAddress")){
					bean.setDeliveryAddress( mapAddress(json.getJSONObject("deliveryAddress")) );
				}
				if(json.has("comment")){
					bean.setComment( json.getString("comment") );
				}
				
				return bean;
				
			}
		} catch (JSONException jsone) {
			Log.w(Alternate.LOG_TAG, jsone);
		}
		// Reached both for a null reply and after a logged JSONException.
		return null;
	}
	
	/**
	 * All three keys are required. The timestamp is read as a long, so numeric epoch-style values
	 * beyond int range are kept intact.
	 */
	private CheckoutPickupTime mapPickupTime(JSONObject jsonObj) throws JSONException {
		CheckoutPickupTime cpt = new CheckoutPickupTime();
		cpt.setSelected( jsonObj.getBoolean("selected") );
		cpt.setPickupTime( jsonObj.getString("pickupTime") );
		cpt.setTimestamp( jsonObj.getLong("timestamp") );
		return cpt;
	}	
	
	/**
	 * Only addOn is optional; any other missing key makes the whole checkout mapping return null.
	 */
	private CheckoutAddress mapAddress(JSONObject jsonObj) throws JSONException {
		CheckoutAddress address = new CheckoutAddress();
		
		address.setSalutation(jsonObj.getString("salutation"));
		address.setFirstname(jsonObj.getString("firstname"));
		address.setLastname(jsonObj.getString("lastname"));
		if(jsonObj.has("addOn")){
			address.setAddOn(jsonObj.getString("addOn"));
		}
		address.setStreet(jsonObj.getString("street"));
		address.setStreetNo(jsonObj.getString("streetNo"));
		address.setZip(jsonObj.getString("zip"));
		address.setCity(jsonObj.getString("city"));
		
		return address;
	}
	
	/**
	 * Shipping and payment types share the same id, text and selected layout, and each key is
	 * required.
	 */
	private CheckoutShippingType mapShippingType(JSONObject jsonObj) throws JSONException {
		CheckoutShippingType cst = new CheckoutShippingType();
		
		cst.setId( jsonObj.getInt("id") );
		cst.setText( jsonObj.getString("text") );
		cst.setSelected( jsonObj.getBoolean("selected") );
		
		return cst;
	}
	
	private CheckoutPaymentType mapPaymentType(JSONObject jsonObj) throws JSONException {
		CheckoutPaymentType cpt = new CheckoutPaymentType();
		
		cpt.setId( jsonObj.getInt("id") );
		cpt.setText( jsonObj.getString("text") );
		cpt.setSelected( jsonObj.getBoolean("selected") );
		
		return cpt;
	}	
	
	private CheckoutProduct mapCheckoutProduct(JSONObject jsonObj) throws JSONException {
		CheckoutProduct cp = new CheckoutProduct();
		
		cp.setKid( jsonObj.getInt("kid") );
		cp.setAmount( jsonObj.getInt("amount") );
		cp.setPrice( jsonObj.getDouble("price") );
		
		return cp;
	}
	
	private CheckoutVat mapCheckoutVat(JSONObject jsonObj) throws JSONException {
		CheckoutVat cv = new CheckoutVat();
		
		cv.setVatPercentage( jsonObj.getDouble("vatPercentage") );
		cv.setVatAmount( jsonObj.getDouble("vatAmount") );
		
		return cv;
	}

	/**
	 * Joins the cart into two parallel comma lists. For example, entries (101, 2) and (205, 1)
	 * give "101,205" and "2,1". The separator is written to both builders before every entry after
	 * the first, so the positions in the two strings stay aligned. An empty cart sends two empty
	 * strings.
	 */
	private ChckoutRequestItemsBean getProductIdsWithAmounts() {
		List<CartEntry> entries = CartController.getEntries();
		
		StringBuilder productIds = new StringBuilder();
		StringBuilder amounts = new StringBuilder();
		
		for(CartEntry ce : entries){
			if(productIds.length()>0){
				productIds.append(',');
				amounts.append(',');
			}
			productIds.append( ce.getProductId() );
			amounts.append( ce.getAmount() );
		}
		
		return new ChckoutRequestItemsBean(productIds.toString(), amounts.toString());
	}
	
	private class ChckoutRequestItemsBean {
		
		@PostField("kids")
		private String productIds;
		@PostField("amounts")
		private String amounts;
		
		public ChckoutRequestItemsBean (String pIds, String amounts) {
			this.productIds = pIds;
			this.amounts = amounts;
		}
	}	
	
}

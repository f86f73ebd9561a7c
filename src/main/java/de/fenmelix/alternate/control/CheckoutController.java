/*
 * Drives a server-side checkout. getCheckout fetches the current state through a new
 * CheckoutLoader and, if no shipping type is marked, marks the first one; each change method posts
 * one field to its own checkout endpoint; commitOrder posts the source and the cart's partner and
 * maps the JSON reply into a CheckoutResult. Every call builds its own loader, and the only state
 * kept here is the last fetched checkout in a static field. The small private beans exist so their
 * @PostField-annotated fields name the posted parameters.
 */
package de.fenmelix.alternate.control;

import android.util.Log;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.bean.CheckoutBean;
import de.fenmelix.alternate.bean.CheckoutResult;
import de.fenmelix.alternate.bean.CheckoutShippingType;
import de.fenmelix.alternate.bean.PostField;
import de.fenmelix.alternate.bean.ShippingAddressBean;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.CheckoutLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutController
{
	/**
	 * The field default is always replaced by the constructor, which posts the number as decimal
	 * text, e.g. 3 becomes "3"; the payment and pickup beans work the same way.
	 */
	private static class ShipmentTypeRequestBean
	{
		@PostField("shippingType")
		private String selectedShipment = "1";
		
		private ShipmentTypeRequestBean(int selectedShipment)
		{
			this.selectedShipment = "" + selectedShipment;
		}
	}
	
	private static class PaymentTypeRequestBean
	{
		@PostField("paymentType")
		private String selectedPayment = "1";
		
		private PaymentTypeRequestBean(int selectedPayment)
		{
			this.selectedPayment = "" + selectedPayment;
		}
	}
	
	private static class PickupTimeRequestBean
	{
		@PostField("pickup")
		private String timestamp = "0";
		
		private PickupTimeRequestBean(long timestamp)
		{
			this.timestamp = "" + timestamp;
		}
	}
	
	private static class RemarksRequestBean
	{
		@PostField("comment")
		private String remarks = null;
		
		private RemarksRequestBean(String remarks)
		{
			this.remarks = remarks;
		}
	}
	
	private static class CommitRequestBean
	{
		@PostField("source")
		private String source = "android";
		
		@PostField("partner")
		private String partner = null;
		
		public CommitRequestBean(String partner)
		{
			this.partner = partner; 
		}
	}
	
	/**
	 * Replaced on each getCheckout call and read by fixShippingTypes, which therefore has to run
	 * after the assignment.
	 */
	private static CheckoutBean checkout;
	
	public static CheckoutBean getCheckout() throws BackendUnavailableException
	{
		checkout = new CheckoutLoader().load();
		fixShippingTypes();
		return checkout;
	}

	/**
	 * Gives a default choice when the server marked none: with types A and B and nothing selected,
	 * A becomes selected; if any type is already selected, or the list is empty, nothing changes.
	 */
	private static void fixShippingTypes() 
	{
		if(checkout != null)
		{
			long selected = -1;
			for(CheckoutShippingType cst : checkout.getShippingTypes())
			{
				if(cst.isSelected())
				{
					selected = cst.getId();
				}
			}
			if(selected == -1 && !checkout.getShippingTypes().isEmpty())
			{
				checkout.getShippingTypes().get(0).setSelected(true);
			}
		}
	}

	public static void changeShippingType(int selectedShipment) throws BackendUnavailableException
	{
		new CheckoutLoader().loadFromAuthURL("/rest/checkout/changeShippingType", new ShipmentTypeRequestBean(selectedShipment));
	}
	
	public static void changePaymentType(int selectedPayment) throws BackendUnavailableException
	{
		new CheckoutLoader().loadFromAuthURL("/rest/checkout/changePaymentType", new PaymentTypeRequestBean(selectedPayment));
	}

	public static void changeRemarks(String remarks) throws BackendUnavailableException
	{
		new CheckoutLoader().loadFromAuthURL("/rest/checkout/changeComment", new RemarksRequestBean(remarks));
	}

	/**
	 * A null address is not an error: it clears the delivery address on the server through a
	 * separate endpoint instead of posting one.
	 */
	public static void changeShippingAddress(ShippingAddressBean shippingAddress) throws BackendUnavailableException 
	{
		if(shippingAddress == null)
		{
			new CheckoutLoader().loadFromAuthURL("/rest/checkout/removeDeliveryAddress");
		}
		else
		{
			new CheckoutLoader().loadFromAuthURL("/rest/checkout/changeDeliveryAddress", shippingAddress);
		}
	}
	
	/**
	 * Fields missing from the reply keep the CheckoutResult defaults; a null reply or a malformed
	 * field leaves whatever was set before, and only backend unavailability is thrown.
	 */
	public CheckoutResult commitOrder() throws BackendUnavailableException
	{
		CheckoutResult res = new CheckoutResult();
		
		// The partner is read from CartController at commit time, so it has to be set there before
		// this call.
		JSONObject json = new CheckoutLoader().loadJSONFromAuthURL("/rest/checkout/commitOrder", new CommitRequestBean(CartController.getPartner()));
		
		if(json != null)
		{
			try
			{
				if(json.has("result"))
				{
					res.setResult(json.getBoolean("result"));
				}
				
				if(json.has("message"))
				{
					res.setMessage(json.getString("message"));
				}
				
				if(json.has("redirection"))
				{
					res.setRedirection(json.getString("redirection"));
				}
			}
			catch (JSONException e)
			{
				Log.w(Alternate.LOG_TAG, e);
			}
		}
		
		return res;
	}

	public static void changePickupTime(long selectedTimestamp) throws BackendUnavailableException
	{
		new CheckoutLoader().loadFromAuthURL("/rest/checkout/changePickup", new PickupTimeRequestBean(selectedTimestamp));
	}
}

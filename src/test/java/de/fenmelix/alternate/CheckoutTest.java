/*
 * Drives the checkout screen with a freshly registered, logged-in user and a cart of two products.
 * The tests cover the detour through login, the order summary, reloads after changes to shipping,
 * payment, remarks and address, submitting, an order the backend refuses, and the PayPal screen
 * whose result decides whether the order completes. Each test opens Checkout and waits until its
 * container is visible, which marks a finished load from the backend stub, and then reads or taps
 * views. The stub prices the cart set in the setup, so the asserted sums follow from it.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.PriceFormatter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import shopstub.PaymentPage;

/**
 * Job 7: checkout behind the login, its changes, the order and the payment page.
 */
public class CheckoutTest extends AppTest {
	/**
	 * The login of the user registered in the setup, kept so that a test which logs out can
	 * restore it.
	 */
	private LoginData login;

	@Before
	public void registeredUserWithCart() throws Exception {
		// A nanoTime in the address gives each run a new account, so repeated runs never reuse an
		// existing registration.
		login = loggedIn(user("k" + System.nanoTime() + "@example.org"));
		CartController.clear();
		// Two pieces of 402 and one of 302; the ware sum of 32.89 is 2 × 9.95 + 12.99.
		CartController.add(402, 12);
		CartController.inc(402);
		CartController.add(302, 12);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static Checkout open(Intent intent) {
		Checkout checkout = Robolectric.buildActivity(Checkout.class, intent).setup().get();
		// The container becomes visible only after the order has loaded, so callers can read the
		// sums right away.
		waitFor(() -> checkout.findViewById(R.id.checkout_container).getVisibility() == View.VISIBLE);
		return checkout;
	}

	/** Waits until the text of the view shows the price. */
	private static void waitForPrice(Activity a, int id, double price) {
		// The backend recalculates the sums after each change, so the text is polled until it
		// matches the formatted price instead of being read once.
		waitFor(() -> text(a.getWindow().getDecorView(), id).equals(PriceFormatter.format(price)));
	}

	@Test
	public void asksForLoginThenShowsTheOrder() {
		// An empty LoginData counts as logged out, so Checkout starts Login instead of loading the
		// order.
		Alternate.setLoginData(new LoginData());
		Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
		waitFor(() -> cart.findViewById(R.id.cart_container).getVisibility() == View.VISIBLE);
		cart.findViewById(R.id.cart_btnCheckout).performClick();
		Intent toCheckout = shadowOf(cart).getNextStartedActivity();
		Checkout checkout = Robolectric.buildActivity(Checkout.class, toCheckout).setup().get();
		Intent toLogin = shadowOf(checkout).getNextStartedActivity();
		assertEquals(Login.class.getName(), toLogin.getComponent().getClassName());

		Alternate.setLoginData(login);
		// Handing back RESULT_OK after the real login is restored makes the same Checkout load the
		// order without being started again.
		shadowOf(checkout).receiveResult(toLogin, Activity.RESULT_OK, null);
		waitFor(() -> checkout.findViewById(R.id.checkout_container).getVisibility() == View.VISIBLE);
		View root = checkout.getWindow().getDecorView();
		assertEquals(2, ((android.view.ViewGroup) checkout.findViewById(R.id.checkout_list)).getChildCount());
		assertTrue(visibleTexts(root).contains("Espresso Bohnen"));
		assertEquals(PriceFormatter.format(32.89), text(root, R.id.checkout_wareSum));
		assertEquals(PriceFormatter.format(4.99), text(root, R.id.checkout_shippingSum));
		// 32.89 for the wares plus 4.99 for shipping gives 37.88.
		assertEquals(PriceFormatter.format(37.88), text(root, R.id.checkout_totalSum));
		// The cash on delivery row stays hidden until that payment is chosen.
		assertEquals(View.GONE, checkout.findViewById(R.id.checkout_cod_costs_container).getVisibility());
		assertTrue(visibleTexts(checkout.findViewById(R.id.checkout_vatContainer)).contains(PriceFormatter.format(1.30)));
		assertEquals("Max", text(checkout.findViewById(R.id.checkout_address_billing_container), R.id.address_firstname));
		assertTrue(checkout.findViewById(R.id.checkout_btnSubmit).isEnabled());
	}

	@Test
	public void changesReloadTheOrder() {
		Checkout checkout = open(null);
		((Spinner) checkout.findViewById(R.id.checkout_shipping_select)).setSelection(2);
		// Shipping choice 2 costs nothing and makes the pickup time spinner appear.
		waitForPrice(checkout, R.id.checkout_shippingSum, 0);
		Spinner pickup = (Spinner) checkout.findViewById(R.id.checkout_pickupTime_select);
		assertEquals(View.VISIBLE, pickup.getVisibility());
		pickup.setSelection(1);
		// Changing the pickup time reloads the order; waiting for the selection to still be 1
		// after the reload shows that the choice survives it.
		waitFor(() -> checkout.findViewById(R.id.checkout_container).getVisibility() == View.VISIBLE
				&& ((Spinner) checkout.findViewById(R.id.checkout_pickupTime_select)).getSelectedItemPosition() == 1);
		((Spinner) checkout.findViewById(R.id.checkout_payment_select)).setSelection(1);
		// Payment choice 1 adds a cash on delivery fee of 6.
		waitForPrice(checkout, R.id.checkout_cod_costs, 6);
		assertEquals(View.VISIBLE, checkout.findViewById(R.id.checkout_cod_costs_container).getVisibility());
		// 32.89 for the wares, 0 for shipping and 6 for the fee give 38.89.
		waitForPrice(checkout, R.id.checkout_totalSum, 38.89);

		checkout.findViewById(R.id.checkout_remarks_container).performClick();
		Dialog remarks = ShadowDialog.getLatestDialog();
		((EditText) remarks.findViewById(R.id.dlg_checkout_remarks_text)).setText("Bitte klingeln");
		remarks.findViewById(R.id.dlg_checkout_remarks_btnOK).performClick();
		waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.checkout_remarks).equals("Bitte klingeln"));

		// an invalid zip is refused before anything is sent
		checkout.findViewById(R.id.checkout_address_shipping_container).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		((RadioGroup) address.findViewById(R.id.checkout_dlg_shipping_address_genderRadios)).check(R.id.checkout_dlg_shipping_address_female);
		int[] inputs = { R.id.checkout_dlg_shipping_address_firstname, R.id.checkout_dlg_shipping_address_lastname,
				R.id.checkout_dlg_shipping_address_street, R.id.checkout_dlg_shipping_address_streetNo,
				R.id.checkout_dlg_shipping_address_zip, R.id.checkout_dlg_shipping_address_city };
		String[] values = { "Erika", "Muster", "Nebenweg", "7", "12", "Köln" };
		for (int i = 0; i < inputs.length; i++)
			((EditText) address.findViewById(inputs[i])).setText(values[i]);
		address.findViewById(R.id.dlg_checkout_shipping_address_btnOK).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert appears without any waiting because the zip is checked on the device, and the
		// address dialog stays open behind it so the zip can be corrected in place.
		assertEquals(checkout.getString(R.string.validate_zip_bad), shadowOf(alert).getMessage().toString());
		assertTrue(address.isShowing());
		alert.dismiss();
		((EditText) address.findViewById(R.id.checkout_dlg_shipping_address_zip)).setText("50667");
		// A five-digit zip passes, so OK closes the dialog and shows the given address.
		address.findViewById(R.id.dlg_checkout_shipping_address_btnOK).performClick();
		waitFor(() -> checkout.findViewById(R.id.checkout_address_shipping_given).getVisibility() == View.VISIBLE);
		View given = checkout.findViewById(R.id.checkout_address_shipping_given);
		// The female radio button becomes the salutation "Frau".
		assertEquals("Frau", text(given, R.id.address_salutation));
		assertEquals("50667", text(given, R.id.address_zip));
		assertEquals("Köln", text(given, R.id.address_city));

		checkout.findViewById(R.id.checkout_address_shipping_container).performClick();
		// Remove in the reopened dialog drops the shipping address, so the block for a missing
		// address returns.
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_checkout_shipping_address_btnRemove).performClick();
		waitFor(() -> checkout.findViewById(R.id.checkout_address_shipping_not_given).getVisibility() == View.VISIBLE);
		checkout.findViewById(R.id.checkout_remarks_container).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dlg_checkout_remarks_btnRemove).performClick();
		// Removing the remarks brings back the placeholder text.
		waitFor(() -> text(checkout.getWindow().getDecorView(), R.id.checkout_remarks).equals(checkout.getString(R.string.checkout_no_remarks)));
	}

	@Test
	public void completingTheOrderEmptiesTheCart() {
		Checkout checkout = open(null);
		checkout.findViewById(R.id.checkout_btnSubmit).performClick();
		// Both conditions are awaited because the cart is emptied and the alert shown only after
		// the order response arrives in the background.
		waitFor(() -> CartController.getEntries().isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(checkout.getString(R.string.checkout_complete_checkout_ok_alert_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void anOrderTheBackendRefusesCannotBeSent() {
		// add and two inc calls ask for more pieces of 501 than the backend allows; its message
		// names the limit of 2, and the submit button stays disabled.
		CartController.add(501, 2);
		CartController.inc(501);
		CartController.inc(501);
		Checkout checkout = open(null);
		assertFalse(checkout.findViewById(R.id.checkout_btnSubmit).isEnabled());
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("höchstens 2"));
	}

	/** Plays the browser for PaymentPaypal: loads the page, runs its result check, gives the result code. */
	private static int pay(Intent intent) throws Exception {
		// The intent comes from Checkout and carries the PayPal URL that the activity loads.
		PaymentPaypal paypal = Robolectric.buildActivity(PaymentPaypal.class, intent).setup().get();
		WebView web = (WebView) paypal.findViewById(R.id.payment_paypal_webview);
		((PaymentPaypal.ResultJavaScriptInterface) shadowOf(web).getJavascriptInterface("ResultChecker")).check(paymentResult(web));
		// The bridge is called the way the page script would call it, with the result that
		// paymentResult reads from the loaded page; a result from the payment site closes the
		// activity, and its result code tells Checkout whether the payment went through.
		assertTrue(paypal.isFinishing());
		return shadowOf(paypal).getResultCode();
	}

	@Test
	public void onlyThePaymentSiteReportsThePayment() {
		// The URL points at the stub's payment site, so only pages from there count as the payment
		// site.
		Intent i = new Intent().putExtra(PaymentPaypal.PARAM_PAYPAL_URL, stub.baseUrl() + "/payment/pay?order=1");
		PaymentPaypal paypal = Robolectric.buildActivity(PaymentPaypal.class, i).setup().get();
		WebView web = (WebView) paypal.findViewById(R.id.payment_paypal_webview);
		// the user followed a link to another site, whose page calls the bridge
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/pay", null);
		((PaymentPaypal.ResultJavaScriptInterface) shadowOf(web).getJavascriptInterface("ResultChecker")).check("SUCCESS");
		// The page that called the bridge came from another site, so the result is ignored and the
		// activity stays open.
		assertFalse(paypal.isFinishing());
	}

	@Test
	public void onlinePaymentIsCancelledUnlessPaid() throws Exception {
		Checkout checkout = open(null);
		((Spinner) checkout.findViewById(R.id.checkout_payment_select)).setSelection(2);
		// Payment choice 2 is the online payment, which adds a handling fee of 1.5 and leads to
		// PaymentPaypal when the order is submitted.
		waitForPrice(checkout, R.id.checkout_handling_fee, 1.5);

		checkout.findViewById(R.id.checkout_btnSubmit).performClick();
		// The payment screen is started after an order request in the background, so the test
		// polls for it before taking it.
		waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		Intent toPayment = shadowOf(checkout).getNextStartedActivity();
		// The first payment is not marked as paid, so Checkout shows the cancel alert and keeps
		// the cart.
		shadowOf(checkout).receiveResult(toPayment, pay(toPayment), null);
		assertEquals(checkout.getString(R.string.checkout_alert_payment_cancel_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(CartController.getEntries().isEmpty());

		waitFor(() -> checkout.findViewById(R.id.checkout_container).getVisibility() == View.VISIBLE);
		// payNext makes the stub report the next payment as paid.
		PaymentPage.payNext();
		checkout.findViewById(R.id.checkout_btnSubmit).performClick();
		waitFor(() -> shadowOf(checkout).peekNextStartedActivity() != null);
		toPayment = shadowOf(checkout).getNextStartedActivity();
		shadowOf(checkout).receiveResult(toPayment, pay(toPayment), null);
		// A paid payment completes the order, and that empties the cart.
		assertTrue(CartController.getEntries().isEmpty());
		assertEquals(checkout.getString(R.string.checkout_complete_checkout_ok_alert_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}

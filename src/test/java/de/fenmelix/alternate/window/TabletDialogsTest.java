/*
 * Opens each tablet screen the way its callers open it: ProductList with its detail pane, and the
 * cart, checkout, login, register, payment, wishlist and image dialogs. Every test starts with an
 * empty cart, no login data and a newly registered user. Helpers build a ProductList host, wait
 * for the detail to show, and assert on the dialog currently on top. Most waits poll with waitFor,
 * because loading runs asynchronously against the backend. The checkout test steps through one
 * order in sequence: shipping, remarks, address, payment, the terms text, then a cancelled payment
 * followed by a successful one.
 */
package de.fenmelix.alternate.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.AppTest;
import de.fenmelix.alternate.Cart;
import de.fenmelix.alternate.ProductList;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.view.DetailView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import shopstub.PaymentPage;

/**
 * The screens of the tablet version, opened as their callers open them.
 */
public class TabletDialogsTest extends AppTest {
	/**
	 * Static, so the count survives across test instances; each test registers a new address, and
	 * the register test reuses the count for its own new address.
	 */
	private static int users = 0;
	private String email;

	@Before
	public void reset() throws Exception {
		// The cart is static state and would otherwise carry entries into the next test.
		CartController.clear();
		Alternate.setLoginData(null);
		// Pre-increment gives tablet1@…, tablet2@… in test order.
		email = "tablet" + (++users) + "@example.org";
		user(email);
	}

	private ProductList productList(int... ids) {
		Intent i = new Intent(Alternate.getContext(), ProductList.class);
		// With no ids, the intent has no extras and the activity serves only as a host for
		// dialogs.
		if (ids.length > 0) {
			i.putExtra(ProductList.PARAM_PRODUCT_IDS, ids);
			// Selects the last id, so productList(101, 102) shows product 102 in the detail pane.
			i.putExtra(ProductList.PARAM_SELECTED_PRODUCT_ID, ids[ids.length - 1]);
		}
		return Robolectric.buildActivity(ProductList.class, i).setup().get();
	}

	private DetailView shownDetail(ProductList activity) {
		// The detail pane is found by its tag from the decor view; its container only becomes
		// visible once the product has loaded.
		final View detail = activity.getWindow().getDecorView().findViewWithTag(DetailView.DETAIL_TAG);
		waitFor(() -> detail.findViewById(R.id.detail_container).getVisibility() == View.VISIBLE);
		return (DetailView) detail;
	}

	private <T extends Dialog> T latest(Class<T> type) {
		Dialog d = ShadowDialog.getLatestDialog();
		// The assertion message is the dialog's string form, so a failure shows which dialog was
		// on top instead.
		assertTrue(String.valueOf(d), type.isInstance(d) && d.isShowing());
		return type.cast(d);
	}

	private void login(LoginDialog dialog) {
		((EditText) dialog.findViewById(R.id.login_inputLoginname)).setText(email);
		((EditText) dialog.findViewById(R.id.login_inputPassword)).setText("geheim123");
		dialog.findViewById(R.id.login_btnLogin).performClick();
		// Login runs asynchronously, so callers may only continue once the login data is verified.
		waitFor(() -> Alternate.getLoginData().isVerified());
	}

	/** Hands the answer of the payment page that the latest PayPalDialog shows to its ResultChecker. */
	private void answerPayment() throws Exception {
		// The payment dialog opens only after the submit has gone through, so the test waits for
		// it first.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayPalDialog);
		// Instead of running the page's script, the test calls the "ResultChecker" bridge
		// registered on the web view directly, passing the answer that paymentResult reads from
		// the web view.
		WebView web = (WebView) latest(PayPalDialog.class).findViewById(R.id.payment_paypal_webview);
		((PayPalDialog.ResultJavaScriptInterface) shadowOf(web).getJavascriptInterface("ResultChecker")).check(paymentResult(web));
	}

	@Test
	public void productListShowsGridAndDetailAndBackClosesIt() {
		ProductList activity = productList(101, 102);
		DetailView detail = shownDetail(activity);
		assertEquals(2, activity.getList().getAdapter().getCount());
		assertTrue(visibleTexts(detail).contains("Kestrel Kestrel Pro 16"));
		assertTrue(visibleTexts(detail).contains("Farbe: Grau"));
		ViewGroup pager = detail.findViewById(R.id.bigpic_pager);
		// The pager's first page shows its image view only after the picture has loaded.
		waitFor(() -> pager.getChildCount() > 0 && pager.getChildAt(0).findViewById(R.id.view_cacheable_image_image).getVisibility() == View.VISIBLE);
		// On the tablet, Back first hides the detail pane; the activity keeps running.
		activity.onBackPressed();
		assertEquals(View.GONE, detail.getVisibility());
		assertTrue(!activity.isFinishing());
		activity.findViewById(R.id.part_top_btn_cart).performClick();
		assertEquals(Cart.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void productListWithoutSelectionListsItsProducts() {
		Intent i = new Intent(Alternate.getContext(), ProductList.class).putExtra(ProductList.PARAM_PRODUCT_IDS, new int[] { 101, 102 });
		ProductList activity = Robolectric.buildActivity(ProductList.class, i).setup().get();
		assertEquals(2, activity.getList().getAdapter().getCount());
	}

	@Test
	public void detailAddsToCartLogsInForWishlistAndOpensCart() {
		ProductList activity = productList(201);
		DetailView detail = shownDetail(activity);
		// The red cart button adds product 201 straight to the cart.
		detail.findViewById(R.id.detail_btnCartRed_wrap).performClick();
		assertNotNull(CartController.findByProductId(201));

		// Without a login, the wishlist button opens a LoginDialog; after login the add completes
		// and shows the success toast.
		detail.findViewById(R.id.detail_btnWishlist).performClick();
		login(latest(LoginDialog.class));
		waitFor(() -> activity.getString(R.string.wishlist_add_success).equals(ShadowToast.getTextOfLatestToast()));

		// Once the product is in the cart, the green cart button opens the CartDialog.
		detail.findViewById(R.id.detail_btnCartGreen_wrap).performClick();
		latest(CartDialog.class);
	}

	@Test
	public void cartDialogListsCartAndChecksOutAfterLogin() {
		CartController.add(101, 2);
		ProductList host = productList();
		CartDialog dialog = new CartDialog(host);
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.cart_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View root = dialog.getWindow().getDecorView();
		// Measures and lays out the decor view at exactly 480 by 800 px so heights are computed; a
		// continue button of height 0 would mean the list left it no room.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		assertTrue(dialog.findViewById(R.id.cart_btnContinue).getHeight() > 0);
		// Builds the row for position 0 and clicks its data area, which starts the detail for
		// product 101.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cart_item_data).performClick();
		assertEquals(101, shadowOf(host).getNextStartedActivity().getIntExtra("ID", 0));
		dialog.findViewById(R.id.cart_btnCheckout).performClick();
		// Checkout requires a login, so the LoginDialog comes first and the CheckoutDialog follows
		// it.
		login(latest(LoginDialog.class));
		latest(CheckoutDialog.class);
	}

	@Test
	public void checkoutDialogChangesOrderAndPaysOnline() throws Exception {
		loggedIn(email);
		CartController.add(102, 1);
		CheckoutDialog dialog = new CheckoutDialog(productList());
		dialog.show();
		View container = dialog.findViewById(R.id.checkout_container);
		// The container becomes visible once the checkout data has loaded; each later change
		// reloads it, hence the repeated waits.
		waitFor(() -> container.getVisibility() == View.VISIBLE);

		((Spinner) dialog.findViewById(R.id.checkout_shipping_select)).setSelection(1);
		// Choosing shipping option 1 reloads the order; the wait ends when the sum shows 12,99,
		// written with the German decimal comma.
		waitFor(() -> container.getVisibility() == View.VISIBLE && ((TextView) dialog.findViewById(R.id.checkout_shippingSum)).getText().toString().contains("12,99"));

		dialog.findViewById(R.id.checkout_remarks_container).performClick();
		Dialog remarks = ShadowDialog.getLatestDialog();
		((EditText) remarks.findViewById(R.id.dlg_checkout_remarks_text)).setText("Bitte klingeln");
		// Confirming the remarks dialog copies its text into the checkout's remarks field.
		remarks.findViewById(R.id.dlg_checkout_remarks_btnOK).performClick();
		waitFor(() -> ((TextView) dialog.findViewById(R.id.checkout_remarks)).getText().toString().equals("Bitte klingeln"));

		dialog.findViewById(R.id.checkout_address_shipping_container).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		address.findViewById(R.id.checkout_dlg_shipping_address_female).performClick();
		// fields and values are parallel arrays; index i of one fills the field at index i of the
		// other.
		int[] fields = { R.id.checkout_dlg_shipping_address_firstname, R.id.checkout_dlg_shipping_address_lastname,
				R.id.checkout_dlg_shipping_address_street, R.id.checkout_dlg_shipping_address_streetNo,
				R.id.checkout_dlg_shipping_address_zip, R.id.checkout_dlg_shipping_address_city };
		String[] values = { "Anna", "Berg", "Hauptstraße", "5", "54321", "Dorf" };
		for (int i = 0; i < fields.length; i++) ((EditText) address.findViewById(fields[i])).setText(values[i]);
		address.findViewById(R.id.dlg_checkout_shipping_address_btnOK).performClick();
		waitFor(() -> dialog.findViewById(R.id.checkout_address_shipping_given).getVisibility() == View.VISIBLE);
		assertTrue(visibleTexts(dialog.findViewById(R.id.checkout_address_shipping_given)).contains("Berg"));

		((Spinner) dialog.findViewById(R.id.checkout_payment_select)).setSelection(2);
		// Choosing payment option 2 shows a ProgressDialog while the order reloads; the wait ends
		// when none is showing on top.
		waitFor(() -> container.getVisibility() == View.VISIBLE && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));

		TextView gtc = (TextView) dialog.findViewById(R.id.checkout_gtcHint);
		SpannableString text = new SpannableString(gtc.getText());
		// The terms hint holds a clickable span; its first span opens a StaticWebDialog, which is
		// dismissed so the checkout is on top again.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(gtc);
		latest(StaticWebDialog.class).dismiss();

		dialog.findViewById(R.id.checkout_btnSubmit).performClick();
		answerPayment();
		// The first payment answer leads to the cancel alert, and the cart keeps its entry.
		assertEquals(dialog.getContext().getString(R.string.checkout_alert_payment_cancel_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(!CartController.getEntries().isEmpty());

		waitFor(() -> container.getVisibility() == View.VISIBLE && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		// After PaymentPage.payNext, the second submit is expected to succeed: the cart empties
		// and the OK alert appears.
		PaymentPage.payNext();
		dialog.findViewById(R.id.checkout_btnSubmit).performClick();
		answerPayment();
		assertTrue(CartController.getEntries().isEmpty());
		assertEquals(dialog.getContext().getString(R.string.checkout_complete_checkout_ok_alert_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void invalidCheckoutCannotBeSentFromTheTitle() {
		loggedIn(email);
		// Product 501, added and then raised twice, gives an order the dialog does not allow
		// sending, so the submit button and the title's right button are both disabled.
		CartController.add(501, 2);
		CartController.inc(501);
		CartController.inc(501);
		CheckoutDialog dialog = new CheckoutDialog(productList());
		dialog.show();
		waitFor(() -> dialog.findViewById(R.id.checkout_container).getVisibility() == View.VISIBLE);
		assertFalse(dialog.findViewById(R.id.checkout_btnSubmit).isEnabled());
		assertFalse(dialog.findViewById(R.id.titleRight).isEnabled());
	}

	@Test
	public void paymentDialogHearsOnlyThePaymentSite() {
		PayPalDialog dialog = new PayPalDialog(productList(), stub.baseUrl() + "/payment/pay?order=1");
		// A one-element array, so the lambda can set the flag while the array variable stays
		// effectively final.
		boolean[] paid = { false };
		dialog.setOnPaymentSuccessListener(() -> paid[0] = true);
		dialog.show();
		WebView web = (WebView) dialog.findViewById(R.id.payment_paypal_webview);
		// the user followed a link to another site, whose page calls the bridge
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://other.example/pay", null);
		((PayPalDialog.ResultJavaScriptInterface) shadowOf(web).getJavascriptInterface("ResultChecker")).check("SUCCESS");
		// The bridge reported success from a page on another site, so the listener must not fire
		// and the dialog stays open.
		assertFalse(paid[0]);
		assertTrue(dialog.isShowing());
	}

	@Test
	public void loginDialogOfAVerifiedUserTellsItsListener() {
		loggedIn(email);
		LoginDialog login = new LoginDialog(productList());
		boolean[] told = { false };
		login.setOnLoggedInListener(c -> told[0] = true);
		login.show();
		// The dialog tells its listener through a task posted to the main looper; idling the
		// looper runs that task before the asserts.
		ShadowLooper.idleMainLooper();
		assertTrue(told[0]);
		assertFalse(login.isShowing());
	}

	@Test
	public void loginDialogOpensRegisterDialogWhichRegisters() {
		LoginDialog login = new LoginDialog(productList());
		login.show();
		login.findViewById(R.id.login_btnRegister).performClick();
		RegisterDialog register = latest(RegisterDialog.class);
		int[] fields = { R.id.registration_email, R.id.registration_password1, R.id.registration_password2,
				R.id.registration_firstname, R.id.registration_lastname, R.id.registration_street,
				R.id.registration_streetNo, R.id.registration_zip, R.id.registration_city, R.id.registration_phone };
		// The counter makes this address unique as well; values lines up index by index with
		// fields.
		String[] values = { "neu" + users + "@example.org", "geheim123", "geheim123", "Max", "Muster", "Allee", "7", "10115", "Stadt", "030123456" };
		for (int i = 0; i < fields.length; i++) ((EditText) register.findViewById(fields[i])).setText(values[i]);
		register.findViewById(R.id.registration_female).performClick();
		register.findViewById(R.id.registration_btnSubmit).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		List<String> texts = visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains(register.getContext().getString(R.string.register_ok_message)));
		// The OK alert's neutral button logs in with the new account, so its login name becomes
		// the registered address.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> Alternate.getLoginData().isVerified());
		assertEquals(values[0], Alternate.getLoginData().getLoginname());
	}

	@Test
	public void wishlistDialogListsWishlistAndOpensProductList() throws Exception {
		loggedIn(email);
		// The entry is stored on the backend before the dialog opens, so its first load shows one
		// row.
		new de.fenmelix.alternate.control.loader.WishlistLoader().add(103);
		ProductList host = productList();
		WishlistDialog dialog = new WishlistDialog(host);
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.wishlist_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ProductList.class.getName(), next.getComponent().getClassName());
		// Tapping the row opens a ProductList with that product selected.
		assertEquals(103, next.getIntExtra(ProductList.PARAM_SELECTED_PRODUCT_ID, 0));
	}

	@Test
	public void imageDialogShowsPicture() {
		ImageDialog dialog = new ImageDialog(productList(), "/pix/prod/101_1.jpg", DiskCache.FileType.PRODPIC_BIG);
		dialog.show();
		View web = dialog.findViewById(R.id.dlg_imgage_big_web);
		// The web view becomes visible once the picture has loaded, and at that point the spinner
		// is gone.
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, dialog.findViewById(R.id.dlg_imgage_big_spinner).getVisibility());
	}
}

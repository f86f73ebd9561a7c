/*
 * Tests the Search screen, its SearchResult follow-up and the barcode path. Text sent with the Go
 * key or the button must start SearchResult with that text. SearchResult, built directly with a
 * search text, lists several hits, jumps to Detail for one hit or shows a dialog for none. scan
 * registers a scanner activity in the package manager so the barcode button can start one, and
 * scanned feeds a result back the way a scanner would. The cart is cleared before each test
 * because several tests check its contents.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;

import de.fenmelix.alternate.control.CartController;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

public class SearchTest extends AppTest {
	private Search search;

	@Before
	public void openSearch() {
		CartController.clear();
		search = Robolectric.buildActivity(Search.class).setup().get();
	}

	private Intent started() {
		// Reads the application's queue, so intents started by any activity, including a
		// SearchResult built in the test, appear here; each call takes one intent off the queue
		// and returns null when it is empty.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private SearchResult result(String text) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SearchResult.class).putExtra(SearchResult.PARAM_SEARCH_TEXT, text);
		return Robolectric.buildActivity(SearchResult.class, i).setup().get();
	}

	@Test
	public void goKeyOpensResultAndEmptyTextDoesNot() {
		TextView input = (TextView) search.findViewById(R.id.search_input);
		// With the input still empty, Go must start nothing, which the null from started()
		// confirms.
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertNull(started());
		input.setText("aerobook");
		input.onEditorAction(EditorInfo.IME_ACTION_GO);
		Intent next = started();
		assertEquals(SearchResult.class.getName(), next.getComponent().getClassName());
		assertEquals("aerobook", next.getStringExtra(SearchResult.PARAM_SEARCH_TEXT));
		// The button sends the text still in the field, so the same "aerobook" is expected.
		search.findViewById(R.id.search_btn_go).performClick();
		assertEquals("aerobook", started().getStringExtra(SearchResult.PARAM_SEARCH_TEXT));
	}

	@Test
	public void severalHitsAreListedAndATapOpensDetail() {
		SearchResult result = result("AeroBook");
		ListView list = (ListView) result.findViewById(R.id.search_result_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 is the second of the two hits. The Detail intent's "ID" must equal the
		// adapter item at that position, so the items are compared as int ids.
		list.performItemClick(null, 1, 0);
		Intent next = started();
		assertEquals(Detail.class.getName(), next.getComponent().getClassName());
		assertEquals(list.getAdapter().getItem(1), next.getIntExtra("ID", 0));
	}

	@Test
	public void oneHitOpensDetail() {
		SearchResult result = result("Kaffeevollautomat");
		waitFor(() -> result.isFinishing());
		assertEquals(401, started().getIntExtra("ID", 0));
	}

	@Test
	public void noHitShowsTheDialog() {
		SearchResult result = result("Staubsauger");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(result.getString(R.string.search_result_no_result_dlg_text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitFor(() -> result.isFinishing());
	}

	/** A scanner app is installed, the barcode button starts it; returns its intent. */
	private Intent scan() {
		ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter filter = new IntentFilter("com.google.zxing.client.android.SCAN");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// The barcode button needs an activity that resolves the SCAN action with
		// CATEGORY_DEFAULT, so both the activity and its intent filter are registered.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(scanner);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(scanner, filter);
		search.findViewById(R.id.search_btn_barcode).performClick();
		// The scanner is started for a result, so its intent comes from the for-result queue;
		// receiveResult later needs this intent to send the reply back.
		return shadowOf(search).getNextStartedActivityForResult().intent;
	}

	private void scanned(Intent scan, String contents) {
		// The scanned contents are returned in the "SCAN_RESULT" extra.
		shadowOf(search).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
	}

	@Test
	public void barcodeButtonStartsTheScanner() {
		Intent scan = scan();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		assertEquals("com.google.zxing.client.android", scan.getPackage());
	}

	/** The cart link prefix Search reads. */
	private static String cartLink(String params) throws Exception {
		// TARGET_HOST is private in Search, so reflection is used to read it; the params appended
		// to it form a link that Search treats as its own.
		Field host = Search.class.getDeclaredField("TARGET_HOST");
		host.setAccessible(true);
		return host.get(null) + params;
	}

	@Test
	public void scannedCartLinkReplacesCartAndOpensCart() throws Exception {
		CartController.add(102, 12);
		// The cart held 12 of product 102. The link asks for 14 of 101 and 1 of 402 with partner7,
		// so afterwards 102 is gone, two entries remain, 101 stands at MAX_ARTICLE_AMOUNT instead
		// of 14 and 402 at 1.
		scanned(scan(), cartLink("t=c&p=101,14&p=402,1&qr=partner7"));
		assertEquals(Cart.class.getName(), started().getComponent().getClassName());
		assertEquals(2, CartController.getEntries().size());
		assertEquals(CartController.MAX_ARTICLE_AMOUNT, CartController.getProductCount(101));
		assertEquals(1, CartController.getProductCount(402));
		assertEquals("partner7", CartController.getPartner());
	}

	@Test
	public void cancelledScanAndOtherLinkTargetChangeNothing() throws Exception {
		CartController.add(102, 12);
		Intent scan = scan();
		// A cancelled result with null data, and then a link with t=w instead of t=c, must both
		// leave the cart and the screen alone.
		shadowOf(search).receiveResult(scan, Activity.RESULT_CANCELED, null);
		scanned(scan, cartLink("t=w&p=101,1"));
		// Drains every remaining started intent. Only the scanner's own action is allowed, so
		// neither result may open another screen.
		for (Intent next; (next = started()) != null;) assertEquals(scan.getAction(), next.getAction());
		// The one entry added before, 12 of product 102, must still be there; the count without an
		// argument gives 1 for it.
		assertEquals(1, CartController.getProductCount());
	}

	@Test
	public void otherScanIsSearched() {
		// A scan that is not a cart link goes unchanged to SearchResult as search text, and the
		// cart stays empty.
		scanned(scan(), "4006381333931");
		assertEquals("4006381333931", started().getStringExtra(SearchResult.PARAM_SEARCH_TEXT));
		assertEquals(0, CartController.getProductCount());
	}
}

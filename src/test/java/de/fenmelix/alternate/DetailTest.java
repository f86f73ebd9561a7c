/*
 * Opens the product detail screen for products of the backend stub and checks its fields, the cart
 * and wishlist buttons, sharing, the picture, ratings and energy label screens it starts, the data
 * sheet download, and what happens with a missing id or a stopped backend. Each test opens Detail
 * through open, which waits until the detail container is visible, and then reads views or the
 * intents the screen starts through Robolectric shadows. The caches are flushed and the cart is
 * cleared before each test, so every product loads fresh from the stub and the cart counts start
 * at zero. The data sheet tests register a fake PDF viewer first, because when no viewer is found
 * the screen offers the sheet online instead.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.cache.DiskCache;
import de.fenmelix.alternate.control.cache.ImageCache;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.control.cache.ProductCache;
import de.fenmelix.alternate.control.cache.RatingsCache;
import de.fenmelix.alternate.control.cache.RegulationCache;
import de.fenmelix.alternate.control.loader.WishlistLoader;
import de.fenmelix.alternate.view.CacheableImageView;

/**
 * Job 5: the product detail screen and the screens it opens, against the backend stub.
 */
public class DetailTest extends AppTest {

	@Before
	public void reset() {
		// Without these flushes, a product cached by an earlier test would be shown without a call
		// to the backend.
		ProductCache.flush();
		ListingProductCache.flush();
		RatingsCache.flush();
		RegulationCache.flush();
		CartController.clear();
	}

	private static Detail open(int productId) {
		// The product id travels in the intent extra; without it the screen closes, as
		// missingIdClosesTheScreen shows.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra(Detail.PRODUCT_ID_PARAM, productId);
		Detail detail = Robolectric.buildActivity(Detail.class, i).setup().get();
		waitFor(() -> detail.findViewById(R.id.detail_container).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String html(Activity a, int id) {
		// Web views get their HTML through loadDataWithBaseURL, so the last such call holds what
		// is shown.
		return shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void showsAllFieldsOfAProduct() {
		Detail d = open(102);
		assertEquals("Kestrel Kestrel Pro 16", text(d, R.id.detail_name));
		assertEquals("16 Zoll, 32 GB RAM, 1 TB SSD", text(d, R.id.detail_subtitle));
		assertEquals("Aktion: 200 € gespart", text(d, R.id.details_specialActionText));
		// Prices use the German format with a non-breaking space before the euro sign, as in
		// 1.499,00.
		assertEquals("1.499,00\u00a0€", text(d, R.id.detail_price));
		assertEquals("statt 1.699,00\u00a0€", text(d, R.id.detail_strikeThroughPrice));
		// The old price is struck through by a paint flag, not by its text.
		assertTrue((((TextView) d.findViewById(R.id.detail_strikeThroughPrice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
		assertFalse(shown(d, R.id.detail_basePrice));
		assertEquals("Nur noch 4 Stück", text(d, R.id.detail_availability));
		assertEquals(0xFFEF6C00, ((TextView) d.findViewById(R.id.detail_availability)).getCurrentTextColor());
		assertEquals("Lieferung in 1-2 Werktagen", text(d, R.id.detail_deliveryUntil));
		assertFalse(shown(d, R.id.detail_specialDeliveryText));
		assertFalse(shown(d, R.id.detail_outlet_badge));
		// With ratings present, the no-ratings hint is hidden and the count is shown.
		assertFalse(shown(d, R.id.details_noratings));
		assertEquals("2", text(d, R.id.details_ratingsCount));
		assertEquals("Kraftpaket für Kreative.", text(d, R.id.detail_teaserText));
		assertTrue(html(d, R.id.detail_detailText).contains("Arbeitsspeicher</td><td class=\"techDataCol2\">32 GB"));
		assertFalse(shown(d, R.id.detail_regulationText));
		assertFalse(shown(d, R.id.details_productTiles));

		// base price without strike price, regulation text, tiles and badge, outlet, special delivery
		Detail beans = open(402);
		// Product 402 has a base price per kilogram and no old price.
		assertEquals("Grundpreis: 19,90\u00a0€ / 1 kg", text(beans, R.id.detail_basePrice));
		assertFalse(shown(beans, R.id.detail_strikeThroughPrice));
		Detail game = open(503);
		// The regulation text loads on its own, so it is awaited before its HTML is read.
		waitFor(() -> shown(game, R.id.detail_regulationText));
		assertTrue(html(game, R.id.detail_regulationText).contains("ab 18 Jahren freigegeben"));
		Detail notebook = open(101);
		assertTrue(shown(notebook, R.id.detail_badge));
		ViewGroup tiles = notebook.findViewById(R.id.details_tilesScrollItemContainer);
		assertEquals(2, tiles.getChildCount());
		// coming back to the screen reloads the product and keeps its two tiles
		((TextView) notebook.findViewById(R.id.detail_name)).setText("");
		// Clearing the name first lets the test see when the reload after onResume has finished.
		notebook.onResume();
		waitFor(() -> !text(notebook, R.id.detail_name).isEmpty());
		// The reload must not add the two tiles again, so the count stays at 2.
		assertEquals(2, tiles.getChildCount());
		assertTrue(shown(open(103), R.id.detail_outlet_badge));
		assertEquals("Lieferung per Spedition", text(open(203), R.id.detail_specialDeliveryText));
	}

	@Test
	public void withoutRatingsTheSummaryIsHidden() {
		Detail d = open(502);
		// With no ratings the summary is hidden, and the block does not open the ratings list.
		assertFalse(shown(d, R.id.details_ratings));
		assertTrue(shown(d, R.id.details_noratings));
		d.findViewById(R.id.details_ratingsContainer).performClick();
		assertEquals(null, shadowOf(d).getNextStartedActivity());
	}

	@Test
	public void addToCartRaisesTheBadgeAndStopsAtTwelve() {
		Detail d = open(101);
		Button cart = (Button) d.findViewById(R.id.detail_btnCart);
		cart.performClick();
		// The cart patch in the top bar shows the number of pieces in the cart.
		assertEquals("1", text(d, R.id.part_top_cart_patch));
		for (int i = 0; i < 12; i++)
			cart.performClick();
		// Thirteen clicks in all, but the count stops at 12 and the button is disabled once that
		// limit is reached.
		assertEquals(12, CartController.getProductCount(101));
		assertFalse(cart.isEnabled());
	}

	@Test
	public void wishlistButtonLogsInFirstThenAdds() throws Exception {
		// A null login means nobody is logged in, so the wishlist button starts Login for a
		// result.
		Alternate.setLoginData(null);
		String email = user("detail" + System.nanoTime() + "@example.org");
		Detail d = open(402);
		d.findViewById(R.id.detail_btnWishlist).performClick();
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// The user registered above is logged in only now, as if the Login screen had done it.
		loggedIn(email);
		shadowOf(d).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> "Der Artikel steht auf der Wunschliste.".equals(ShadowToast.getTextOfLatestToast()));
		// The new account has only this product on its wishlist.
		assertEquals(Arrays.asList(402), new WishlistLoader().load());
	}

	@Test
	public void restrictedArticleStopsAtItsAmount() {
		Detail d = open(501);
		Button cart = (Button) d.findViewById(R.id.detail_btnCart);
		// Product 501 allows two pieces, which its availability text shows once it has loaded.
		waitFor(() -> text(d, R.id.detail_availability).equals("2 Stück verfügbar"));
		for (int i = 0; i < 3; i++)
			cart.performClick();
		// The third click adds no piece.
		assertEquals(2, CartController.getProductCount(501));
		assertFalse(cart.isEnabled());

		Detail none = open(502);
		waitFor(() -> text(none, R.id.detail_availability).equals("Nicht verfügbar"));
		// An unavailable product gets its own text color and a disabled cart button.
		assertEquals(0xFFCC0000, ((TextView) none.findViewById(R.id.detail_availability)).getCurrentTextColor());
		assertFalse(((Button) none.findViewById(R.id.detail_btnCart)).isEnabled());
	}

	@Test
	public void shareSendsNameAndLink() {
		Detail d = open(102);
		d.findViewById(R.id.detail_btnRecomment).performClick();
		Intent chooser = shadowOf(d).getNextStartedActivity();
		// The share button wraps an ACTION_SEND in a chooser, and the inner intent sits in
		// EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Kestrel Kestrel Pro 16", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/html/product/102"));
	}

	@Test
	public void picturesOpenProdpicsAtTheTappedPicture() {
		Detail d = open(101);
		d.findViewById(R.id.detail_picContainer).performClick();
		Prodpics all = Robolectric.buildActivity(Prodpics.class, shadowOf(d).getNextStartedActivity()).setup().get();
		Gallery gallery = (Gallery) all.findViewById(R.id.prodpics_gallery);
		// The large picture area opens the gallery with all three pictures, starting at the first.
		assertEquals(3, gallery.getCount());
		assertEquals(0, gallery.getSelectedItemPosition());

		d.findViewById(R.id.detail_smallpic2).performClick();
		Prodpics second = Robolectric.buildActivity(Prodpics.class, shadowOf(d).getNextStartedActivity()).setup().get();
		// The second small picture opens the gallery at position 2.
		assertEquals(2, ((Gallery) second.findViewById(R.id.prodpics_gallery)).getSelectedItemPosition());
	}

	@Test
	public void productWithoutPicturesShowsItsText() {
		Detail d = open(403);
		// Product 403 has no pictures, so the small pictures are hidden and the placeholder text
		// is shown.
		assertFalse(shown(d, R.id.detail_smallpic1));
		assertEquals("Bild folgt in Kürze", text(d, R.id.detail_picText));
	}

	@Test
	public void ratingsBlockOpensTheRatingsList() {
		Detail d = open(101);
		d.findViewById(R.id.details_ratingsContainer).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(Ratings.class.getName(), next.getComponent().getClassName());
		Ratings r = Robolectric.buildActivity(Ratings.class, next).setup().get();
		ListView list = (ListView) r.findViewById(R.id.ratings_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		// getView with a null convertView builds the first row straight from the adapter, without
		// laying out the list.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Jana K.", ((TextView) first.findViewById(R.id.ratings_item_username)).getText().toString());
		assertEquals("Leicht, leise und schnell.", ((TextView) first.findViewById(R.id.ratings_item_text)).getText().toString());
	}

	@Test
	public void energyLabelOpensImageZoom() {
		Detail d = open(201);
		d.findViewById(R.id.ee2015_arrow).performClick();
		Intent next = shadowOf(d).getNextStartedActivity();
		assertEquals(ImageZoom.class.getName(), next.getComponent().getClassName());
		ImageZoom zoom = Robolectric.buildActivity(ImageZoom.class, next).setup().get();
		WebView web = (WebView) zoom.findViewById(R.id.dlg_imgage_big_web);
		waitFor(() -> web.getVisibility() == View.VISIBLE);
		// The zoom screen wraps the label image in HTML, so the image's file name appears in the
		// loaded data.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("201_label.png"));

		// without a URL the screen closes before a load starts, which would hide the web view
		ImageZoom none = Robolectric.buildActivity(ImageZoom.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(View.VISIBLE, none.findViewById(R.id.dlg_imgage_big_web).getVisibility());
	}

	@Test
	public void aNewerPictureIsNotReplacedByAnOlderLoad() {
		ImageCache.flush();
		// Loading 102 into the cache first makes its bitmap the exact object the view must end up
		// showing.
		Bitmap newer = ImageCache.load("/pix/prod/102_1.jpg", DiskCache.FileType.PRODPIC_BIG);
		CacheableImageView view = new CacheableImageView(RuntimeEnvironment.getApplication());
		view.loadImage(DiskCache.FileType.PRODPIC_BIG, "/pix/prod/101_1.jpg");
		// The 101 load starts first but may finish later, and its result must not overwrite the
		// newer 102 picture.
		view.loadImage(DiskCache.FileType.PRODPIC_BIG, "/pix/prod/102_1.jpg");
		// Runs the pending background tasks so that both loads finish.
		waitForTasks();
		ImageView image = view.findViewById(R.id.view_cacheable_image_image);
		// assertSame checks the bitmap instance itself, so a picture from the older 101 load would
		// fail.
		assertSame(newer, ((BitmapDrawable) image.getDrawable()).getBitmap());
	}

	/** Makes a PDF viewer known to the system. */
	private static void pdfViewer() throws Exception {
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfViewer");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addDataType("application/pdf");
		// Registering the activity alone is not enough; the filter for ACTION_VIEW with the PDF
		// type is what lets the package manager resolve it as a viewer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, filter);
	}

	/** Taps the data sheet link and returns the viewer's request, whose file holds the whole PDF. */
	private static ShadowActivity.IntentForResult dataSheetShown(Detail d) throws Exception {
		d.findViewById(R.id.ee2015_datasheetLink).performClick();
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// A one-element array lets the lambda store the intent it found.
		waitFor(() -> (started[0] = shadowOf(d).getNextStartedActivityForResult()) != null);
		assertEquals(AlternateActivity.VIEW_PDF_REQUEST_CODE, started[0].requestCode);
		assertEquals("application/pdf", started[0].intent.getType());
		// The intent points at the downloaded file on the device, not at the web URL.
		File pdf = new File(started[0].intent.getData().getPath());
		// ISO-8859-1 maps each byte to one char, so the check reads the raw header bytes.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
		return started[0];
	}

	@Test
	public void dataSheetIsDownloadedShownAndRemoved() throws Exception {
		pdfViewer();
		Detail d = open(201);
		ShadowActivity.IntentForResult started = dataSheetShown(d);
		shadowOf(d).receiveResult(started.intent, Activity.RESULT_OK, null);
		// When the viewer returns, Detail deletes the temporary file.
		assertFalse(new File(started.intent.getData().getPath()).exists());
	}

	@Test
	public void failedDataSheetDownloadIsOfferedOnlineAndLoadedAgainLater() throws Exception {
		pdfViewer();
		Detail d = open(201);
		// With the backend down, the download fails.
		backendDown();
		d.findViewById(R.id.ee2015_datasheetLink).performClick();
		String online = d.getString(R.string.pdf_show_online_dialog_title);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& online.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// A failed download offers the sheet online; once the backend is back, another tap
		// downloads and shows the file, so the earlier failure is not kept.
		backendUp();
		dataSheetShown(d);
	}

	@Test
	public void withoutPdfViewerItAsksToShowTheDataSheetOnline() {
		Detail d = open(201);
		d.findViewById(R.id.ee2015_datasheetLink).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(d.getString(R.string.pdf_show_online_dialog_title), shadowOf(dlg).getTitle().toString());
		// Accepting starts a view of the online data sheet URL.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The start is posted, so the main looper runs before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent online = shadowOf(d).getNextStartedActivity();
		assertTrue(online.getData().toString().endsWith("/pix/ee/201_datasheet.pdf"));
	}

	@Test
	public void missingIdClosesTheScreen() {
		Detail d = Robolectric.buildActivity(Detail.class).setup().get();
		assertTrue(d.isFinishing());
	}

	@Test
	public void stoppedBackendShowsTheUnavailableDialog() throws Exception {
		backendDown();
		// Built with the backend down, so the product load fails and Detail shows the unavailable
		// dialog instead of its content.
		Detail d = Robolectric.buildActivity(Detail.class, new Intent().putExtra(Detail.PRODUCT_ID_PARAM, 101)).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dlg.isShowing());
		assertEquals(d.getString(R.string.alert_backend_unavailable_title), shadowOf(dlg).getTitle().toString());
	}
}

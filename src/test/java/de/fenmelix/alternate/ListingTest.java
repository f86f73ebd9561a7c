/*
 * Opens the product listing for a category tree id or for a list of nav ids and checks the rows,
 * the sort dialog and its saved choice, and the filter popup as it narrows and widens the results.
 * It also checks empty results and a sort change made while the first load is still running. Most
 * tests open Listing through open, which waits until the loading spinner is gone, and read the
 * product ids straight from the list adapter. The listing cache is flushed before each test, so
 * every listing loads fresh.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.fenmelix.alternate.bean.Filter;
import de.fenmelix.alternate.control.UserPreferences;
import de.fenmelix.alternate.control.cache.ListingProductCache;
import de.fenmelix.alternate.view.FilterPopup;
import de.fenmelix.alternate.view.ProductListItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 4: the listing of a category or nav id with its sort dialog, filter popup and rows.
 */
public class ListingTest extends AppTest {

	@Before
	public void reset() {
		// Without the flush, a listing cached by an earlier test, with its sort, would be shown
		// without a new load.
		ListingProductCache.flush();
	}

	private static Listing open(Intent intent) {
		Listing listing = Robolectric.buildActivity(Listing.class, intent).setup().get();
		// The spinner hides once the load is done, whether or not there are results.
		waitFor(() -> listing.findViewById(R.id.listing_spinner).getVisibility() == View.GONE);
		return listing;
	}

	private static Listing category(int treeId, String name) {
		return open(new Intent().putExtra(Listing.PARAM_TREE_ELEMENT_ID, treeId).putExtra(Listing.PARAM_NAV_ID_NAME, name));
	}

	private static List<Object> ids(Listing listing) {
		ListAdapter adapter = ((ListView) listing.findViewById(R.id.listing_list)).getAdapter();
		List<Object> ids = new ArrayList<Object>();
		// A list that has no adapter yet gives an empty id list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			ids.add(adapter.getItem(i));
		return ids;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void listsCategoryRowsAndOpensDetail() {
		Listing listing = category(11, "Notebooks");
		assertEquals("Notebooks", ((TextView) listing.findViewById(R.id.listing_name)).getText().toString());
		assertEquals(Arrays.asList(101, 102, 103, 104), ids(listing));

		ListView list = (ListView) listing.findViewById(R.id.listing_list);
		// getView builds row 2, which is product 103, outside the layout; its data fills in after
		// its own load, which is awaited.
		ProductListItemView row = (ProductListItemView) list.getAdapter().getView(2, null, list);
		waitFor(() -> row.findViewById(R.id.listing_item_data).getVisibility() == View.VISIBLE);
		assertEquals("Nordlicht", text(row, R.id.listing_item_manufacturer));
		assertEquals("AeroBook 13 (B-Ware)", text(row, R.id.listing_item_name));
		assertEquals("13 Zoll, 8 GB RAM, 256 GB SSD", text(row, R.id.listing_item_subtitle));
		// The non-breaking space before the euro sign is replaced so that the expected text can
		// use a plain space.
		assertEquals("649,00 €", text(row, R.id.listing_item_price).replace('\u00a0', ' '));
		assertEquals("(1)", text(row, R.id.listing_item_ratingsCount));
		TextView availability = row.findViewById(R.id.listing_item_availability);
		assertEquals("Nur noch 1 Stück", availability.getText().toString());
		assertEquals(Color.parseColor("#EF6C00"), availability.getCurrentTextColor());
		assertEquals(View.VISIBLE, row.findViewById(R.id.listing_item_outlet_badge).getVisibility());

		// Position 1 is product 102, which travels to Detail as the "ID" extra.
		list.performItemClick(null, 1, 0);
		Intent detail = shadowOf(listing).getNextStartedActivity();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getExtras().get("ID"));
	}

	@Test
	public void sortDialogReordersAndIsKept() {
		Listing listing = category(11, "Notebooks");
		listing.findViewById(R.id.listing_sortBtn).performClick();
		// The choices follow the option indexes: 0 relevance, 1 price up, 2 price down, ...
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Sorted by ascending price, 103 at 649.00 comes first.
		waitFor(() -> ids(listing).equals(Arrays.asList(103, 104, 101, 102)));
		// The choice is saved, so a listing opened later sorts the same way.
		assertEquals("PRICE_ASC", UserPreferences.load(UserPreferences.KEY_LISTING_SORT_OPTION));
		assertEquals(Arrays.asList(103, 104, 101, 102), ids(category(11, "Notebooks")));
	}

	@Test
	public void sortingWhileTheListLoadsReportsNoFailure() {
		// holds the background tasks, so the first load is still running when the sort changes
		CountDownLatch hold = new CountDownLatch(1);
		// The serial executor runs one task at a time in order, so this blocking task keeps the
		// listing's load queued behind it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		Listing listing;
		try {
			// Opened directly, without open, because the spinner cannot hide while the load is
			// held.
			listing = Robolectric.buildActivity(Listing.class, new Intent().putExtra(Listing.PARAM_TREE_ELEMENT_ID, 11)).setup().get();
			listing.findViewById(R.id.listing_sortBtn).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		} finally {
			// Released in finally so that a failing step never leaves the executor blocked for
			// later tests.
			hold.countDown();
		}
		waitFor(() -> ids(listing).equals(Arrays.asList(103, 104, 101, 102)));
		// The sort dialog has closed, and no error alert has taken its place.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the filter popup and chooses one value, as a tap on its row does. */
	private static void choose(Listing listing, int group, int child) {
		listing.findViewById(R.id.listing_filterBtn).performClick();
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ExpandableListView values = popup.getContentView().findViewById(R.id.popup_filter_list);
		values.expandGroup(group);
		// getPackedPositionForChild packs group and child, and getFlatListPosition turns that into
		// the row index the click needs; this works only once the group is expanded.
		values.performItemClick(null, values.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// A choice closes the popup and reloads the listing.
		assertTrue(!popup.isShowing());
	}

	@Test
	public void filterNarrowsWidensAndShowsNoResult() {
		Listing listing = category(11, "Notebooks");
		View filterBtn = listing.findViewById(R.id.listing_filterBtn);
		assertEquals(View.VISIBLE, filterBtn.getVisibility());
		TextView noResult = listing.findViewById(R.id.listing_no_result);

		// Groups: Farbe (Blau, Grau, Silber), Speicher (1 TB, 256 GB, 512 GB); "Preis" is dropped.
		choose(listing, 0, 2);
		// Silber leaves 101 and 103.
		assertEquals(Arrays.asList(101, 103), ids(listing));

		filterBtn.performClick();
		ExpandableListView values = popup().getContentView().findViewById(R.id.popup_filter_list);
		assertEquals("Farbe", text(values.getExpandableListAdapter().getGroupView(0, true, null, values), R.id.row_name));
		View silver = values.getExpandableListAdapter().getChildView(0, 2, false, null, values);
		assertEquals("Silber", text(silver, R.id.grp_child));
		// The chosen value is still checked when the popup opens again.
		assertTrue(((CheckBox) silver.findViewById(R.id.filter_checkButton)).isChecked());
		popup().dismiss();

		// Adding 1 TB to Silber leaves nothing, and the message names the filter as the cause.
		choose(listing, 1, 0);
		assertEquals(Arrays.asList(), ids(listing));
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(listing.getString(R.string.listing_no_result_cause_filter), noResult.getText().toString());
		assertEquals(View.GONE, listing.findViewById(R.id.listing_list).getVisibility());

		// Choosing a value that is already chosen removes it, which restores the previous results.
		choose(listing, 1, 0);
		assertEquals(Arrays.asList(101, 103), ids(listing));
		assertEquals(View.GONE, noResult.getVisibility());
		choose(listing, 0, 2);
		// Removing Silber as well brings back all four products.
		assertEquals(Arrays.asList(101, 102, 103, 104), ids(listing));
	}

	@Test
	public void closingTheFilterPopupTellsItsListenerOnce() {
		Listing listing = category(11, "Notebooks");
		FilterPopup filter = new FilterPopup(listing.findViewById(R.id.listing_filterBtn), new ArrayList<Filter>(), new ArrayList<Integer>());
		// An array, so the anonymous listener can change the counter.
		int[] told = { 0 };
		filter.setOnDismissListener(new FilterPopup.OnDismissListener() {
			@Override
			public void onDismiss() {
				told[0]++;
			}
		});
		filter.show();
		filter.dismiss();
		// One dismiss reaches the listener exactly once.
		assertEquals(1, told[0]);
	}

	@Test
	public void noFilterButtonWithoutFilters() {
		// Kaffee only has the price column, which the app drops; nav id listings load no filter.
		assertEquals(View.GONE, category(20, "Kaffee & Küche").findViewById(R.id.listing_filterBtn).getVisibility());
		// Nav id 7013 lists products 301 and 302.
		Listing byNavId = open(new Intent().putExtra(Listing.PARAM_NAV_IDS, new long[] { 7013 }));
		assertEquals(Arrays.asList(301, 302), ids(byNavId));
		assertEquals(View.GONE, byNavId.findViewById(R.id.listing_filterBtn).getVisibility());
	}

	@Test
	public void emptyListingShowsNoResultOrBlamesTheSorting() {
		TextView noResult = category(15, "Webcams").findViewById(R.id.listing_no_result);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals("Keine Produkte gefunden.", noResult.getText().toString());

		// a sort that narrows and leaves nothing names itself as the cause
		UserPreferences.save(UserPreferences.KEY_LISTING_SORT_OPTION, "AVAILABLE");
		// AVAILABLE is saved as the sort for later listings, so the next open uses it.
		noResult = category(15, "Webcams").findViewById(R.id.listing_no_result);
		assertEquals(View.VISIBLE, noResult.getVisibility());
		assertEquals(noResult.getContext().getString(R.string.listing_no_result_cause_sorting), noResult.getText().toString());
	}
}

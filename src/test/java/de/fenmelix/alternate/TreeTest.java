/*
 * Tests the category tree screens, Home and Tree, and their product highlight. Each test starts
 * with an empty tree and an empty highlight cache. One test walks from Home's first level into the
 * Tree for "Computer" and on to a Listing. Another follows highlight images to a Listing or a
 * Detail, and a third recovers from a failed load through the reload button. The helpers find the
 * list inside the part_tree_list container, read a row's name, and click a row to return the
 * intent it started.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.cache.Cache;
import de.fenmelix.alternate.control.cache.ProductHighlightCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class TreeTest extends AppTest {
	@Before
	public void emptyCaches() {
		Cache.TREE_ROOT = new TreeElement();
		ProductHighlightCache.flush();
	}

	@Test
	public void homeLoadsTreeShowsBadgeInnerNodeOpensTreeLeafOpensListing() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ListView list = treeList(home);
		// Rows exist only once the tree has loaded, so the three first-level rows are waited for.
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("Computer", rowText(list, 0));
		// The "new" badge must be hidden on the first row and shown on the third.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.tree_item_new_badge).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.tree_item_new_badge).getVisibility());

		shadowOf(list).performItemClick(0);
		Intent tree = shadowOf(home).getNextStartedActivity();
		assertEquals(Tree.class.getName(), tree.getComponent().getClassName());
		Tree computer = Robolectric.buildActivity(Tree.class, tree).setup().get();
		assertEquals("Computer", ((TextView) computer.findViewById(R.id.tree_name)).getText().toString());
		ListView sub = treeList(computer);
		waitFor(() -> sub.getChildCount() == 3);
		assertEquals("Notebooks", rowText(sub, 0));

		shadowOf(sub).performItemClick(0);
		Intent listing = shadowOf(computer).getNextStartedActivity();
		assertEquals(Listing.class.getName(), listing.getComponent().getClassName());
		// The leaf "Notebooks" passes its tree element id 11 and its name to Listing.
		assertEquals(11, listing.getIntExtra(Listing.PARAM_TREE_ELEMENT_ID, 0));
		assertEquals("Notebooks", listing.getStringExtra(Listing.PARAM_NAV_ID_NAME));
	}

	@Test
	public void highlightPictureShowsAndOpensListingOrDetail() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ImageView picture = home.findViewById(R.id.view_product_highlight_image);
		waitFor(() -> picture.getVisibility() == View.VISIBLE && picture.getDrawable() != null);

		// Computer's highlight leads to the listing of nav id 7011
		Intent intent = openTree(home, 0);
		Tree computer = Robolectric.buildActivity(Tree.class, intent).setup().get();
		waitFor(() -> computer.findViewById(R.id.view_product_highlight_image).getVisibility() == View.VISIBLE);
		computer.findViewById(R.id.highlight).performClick();
		Intent listing = shadowOf(computer).getNextStartedActivity();
		assertEquals(Listing.class.getName(), listing.getComponent().getClassName());
		// Listing receives the nav ids as a long array, here the single id 7011.
		assertArrayEquals(new long[] { 7011 }, listing.getLongArrayExtra(Listing.PARAM_NAV_IDS));

		// Zubehoer's highlight leads to product 501
		Intent zubehoer = openTree(computer, 2);
		Tree accessories = Robolectric.buildActivity(Tree.class, zubehoer).setup().get();
		waitFor(() -> accessories.findViewById(R.id.view_product_highlight_image).getVisibility() == View.VISIBLE);
		accessories.findViewById(R.id.highlight).performClick();
		Intent detail = shadowOf(accessories).getNextStartedActivity();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, detail.getIntExtra("ID", 0));
	}

	@Test
	public void treeLoadFailureShowsReloadButtonThatLoadsOnceBackendIsUp() throws Exception {
		backendDown();
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		View reload = home.findViewById(R.id.inc_reload_btn);
		waitFor(() -> reload.getVisibility() == View.VISIBLE);
		backendUp();
		reload.performClick();
		ListView list = treeList(home);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals(View.GONE, reload.getVisibility());
	}

	private Intent openTree(Activity activity, int position) {
		ListView list = treeList(activity);
		waitFor(() -> list.getChildCount() > position);
		// Clears older started intents so the intent returned is the one started by this click.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(list).performItemClick(position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		return intent;
	}

	private static ListView treeList(Activity activity) {
		// The ListView is the first child of the part_tree_list container, not the container
		// itself.
		return (ListView) ((ViewGroup) activity.findViewById(R.id.part_tree_list)).getChildAt(0);
	}

	private static String rowText(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tree_item_name)).getText().toString();
	}
}

/*
 * Checks the cart screen against a cart filled before each test: the rows, their counts and
 * prices, the cart total, and how the plus and minus buttons change the entries until the cart is
 * empty. The setup runs before the activity is built, so the screen loads exactly this cart.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.PriceFormatter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 6: the cart lists its entries and +/- change them.
 */
public class CartTest extends AppTest {

	@Before
	public void fillCart() {
		// Clearing first keeps entries left by other tests out of this cart, so the screen shows
		// exactly two rows.
		CartController.clear();
		CartController.add(302, 12);
		// add puts product 302 in once and inc raises it to two pieces, which the first row later
		// shows as "2".
		CartController.inc(302);
		CartController.add(103, 12);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsEntriesAndChangesAmounts() {
		Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.cart_list);
		// The rows are built after a background load; waiting for both rows and the visible
		// container keeps getChildAt from reading an empty list.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2 && cart.findViewById(R.id.cart_container).getVisibility() == View.VISIBLE);

		View row = list.getChildAt(0);
		List<String> texts = visibleTexts(row);
		assertTrue(texts.toString(), texts.contains("Click Basic"));
		assertEquals("2", text(row, R.id.cart_item_count));
		assertEquals(PriceFormatter.format(12.99), text(row, R.id.cart_item_singlePrice));
		// The row total is count times single price: 2 × 12.99 = 25.98.
		assertEquals(PriceFormatter.format(25.98), text(row, R.id.cart_item_totalPrice));
		assertNotEquals(R.drawable.no_pic_small, shadowOf(((ImageView) row.findViewById(R.id.cart_item_image)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.cart_item_outlet_badge).getVisibility());
		// The cart total adds the second entry: 674.98 − 25.98 leaves 649.00 for the single piece
		// of product 103.
		assertEquals(PriceFormatter.format(674.98), text(cart.getWindow().getDecorView(), R.id.cart_totalPrice));

		row.findViewById(R.id.cart_item_btnPlus).performClick();
		// The click's update is posted to the main looper, so the looper must run before the texts
		// are read.
		ShadowLooper.idleMainLooper();
		assertEquals("3", text(list.getChildAt(0), R.id.cart_item_count));
		// Three pieces of 302 give 38.97, and adding 649.00 gives 687.97.
		assertEquals(PriceFormatter.format(687.97), text(cart.getWindow().getDecorView(), R.id.cart_totalPrice));

		// - on the last piece removes the entry
		list.getChildAt(1).findViewById(R.id.cart_item_btnMinus).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getChildCount());
		// Only the three pieces of 302 remain: 3 × 12.99 = 38.97.
		assertEquals(PriceFormatter.format(38.97), text(cart.getWindow().getDecorView(), R.id.cart_totalPrice));

		// Three minus clicks take the last row from 3 to 0 pieces, which removes it and leaves the
		// cart empty.
		for (int i = 0; i < 3; i++) {
			list.getChildAt(0).findViewById(R.id.cart_item_btnMinus).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_emptyHint).getVisibility());
		// An empty cart hides the list container and shows the hint instead.
		assertEquals(View.GONE, cart.findViewById(R.id.cart_container).getVisibility());
	}
}

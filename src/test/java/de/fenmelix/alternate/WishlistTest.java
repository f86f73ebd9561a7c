/*
 * Drives the Wishlist activity under Robolectric against the shop backend. Without a verified
 * login the activity first starts Login for a result. Once that result comes back, it loads the
 * entries that WishlistLoader added into its list. Each test starts with no login data and a new
 * user, so entries from earlier tests never appear. The tests cover tap and long-press actions,
 * the empty state, logout from the logo popup, and a login that has expired after a long idle
 * time.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import de.fenmelix.alternate.control.loader.WishlistLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class WishlistTest extends AppTest {
	private String email;

	@Before
	public void freshUser() throws Exception {
		// Clears the login left by the previous test, since a verified login would keep open()
		// from asking for one.
		Alternate.setLoginData(null);
		// nanoTime makes the address unique per test, so this user's wishlist starts empty, as
		// emptyWishlistShowsItsText needs.
		email = user("wish" + System.nanoTime() + "@example.org");
	}

	private static Wishlist open() {
		return Robolectric.buildActivity(Wishlist.class).setup().get();
	}

	private static ListView list(Wishlist w) {
		return (ListView) w.findViewById(R.id.wishlist_list);
	}

	private static void assertAsksLogin(Wishlist w) {
		// Takes the next activity started for a result; if the activity started none, the test
		// fails here.
		Intent login = shadowOf(w).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void loginFirstThenListTapOpensDetailLongPressRemoves() throws Exception {
		Wishlist w = Robolectric.buildActivity(Wishlist.class).setup().get();
		assertAsksLogin(w);
		// The user logs in and the two items are stored on the backend before RESULT_OK is
		// delivered, so the load that follows the login result sees both.
		loggedIn(email);
		new WishlistLoader().add(102);
		new WishlistLoader().add(201);
		shadowOf(w).receiveResult(new Intent(w, Login.class), Activity.RESULT_OK, null);
		// The list is filled asynchronously; waitFor polls until it shows.
		waitFor(() -> list(w).getVisibility() == View.VISIBLE);
		assertEquals(2, list(w).getAdapter().getCount());

		// Position 1 is the second entry, product 201, as the extra checked below confirms.
		list(w).performItemClick(null, 1, 0);
		Intent detail = shadowOf(w).getNextStartedActivity();
		assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
		assertEquals(201, detail.getIntExtra("ID", 0));

		// A long press on position 0 (product 102) opens a dialog, and its first item removes that
		// entry.
		list(w).getOnItemLongClickListener().onItemLongClick(list(w), null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Waits on the count as well as visibility, because the list can be visible again before
		// the reload has dropped the entry.
		waitFor(() -> list(w).getVisibility() == View.VISIBLE && list(w).getAdapter().getCount() == 1);
		assertEquals(201, list(w).getAdapter().getItem(0));
	}

	@Test
	public void emptyWishlistShowsItsText() {
		loggedIn(email);
		Wishlist w = open();
		View empty = w.findViewById(R.id.wishlist_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(w).getVisibility());
	}

	@Test
	public void logoutFromPopupMakesNextWishlistAskLogin() {
		loggedIn(email);
		Wishlist w = open();
		w.findViewById(R.id.part_top_logo).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView entries = (ListView) pw.getContentView().findViewById(R.id.popup_list);
		// Checks the label of entry 10 before clicking it, so a reordered menu fails here instead
		// of clicking another entry.
		assertEquals("Abmelden", entries.getAdapter().getItem(10));
		entries.performItemClick(null, 10, 10);
		assertFalse(Alternate.getLoginData().isVerified());
		assertTrue(w.isFinishing());
		assertAsksLogin(open());
	}

	@Test
	public void loginIdleFiveHoursIsNoLongerVerified() {
		loggedIn(email);
		// 5 * 3600 * 1000 = 18,000,000 ms is five hours, and 60,000 ms more puts the last activity
		// five hours and one minute ago.
		Alternate.getLoginData().setLastActivity(System.currentTimeMillis() - 5 * 3600 * 1000 - 60000);
		assertAsksLogin(open());
	}
}

/*
 * Tests the top bar, using Home as the host screen. Before each test the tree, the cart and the
 * login are reset and a new Home is built. The popup can be opened in three ways and must offer
 * eleven entries, each starting a given activity with a given "pageid" extra. The cart badge and
 * the cart and search buttons are also checked. popupList reads the latest popup window the
 * application has shown, so it only gives the right list after the popup has opened.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.fenmelix.alternate.bean.CartEntry;
import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.CartController;
import de.fenmelix.alternate.control.cache.Cache;

import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TopBarTest extends AppTest {
	private Home home;

	@Before
	public void openHome() {
		Cache.TREE_ROOT = new TreeElement();
		CartController.setEntries(new LinkedList<CartEntry>());
		Alternate.setLoginData(null);
		home = Robolectric.buildActivity(Home.class).setup().get();
	}

	@Test
	public void logoIndicatorAndMenuKeyOpenThePopupWithItsEntries() {
		// Each opener runs in turn on the same Home. Back closes the popup between runs and must
		// not finish the activity.
		for (Runnable open : new Runnable[] {
				() -> home.findViewById(R.id.part_top_logo).performClick(),
				() -> home.findViewById(R.id.part_top_popup_open_indicator).performClick(),
				() -> home.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)) }) {
			open.run();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			ImageView indicator = home.findViewById(R.id.part_top_popup_open_indicator);
			assertEquals(R.drawable.ic_popup_close, shadowOf(indicator.getDrawable()).getCreatedFromResId());
			assertEquals(11, popupList().getAdapter().getCount());
			// The last entry, index 10, must be the login entry, since openHome cleared the login
			// data.
			assertEquals(home.getString(R.string.popup_entry_login), popupList().getAdapter().getItem(10));
			home.onBackPressed();
			assertFalse(popup.isShowing());
			assertFalse(home.isFinishing());
		}
	}

	@Test
	public void eachEntryStartsItsScreen() {
		// Each row holds the activity that the entry at that index starts and its expected
		// "pageid" extra. 0 is also the default passed to getIntExtra, so a row with 0 passes
		// whether the extra is missing or zero.
		Object[][] expected = { { Home.class, 0 }, { Search.class, 0 }, { Cart.class, 0 }, { Wishlist.class, 0 },
				{ StaticWeb.class, 2 }, { StaticWeb.class, 1 }, { StaticWeb.class, 33 }, { StaticWeb.class, 32 },
				{ StaticWeb.class, 3 }, { StaticWeb.class, 35 }, { Login.class, 0 } };
		for (int i = 0; i < expected.length; i++) {
			// The popup is opened again each round so popupList reads a popup that has just been
			// shown.
			home.openOptionsMenu();
			shadowOf(popupList()).performItemClick(i);
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) expected[i][0]).getName(), started.getComponent().getClassName());
			assertEquals(expected[i][1], started.getIntExtra("pageid", 0));
		}
	}

	@Test
	public void cartBadgeShowsTheCountAndNinePlusAboveNine() {
		TextView patch = home.findViewById(R.id.part_top_cart_patch);
		assertEquals(View.GONE, patch.getVisibility());
		// Two adds of the same product at the maximum amount must give a badge of "2"; after eight
		// more, ten in all, it must read "9+". A new Home is built each time so the badge is read
		// as set up when that screen was created.
		CartController.add(101, CartController.MAX_ARTICLE_AMOUNT);
		CartController.add(101, CartController.MAX_ARTICLE_AMOUNT);
		Home shown = Robolectric.buildActivity(Home.class).setup().get();
		patch = shown.findViewById(R.id.part_top_cart_patch);
		assertEquals(View.VISIBLE, patch.getVisibility());
		assertEquals("2", patch.getText().toString());
		for (int i = 0; i < 8; i++) CartController.add(101, CartController.MAX_ARTICLE_AMOUNT);
		shown = Robolectric.buildActivity(Home.class).setup().get();
		assertEquals("9+", ((TextView) shown.findViewById(R.id.part_top_cart_patch)).getText().toString());
	}

	@Test
	public void cartAndSearchButtonsOpenTheirScreens() {
		home.findViewById(R.id.part_top_btn_cart).performClick();
		assertEquals(Cart.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.part_top_btn_search).performClick();
		assertEquals(Search.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private ListView popupList() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
	}
}

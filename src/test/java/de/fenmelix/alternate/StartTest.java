/*
 * Covers app start. SplashScreen must stay up for at least two seconds, load the category tree and
 * then start Home, which lists the first level. Each test begins with an empty Cache.TREE_ROOT, so
 * any tree seen has to come from a load in that test. Two tests call backendDown so the splash
 * shows its failure dialog, then either retry after backendUp or cancel.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import de.fenmelix.alternate.bean.TreeElement;
import de.fenmelix.alternate.control.cache.Cache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {
	@Before
	public void emptyTree() {
		Cache.TREE_ROOT = new TreeElement();
	}


	@Test
	public void splashStaysTwoSecondsLoadsTreeThenHomeShowsFirstLevel() {
		long start = System.currentTimeMillis();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// A one-element array lets the lambda keep the intent it found, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		// Measured from before the splash is built, so the two seconds cover the whole start.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertEquals(Home.class.getName(), next[0].getComponent().getClassName());

		Home home = Robolectric.buildActivity(Home.class, next[0]).setup().get();
		waitFor(() -> visibleTexts(home.getWindow().getDecorView()).contains("Gaming"));
		assertTrue(visibleTexts(home.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Computer", "Kaffee & Küche")));
	}

	@Test
	public void backendFailureShowsDialogAndRetryLoadsOnceBackIsUp() throws Exception {
		backendDown();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.alert_backend_unavailable_title), shadowOf(dlg).getTitle().toString());
		// The tree stays empty while the backend is down, so the three children counted later can
		// only come from the retry.
		assertTrue(Cache.TREE_ROOT.getChildren().isEmpty());

		backendUp();
		// The positive button retries the load; the negative one, used in the last test, closes
		// the splash.
		dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
		assertEquals(Home.class.getName(), next[0].getComponent().getClassName());
		assertEquals(3, Cache.TREE_ROOT.getChildren().size());
	}

	@Test
	public void cancelClosesTheSplashScreen() throws Exception {
		backendDown();
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> splash.isFinishing());
	}
}

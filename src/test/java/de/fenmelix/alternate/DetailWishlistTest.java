package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import de.fenmelix.alternate.control.loader.WishlistLoader;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Detail's wishlist button (activity_detail comes with the detail screen's issue).
 */
public class DetailWishlistTest extends AppTest {

	@Test
	public void wishlistButtonLogsInFirstThenAdds() throws Exception {
		Alternate.setLoginData(null);
		String email = user("detail" + System.nanoTime() + "@example.org");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Detail.class).putExtra("ID", 402);
		Detail d = Robolectric.buildActivity(Detail.class, i).setup().get();
		waitFor(() -> d.findViewById(R.id.detail_container).getVisibility() == View.VISIBLE);

		d.findViewById(R.id.detail_btnWishlist).performClick();
		Intent login = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		loggedIn(email);
		shadowOf(d).receiveResult(login, Activity.RESULT_OK, null);
		waitFor(() -> "Der Artikel steht auf der Wunschliste.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(402), new WishlistLoader().load());
	}
}

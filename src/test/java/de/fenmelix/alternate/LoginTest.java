/*
 * Drives the Login activity through its form under Robolectric and checks both outcomes of a login
 * attempt. The login helper builds a fresh activity, types the given e-mail and password and
 * clicks the login button. Each test then waits for the outcome itself. Before each test the
 * global login data and the saved "user_email" preference are cleared, so one test's login or kept
 * address cannot show up in the next.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;

import de.fenmelix.alternate.control.UserPreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
	@Before
	public void reset() {
		Alternate.setLoginData(null);
		UserPreferences.save("user_email", null);
	}

	private Login login(String email, String password) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.login_inputLoginname)).setText(email);
		((EditText) login.findViewById(R.id.login_inputPassword)).setText(password);
		login.findViewById(R.id.login_btnLogin).performClick();
		return login;
	}

	@Test
	public void rightDataClosesWithOkToastAndKeepsEmail() throws Exception {
		String email = user("login@example.org");
		Login login = login(email, PASSWORD);
		// The attempt is not finished when performClick returns, so the result code, toast and
		// login state are read only once the activity is finishing.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("Sie sind angemeldet.", ShadowToast.getTextOfLatestToast());
		assertTrue(Alternate.getLoginData().isVerified());

		// The login data is cleared again before the second activity is built, so the e-mail
		// expected in its field has to come from what the first login kept.
		Alternate.setLoginData(null);
		Login next = Robolectric.buildActivity(Login.class).setup().get();
		assertEquals(email, ((EditText) next.findViewById(R.id.login_inputLoginname)).getText().toString());
	}

	@Test
	public void wrongDataShowsAlert() throws Exception {
		Login login = login(user("login@example.org"), "falsch123");
		// ProgressDialog extends AlertDialog, so without the instanceof check a progress dialog
		// shown while the request runs would end the wait before the error alert appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("E-Mail-Adresse oder Passwort ist falsch.", shadowOf(alert).getMessage().toString());
		assertFalse(login.isFinishing());
		assertFalse(Alternate.getLoginData().isVerified());
	}
}

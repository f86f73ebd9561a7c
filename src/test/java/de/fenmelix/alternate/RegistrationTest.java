/*
 * Exercises the Registration form. fill types a valid value into each of the ten fields and can
 * pick the female salutation. submit clicks the button and returns the latest alert once it is
 * showing and is not a progress dialog. Tests then either break one input to check validation or
 * submit valid data to check account creation and login. A ProgressDialog among the shown dialogs
 * is taken as the sign that a request went out, which assertNothingSent rules out.
 */
package de.fenmelix.alternate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class RegistrationTest extends AppTest {
	/**
	 * Rebuilt in open before every test, after the login data is cleared, so each test starts with
	 * a new form and no one logged in.
	 */
	private Registration reg;

	@Before
	public void open() {
		Alternate.setLoginData(null);
		reg = Robolectric.buildActivity(Registration.class).setup().get();
	}

	private EditText field(int id) {
		return (EditText) reg.findViewById(id);
	}

	/** Fills the form validly with the e-mail, the salutation left out or chosen. */
	private void fill(String email, boolean salutation) {
		// ids and values are parallel arrays: index i of one belongs to index i of the other, so a
		// new field must be added to both at the same position. Both password fields get PASSWORD
		// so that they match.
		int[] ids = { R.id.registration_email, R.id.registration_password1, R.id.registration_password2,
				R.id.registration_firstname, R.id.registration_lastname, R.id.registration_street,
				R.id.registration_streetNo, R.id.registration_zip, R.id.registration_city, R.id.registration_phone };
		String[] values = { email, PASSWORD, PASSWORD, "Erika", "Muster", "Hauptstraße", "7",
				"12345", "Berlin", "030123" };
		for (int i = 0; i < ids.length; i++)
			field(ids[i]).setText(values[i]);
		if (salutation)
			((RadioGroup) reg.findViewById(R.id.registration_genderRadios)).check(R.id.registration_female);
	}

	private AlertDialog submit() {
		reg.findViewById(R.id.registration_btnSubmit).performClick();
		// The progress dialog is excluded because it is itself an AlertDialog and would end the
		// wait before the alert with the result.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void assertNothingSent() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog);
	}

	@Test
	public void badFieldIsMarkedWithItsMessageAndNothingSent() {
		fill("neu@example.org", true);
		// Three digits instead of five. Only the zip field must get the error background, while
		// city, which holds a valid value, keeps the normal edit_text background.
		field(R.id.registration_zip).setText("123");
		assertEquals("Die Postleitzahl muss aus 5 Ziffern bestehen.", shadowOf(submit()).getMessage().toString());
		assertEquals(R.drawable.edit_text_error, shadowOf(field(R.id.registration_zip).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.edit_text, shadowOf(field(R.id.registration_city).getBackground()).getCreatedFromResId());
		assertNothingSent();
	}

	@Test
	public void missingSalutationIsReportedAndNothingSent() {
		fill("neu@example.org", false);
		assertEquals("Bitte wählen Sie eine Anrede.", shadowOf(submit()).getMessage().toString());
		assertNothingSent();
	}

	@Test
	public void validRegistrationLogsTheUserIn() {
		// The nanoTime suffix gives each run a different address, so repeated runs do not reuse
		// one that is already registered.
		String email = "reg" + System.nanoTime() + "@example.org";
		fill(email, true);
		AlertDialog ok = submit();
		assertEquals("Ihr Konto wurde angelegt. Sie sind jetzt angemeldet.", shadowOf(ok).getMessage().toString());
		ok.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs whatever the button click posted to the main thread before the login state and the
		// next started activity are checked.
		ShadowLooper.idleMainLooper();
		assertTrue(Alternate.getLoginData().isVerified());
		assertEquals(email, Alternate.getLoginData().getLoginname());
		assertEquals(Login.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(reg.isFinishing());
	}

	@Test
	public void refusedRegistrationShowsTheStubsMessage() throws Exception {
		fill(user("vergeben@example.org"), true);
		assertEquals("Diese E-Mail-Adresse ist bereits registriert.", shadowOf(submit()).getMessage().toString());
		assertFalse(Alternate.getLoginData().isVerified());
	}
}

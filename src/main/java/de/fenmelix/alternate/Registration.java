/*
 * Collects account and address data for a new registration, checks each field, and submits it in
 * the background. onCreate binds the inputs and attaches a Validator to each checked field through
 * registerCheck, which runs the check whenever that field loses focus; validate replays that focus
 * loss on demand. The shared alert field acts as a gate: while any alert is on screen, further
 * checks and new alerts are skipped, so only the first problem is reported. Pressing submit runs
 * every check and calls performRegistration only if no alert is showing, which hands a filled
 * RegistrationBean to PerformRegistrationTask.
 */
package de.fenmelix.alternate;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import de.fenmelix.alternate.bean.CheckResult;
import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.bean.RegistrationBean;
import de.fenmelix.alternate.control.loader.BackendUnavailableException;
import de.fenmelix.alternate.control.loader.RegistrationController;
import de.fenmelix.alternate.control.validation.CityValidator;
import de.fenmelix.alternate.control.validation.EMailValidator;
import de.fenmelix.alternate.control.validation.FirstnameValidator;
import de.fenmelix.alternate.control.validation.LastnameValidator;
import de.fenmelix.alternate.control.validation.PasswordRepeatValidator;
import de.fenmelix.alternate.control.validation.PasswordValidator;
import de.fenmelix.alternate.control.validation.PhoneValidator;
import de.fenmelix.alternate.control.validation.StreetNoValidator;
import de.fenmelix.alternate.control.validation.StreetValidator;
import de.fenmelix.alternate.control.validation.Validator;
import de.fenmelix.alternate.control.validation.ZipValidator;

public class Registration extends AlternateActivity {
	/**
	 * The one dialog shown at a time, shared by the field checks, the salutation check and the
	 * task results; null or not showing means no problem is currently reported, so the next check
	 * may show its own.
	 */
	private AlertDialog alert;
	private EditText emailInput;
	private EditText password1Input;
	private EditText password2Input;
	private EditText firstnameInput;
	private EditText lastnameInput;
	private EditText streetInput;
	private EditText streetNoInput;
	/**
	 * Optional address line: no check is registered for it, so it must never be passed to
	 * validate, where getOnFocusChangeListener would return null.
	 */
	private EditText streetAddOnInput;
	private EditText zipInput;
	private EditText cityInput;
	private EditText phoneInput;
	private RadioGroup genderRadios;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration);
		init();
		
        emailInput = (EditText)findViewById(R.id.registration_email);
		password1Input = (EditText)findViewById(R.id.registration_password1);
		password2Input = (EditText)findViewById(R.id.registration_password2);
		firstnameInput = (EditText)findViewById(R.id.registration_firstname);
		lastnameInput = (EditText)findViewById(R.id.registration_lastname);
		streetInput = (EditText)findViewById(R.id.registration_street);
		streetNoInput = (EditText)findViewById(R.id.registration_streetNo);
		streetAddOnInput = (EditText)findViewById(R.id.registration_streetAddOn);
		zipInput = (EditText)findViewById(R.id.registration_zip);
		cityInput = (EditText)findViewById(R.id.registration_city);
		phoneInput = (EditText)findViewById(R.id.registration_phone);
		genderRadios = (RadioGroup)findViewById(R.id.registration_genderRadios);
		
        final TextView gtcHint = (TextView) findViewById(R.id.registration_gtcHint);
        // The hint text from the layout is parsed as HTML, and LinkMovementMethod makes the
        // anchors in it tappable.
        gtcHint.setText(Html.fromHtml(gtcHint.getText().toString()));
        gtcHint.setClickable(true);
        gtcHint.setMovementMethod(LinkMovementMethod.getInstance());

		registerCheck(emailInput, new EMailValidator());
		registerCheck(password1Input, new PasswordValidator());
		// The validator is given the first password field itself rather than a copy of its text.
		registerCheck(password2Input, new PasswordRepeatValidator(password1Input));
		registerCheck(firstnameInput, new FirstnameValidator());
		registerCheck(lastnameInput, new LastnameValidator());
		registerCheck(streetInput, new StreetValidator());
		registerCheck(streetNoInput, new StreetNoValidator());
		registerCheck(zipInput, new ZipValidator());
		registerCheck(cityInput, new CityValidator());
		registerCheck(phoneInput, new PhoneValidator());

		findViewById(R.id.registration_btnSubmit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAllFields();
				// After validateAllFields, a showing alert means a check failed, so submission is
				// skipped until the user fixes the field and presses again.
				if (alert == null || alert.isShowing() == false) {
					performRegistration();
				}
			}
		});
	}
	
	private void validateAllFields() {
		validate(emailInput);
		validate(password1Input);
		validate(password2Input);
		// The salutation has no EditText, so it is checked inline; getCheckedRadioButtonId returns
		// -1 when no radio is selected. Because it sits after the password checks, a bad email or
		// password is reported before a missing salutation.
		if ((alert == null || alert.isShowing() == false) && genderRadios.getCheckedRadioButtonId()==-1) {
			alert = new AlertDialog.Builder(ctx)
				.setTitle(R.string.register_alert_title)
				.setMessage(R.string.validate_salutation_bad)
				.setNeutralButton(R.string.register_alert_btn, null)
				.show();
		}
		validate(firstnameInput);
		validate(lastnameInput);
		validate(streetInput);
		validate(streetNoInput);
		validate(zipInput);
		validate(cityInput);
		validate(phoneInput);
	}

	/**
	 * Each call is gated on the alert, so once one field fails, the fields after it are neither
	 * checked nor re-coloured until that dialog is closed.
	 */
	private void validate(View v) {
		if (alert == null || alert.isShowing() == false) {
			// Simulates focus loss so the check registered in registerCheck runs on demand.
			v.getOnFocusChangeListener().onFocusChange(v, false);
		}
	}

	private void performRegistration() {
		RegistrationBean bean = new RegistrationBean();
		bean.setEmail(emailInput.getText().toString());
		bean.setPassword(password1Input.getText().toString());
		bean.setPasswordRepeat(password2Input.getText().toString());
		// Any selection other than the female radio gives the mr salutation; the no-selection case
		// never gets here, because validateAllFields shows an alert first and that blocks
		// submission.
		if (genderRadios.getCheckedRadioButtonId() == R.id.registration_female) {
			bean.setSalutation(getResources().getString(R.string.mrs));			
		} else {
			bean.setSalutation(getResources().getString(R.string.mr));			
		}
		bean.setFirstName(firstnameInput.getText().toString());
		bean.setLastName(lastnameInput.getText().toString());
		bean.setStreet(streetInput.getText().toString());
		bean.setStreetNo(streetNoInput.getText().toString());
		// The add-on line is sent as typed, possibly empty.
		bean.setAddressAddOn(streetAddOnInput.getText().toString());
		bean.setZip(zipInput.getText().toString());
		bean.setCity(cityInput.getText().toString());
		bean.setPhone(phoneInput.getText().toString());
		// An AsyncTask instance can run only once, so each submission builds a new task.
		new PerformRegistrationTask(bean).execute((Void)null);
	}
	
	/**
	 * Installs a focus listener that checks the text only on focus loss, swapping the background
	 * between the normal and the error drawable. On failure it shows the validator's message
	 * unless another alert is already up, so the first failure wins.
	 */
	private void registerCheck(final EditText editor, final Validator val) {
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus == false) {
					if (val.validate(editor.getText().toString())) {
						v.setBackgroundResource(R.drawable.edit_text);
					} else {
						v.setBackgroundResource(R.drawable.edit_text_error);
						if (alert == null || alert.isShowing() == false) {
							alert = new AlertDialog.Builder(ctx)
								.setTitle(R.string.register_alert_title)
								.setMessage(val.getValidateErrorMessage())
								.setNeutralButton(R.string.register_alert_btn, null)
								.show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Sends the bean to the backend off the UI thread behind a non-cancelable progress dialog,
	 * then reports the outcome with an alert.
	 */
	private class PerformRegistrationTask extends AsyncTask<Void, Void, CheckResult> {
		private ProgressDialog pd;
		private RegistrationBean bean;
		
		public PerformRegistrationTask(RegistrationBean bean) {
			super();
			this.bean = bean;
		}
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ctx);
			pd.setTitle(R.string.register_progress_title);
			pd.setMessage(ctx.getResources().getString(R.string.register_progress_message));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected CheckResult doInBackground(Void... params) {
			CheckResult result = null;
			try {
				RegistrationController rc = new RegistrationController();
				// A BackendUnavailableException cancels the task and leaves result null, which
				// sends the UI through onCancelled instead of a result dialog.
				result = rc.register(bean);
			} catch (BackendUnavailableException e) {
				cancel(true);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			// The progress dialog is closed first; an IllegalArgumentException from dismiss is
			// ignored so that the retry below still runs.
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
					
				}
			}
			// backendGone receives a fresh task carrying the same bean, because a task that has
			// already run cannot be executed again.
			backendGone(new PerformRegistrationTask(bean));
		}
		
		@Override
		protected void onPostExecute(CheckResult result) {
			// A cancelled run is handed to onCancelled and returns early, so no result dialog
			// appears.
			if (isCancelled()) {
				onCancelled();
				return;
			}
			if (pd.isShowing()) {
				try {
					pd.dismiss();
				} catch (IllegalArgumentException e) {
					
				}
			}
			// A null result shows nothing further once the progress dialog is closed.
			if (result != null) {
				if (result.isResult()) {
					// On success, the dialog's button stores the entered email and password as
					// verified login data, opens Login and finishes this screen, so going back
					// does not return to the form.
					alert = new AlertDialog.Builder(ctx)
						.setTitle(R.string.register_ok_title)
						.setMessage(R.string.register_ok_message)
						.setNeutralButton(R.string.register_alert_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								LoginData ld = new LoginData();
								ld.setLoginname(bean.getEmail());
								ld.setPassword(bean.getPassword());
								ld.setVerified(true);
								Alternate.setLoginData(ld);
								Intent i = new Intent(ctx, Login.class);
								startActivity(i);
								finish();
							}
						})
						.show();
				} else {
					// A rejected registration shows the message carried by the CheckResult.
					alert = new AlertDialog.Builder(ctx)
						.setTitle(R.string.register_alert_title)
						.setMessage(result.getMessage())
						.setNeutralButton(R.string.register_alert_btn, null)
						.show();
				}
			}
		}
	}
}

/*
 * Collects a new customer's e-mail, password, salutation, name, address and phone in a dialog and
 * sends them to the backend for registration. registerCheck gives each validated field a
 * focus-loss listener that marks the field and raises an alert with the validator's message. The
 * submit button replays those listeners through validateAllFields and registers only if no alert
 * is left showing. Validation shows a new alert only while none is open, through the shared alert
 * field. PerformRegistrationTask runs the request in the background behind a progress dialog. On
 * success it stores the login data once the user confirms, then closes the dialog.
 */
package de.fenmelix.alternate.window;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import de.fenmelix.alternate.Alternate;
import de.fenmelix.alternate.R;
import de.fenmelix.alternate.bean.CheckResult;
import de.fenmelix.alternate.bean.LoginData;
import de.fenmelix.alternate.bean.RegistrationBean;
import de.fenmelix.alternate.constants.Dialogs;
import de.fenmelix.alternate.control.HTMLContentHelper;
import de.fenmelix.alternate.control.StaticContentLinkSpan;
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
import de.fenmelix.alternate.view.DialogTitleView;

public class RegisterDialog extends AlternateDialog {

	public static interface OnRegisterDismissListener {
		public void onDismiss();
	}

	/**
	 * This holds the last alert shown, from validation or from the registration result. Its
	 * isShowing state gates both new validation alerts and submission.
	 */
	private AlertDialog alert;
	private OnRegisterDismissListener onRegisterDismissListener;

	public RegisterDialog(Context context) {
		super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		setContentView(R.layout.dlg_registration);

		emailInput = (EditText) findViewById(R.id.registration_email);
		password1Input = (EditText) findViewById(R.id.registration_password1);
		password2Input = (EditText) findViewById(R.id.registration_password2);

		firstnameInput = (EditText) findViewById(R.id.registration_firstname);
		lastnameInput = (EditText) findViewById(R.id.registration_lastname);
		streetInput = (EditText) findViewById(R.id.registration_street);
		streetNoInput = (EditText) findViewById(R.id.registration_streetNo);
		streetAddOnInput = (EditText) findViewById(R.id.registration_streetAddOn);
		zipInput = (EditText) findViewById(R.id.registration_zip);
		cityInput = (EditText) findViewById(R.id.registration_city);
		phoneInput = (EditText) findViewById(R.id.registration_phone);

		genderRadios = (RadioGroup) findViewById(R.id.registration_genderRadios);

		dialogTitle = (DialogTitleView) findViewById(R.id.dlg_register_title);

		TextView gtcHint = (TextView) findViewById(R.id.registration_gtcHint);
		buildRegistrationHint(gtcHint);
		gtcHint.setClickable(true);
		// LinkMovementMethod is what lets the clickable spans in the hint react to taps.
		gtcHint.setMovementMethod(LinkMovementMethod.getInstance());

		// Every field that validate is later called on must be registered here, because validate
		// fires the focus listener installed by registerCheck. The address add-on field gets no
		// validator, so it is never checked.
		registerCheck(emailInput, new EMailValidator());
		registerCheck(password1Input, new PasswordValidator());
		registerCheck(password2Input, new PasswordRepeatValidator(
				password1Input));
		registerCheck(firstnameInput, new FirstnameValidator());
		registerCheck(lastnameInput, new LastnameValidator());
		registerCheck(streetInput, new StreetValidator());
		registerCheck(streetNoInput, new StreetNoValidator());
		registerCheck(zipInput, new ZipValidator());
		registerCheck(cityInput, new CityValidator());
		registerCheck(phoneInput, new PhoneValidator());

		View btnRegist = findViewById(R.id.registration_btnSubmit);
		btnRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Validation runs first. AlertDialog.show() marks the alert as showing at once, so
				// any failure makes the check below skip the request.
				validateAllFields();
				if (RegisterDialog.this.alert == null
						|| !RegisterDialog.this.alert.isShowing()) {
					performRegistration();
				}
			}
		});

		dialogTitle.setOnLeftTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Joins five string parts with single spaces. The second part opens the privacy page and the
	 * fourth the terms page when tapped.
	 */
	private void buildRegistrationHint(TextView tv) {
		tv.setText(getContext().getString(R.string.register_gtcHint_p1));
		tv.append(" ");
		tv.append(createPrivacyLink(getContext().getString(R.string.register_gtcHint_p2)));
		tv.append(" ");
		tv.append(getContext().getString(R.string.register_gtcHint_p3));
		tv.append(" ");
		tv.append(createAgbLink(getContext().getString(R.string.register_gtcHint_p4)));
		tv.append(" ");
		tv.append(getContext().getString(R.string.register_gtcHint_p5));
	}

	private SpannableString createPrivacyLink(String s) {
		SpannableString span = new SpannableString(s);
		StaticContentLinkSpan link = new StaticContentLinkSpan(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// StaticWebDialog reads the null uri only if this page id is 0.
						StaticWebDialog swd = new StaticWebDialog(
								RegisterDialog.this.getContext(),
								HTMLContentHelper.PRIVACY_ID, null);
						swd.show();
					}
				});
		span.setSpan(link, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}

	private SpannableString createAgbLink(String s) {
		SpannableString span = new SpannableString(s);
		StaticContentLinkSpan link = new StaticContentLinkSpan(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StaticWebDialog swd = new StaticWebDialog(
								RegisterDialog.this.getContext(),
								HTMLContentHelper.AGB_ID, null);
						swd.show();
					}
				});
		span.setSpan(link, 0, span.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return span;
	}

	@Override
	protected int getDialogId() {
		return Dialogs.REGISTER;
	}

	private EditText emailInput;
	private EditText password1Input;
	private EditText password2Input;
	private EditText firstnameInput;
	private EditText lastnameInput;
	private EditText streetInput;
	private EditText streetNoInput;
	private EditText streetAddOnInput;
	private EditText zipInput;
	private EditText cityInput;
	private EditText phoneInput;
	private RadioGroup genderRadios;
	private DialogTitleView dialogTitle;

	/**
	 * Checks the fields in a fixed order, with the gender check placed between the passwords and
	 * the name fields. Once an alert is up, validate skips every later field, so those keep their
	 * old backgrounds and only the first problem is reported. For example, a bad e-mail and a
	 * missing gender show only the e-mail message.
	 */
	private void validateAllFields() {
		validate(emailInput);
		validate(password1Input);
		validate(password2Input);

		if (alert == null || !alert.isShowing()) {
			// -1 means no radio button is checked.
			if (genderRadios.getCheckedRadioButtonId() == -1) {
				alert = new AlertDialog.Builder(getContext())
						.setTitle(R.string.register_alert_title)
						.setMessage(R.string.validate_salutation_bad)
						.setNeutralButton(R.string.register_alert_btn, null)
						.show();
			}
		}

		validate(firstnameInput);
		validate(lastnameInput);
		validate(streetInput);
		validate(streetNoInput);
		validate(zipInput);
		validate(cityInput);
		validate(phoneInput);
	}

	private void validate(View v) {
		if (alert == null || !alert.isShowing()) {
			// This reuses the listener set by registerCheck. A view without one would throw a
			// NullPointerException here.
			v.getOnFocusChangeListener().onFocusChange(v, false);
		}
	}

	private void performRegistration() {
		RegistrationBean bean = new RegistrationBean();
		bean.setEmail(emailInput.getText().toString());
		bean.setPassword(password1Input.getText().toString());
		bean.setPasswordRepeat(password2Input.getText().toString());
		// Any choice other than the female button maps to the male salutation. A submission with
		// nothing checked never gets here, because the gender alert blocks it.
		if (genderRadios.getCheckedRadioButtonId() == R.id.registration_female) {
			bean.setSalutation(getContext().getResources().getString(
					R.string.mrs));
		} else {
			bean.setSalutation(getContext().getResources().getString(R.string.mr));
		}
		bean.setFirstName(firstnameInput.getText().toString());
		bean.setLastName(lastnameInput.getText().toString());
		bean.setStreet(streetInput.getText().toString());
		bean.setStreetNo(streetNoInput.getText().toString());
		bean.setAddressAddOn(streetAddOnInput.getText().toString());
		bean.setZip(zipInput.getText().toString());
		bean.setCity(cityInput.getText().toString());
		bean.setPhone(phoneInput.getText().toString());

		new PerformRegistrationTask(bean).execute((Void) null);
	}

	/**
	 * Validation happens only when the field loses focus; gaining focus does nothing.
	 */
	private void registerCheck(final EditText editor, final Validator val) {
		editor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (val.validate(editor.getText().toString())) {
						v.setBackgroundResource(R.drawable.edit_text);
					} else {
						v.setBackgroundResource(R.drawable.edit_text_error);
						// Only one validation alert is shown at a time. While one is open, an
						// invalid field just gets the error background.
						if (RegisterDialog.this.alert == null
								|| !RegisterDialog.this.alert.isShowing()) {
							RegisterDialog.this.alert = new AlertDialog.Builder(
									RegisterDialog.this.getContext())
									.setTitle(R.string.register_alert_title)
									.setMessage(val.getValidateErrorMessage())
									.setNeutralButton(
											R.string.register_alert_btn, null)
									.show();
						}
					}
				}
			}
		});
	}

	/**
	 * Must be created and executed on the UI thread, as onPreExecute builds a dialog and the
	 * result handlers show alerts.
	 */
	private class PerformRegistrationTask extends
			AsyncTask<Void, Void, CheckResult> {

		private ProgressDialog pd;
		private RegistrationBean bean;

		public PerformRegistrationTask(RegistrationBean bean) {
			this.bean = bean;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(RegisterDialog.this.getContext());
			pd.setTitle(R.string.register_progress_title);
			pd.setMessage(RegisterDialog.this.getContext().getResources()
					.getString(R.string.register_progress_message));
			// The dialog is not cancelable, so the form can't be used again while the request
			// runs.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected CheckResult doInBackground(Void... params) {
			CheckResult result = null;
			try {
				result = new RegistrationController().register(bean);
			} catch (BackendUnavailableException bue) {
				// This marks the task cancelled. The null result then goes to the cancel handling
				// instead of the result dialogs.
				cancel(true);
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			if (pd.isShowing()) {
				try {
					// dismiss can throw IllegalArgumentException when the progress window is no
					// longer attached, and that is ignored.
					pd.dismiss();
				} catch (IllegalArgumentException iae) {
					// ignore
				}
			}
			// A fresh task is handed over because an AsyncTask instance can be executed only once.
			backendGone(new PerformRegistrationTask(bean));
		}

		@Override
		protected void onPostExecute(CheckResult result) {
			// A cancelled run is routed to the same handling as onCancelled.
			if (isCancelled()) {
				onCancelled();
			} else {
				if (pd.isShowing()) {
					try {
						pd.dismiss();
					} catch (IllegalArgumentException iae) {
						// ignore
					}
				}

				// A null result without cancellation shows nothing; only the progress dialog is
				// closed.
				if (result != null) {
					if (result.isResult()) {
						RegisterDialog.this.alert = new AlertDialog.Builder(
								RegisterDialog.this.getContext())
								.setTitle(R.string.register_ok_title)
								.setMessage(R.string.register_ok_message)
								.setNeutralButton(R.string.register_alert_btn,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Only after the user confirms the success message
												// is the registered e-mail stored as the login name,
												// together with the password, and the login is
												// marked verified.
												LoginData ld = new LoginData();
												ld.setLoginname(bean.getEmail());
												ld.setPassword(bean
														.getPassword());
												ld.setVerified(true);

												Alternate.setLoginData(ld);

												Toast.makeText(
														RegisterDialog.this
																.getContext(),
														"GOTO: LoginDialog",
														Toast.LENGTH_SHORT)
														.show();
												RegisterDialog.this.dismiss();
											}
										}).show();
					} else {
						// Shows the message carried by the failed result.
						RegisterDialog.this.alert = new AlertDialog.Builder(
								RegisterDialog.this.getContext())
								.setTitle(R.string.register_alert_title)
								.setMessage(result.getMessage())
								.setNeutralButton(R.string.register_alert_btn,
										null).show();
					}
				}
			}
		}
	}

	@Override
	public void dismiss() {
		// The listener runs before the dialog closes. This also happens when the title button or
		// the success button closes it, since both go through this method.
		if (onRegisterDismissListener != null) {
			onRegisterDismissListener.onDismiss();
		}
		super.dismiss();
	}
}

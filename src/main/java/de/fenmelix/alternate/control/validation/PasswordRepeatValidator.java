/*
 * Checks that the repeated password exactly equals the current text of the other password field,
 * which is given at construction and read anew on every call.
 */
package de.fenmelix.alternate.control.validation;

import android.widget.EditText;

import de.fenmelix.alternate.R;

public class PasswordRepeatValidator extends Validator {
	private EditText otherPasswordField;

	public PasswordRepeatValidator(EditText otherPasswordField) {
		super();
		this.otherPasswordField = otherPasswordField;
	}

	@Override
	public boolean validate(String repeatedPassword) {
		// The comparison is untrimmed and case-sensitive, so "abc " does not match "abc".
		return repeatedPassword != null && repeatedPassword.equals(otherPasswordField.getText().toString());
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_password_repeat_bad;
	}

}

/*
 * Accepts a phone number when it is non-null with at least two characters after trimming; digits
 * and format are not checked.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class PhoneValidator extends Validator {

	public PhoneValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.trim().length() > 1;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_phone_bad;
	}

}

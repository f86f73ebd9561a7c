/*
 * Accepts a first name only when it is non-null and keeps at least two characters after
 * surrounding whitespace is trimmed.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class FirstnameValidator extends Validator {

	public FirstnameValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.trim().length() > 1;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_firstname_bad;
	}

}

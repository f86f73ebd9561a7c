/*
 * Accepts a street name only when it is non-null and at least two characters long after trimming.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class StreetValidator extends Validator {

	public StreetValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.trim().length() > 1;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_street_bad;
	}

}

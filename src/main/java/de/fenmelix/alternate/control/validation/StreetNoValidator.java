/*
 * Accepts a house number when it is non-null and at least one character remains after trimming, so
 * a single "5" passes.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class StreetNoValidator extends Validator {

	public StreetNoValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.trim().length() >= 1;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_streetNo_bad;
	}

}

/*
 * Accepts any non-null value with at least one non-whitespace character; no address format is
 * checked.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class EMailValidator extends Validator {

	public EMailValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.trim().length() > 0;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_email_bad;
	}

}

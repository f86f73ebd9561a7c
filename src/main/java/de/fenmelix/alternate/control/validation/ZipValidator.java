/*
 * Accepts exactly five digits with no surrounding whitespace, so "12345" passes while "1234" and "
 * 12345" fail.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class ZipValidator extends Validator {

	public ZipValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.matches("\\d{5}");
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_zip_bad;
	}

}

/*
 * Accepts a city name only when it is non-null and at least two characters remain after trimming
 * whitespace.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class CityValidator extends Validator {

	public CityValidator() {
		super();
	}

	@Override
	public boolean validate(String value) {
		return value != null && value.trim().length() > 1;
	}

	@Override
	public int getValidateErrorMessage() {
		return R.string.validate_city_bad;
	}

}

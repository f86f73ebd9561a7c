/*
 * Checks one form value and supplies a string resource id for failure.
 */
package de.fenmelix.alternate.control.validation;

public abstract class Validator {
	public abstract boolean validate(String value);
	public abstract int getValidateErrorMessage();
}

/*
 * Checks a password and records which error applies: missing when it is null or blank, too short
 * when fewer than eight characters remain after trimming.
 */
package de.fenmelix.alternate.control.validation;

import de.fenmelix.alternate.R;

public class PasswordValidator extends Validator {
	/**
	 * Set only by failing validate calls and 0 before any failure; a successful call leaves it
	 * unchanged.
	 */
	private int message = 0;

	public PasswordValidator() {
		super();
	}

	@Override
	public boolean validate(String password) {
		if (password != null && password.trim().length() > 0) {
			if (password.trim().length() < 8) {
				message = R.string.validate_password_bad;
				return false;
			}
			return true;
		}
		
		message = R.string.validate_password_missing;
		return false;
	}
	
	@Override
	public int getValidateErrorMessage() {
		return message;
	}

}

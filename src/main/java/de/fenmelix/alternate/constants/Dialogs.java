package de.fenmelix.alternate.constants;

/**
 * Dialog ids; each value must stay distinct.
 */
public interface Dialogs {
	
	/** Id for dialog login */
	int LOGIN = 1;
	/** Id for dialog wishlist */
	int WISHLIST = 2;
	/** Id for dialog cart */
	int CART = 3;
	/** Id for dialog filter */
	int FILTER = 4;
	/** Id for dialog paypal */
	int PAYPAL = 5;
	/** Id for dialog checkout */
	int CHECKOUT = 6;
	/** Id for dialog register */
	int REGISTER = 7;
	/** Id for dialog static web */
	int STATIC_WEB = 8;
	/** Id for dialog image view */
	int IMAGE = 9;
	
}

/*
 * Back-press callback; a true result keeps ListingActivity from closing its open detail view.
 */
package de.fenmelix.alternate.callback;

public interface BackPressListener {

	boolean onKeyDown();
	
}

package de.fenmelix.alternate.constants;

/**
 * Interface for general identifiers.
 * 
 */
public interface Identifier {

	/**
	 * Tag for all log output of the app.
	 */
	String LOG_TAG = "Alternate";
	
}

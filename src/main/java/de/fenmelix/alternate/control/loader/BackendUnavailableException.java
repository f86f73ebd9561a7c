/*
 * Checked exception the loaders throw when a backend request fails, carrying the underlying
 * failure as its cause.
 */
package de.fenmelix.alternate.control.loader;

public class BackendUnavailableException extends Exception {

	private static final long serialVersionUID = -3993512422051836292L;

    public BackendUnavailableException (Throwable wrappedEx) {
        this.initCause(wrappedEx);
    }
}

/*
 * Checked exception for network failures, with a default message when none is given.
 */
package ir.ralletro.error;

public final class NetworkException extends Exception {

    public NetworkException() {
        super("Network Connection Problem!");
    }

    public NetworkException(String pMsg) {
        super(pMsg);
    }
}

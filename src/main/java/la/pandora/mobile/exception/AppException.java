/*
 * A final ChainedException subtype that offers constructors with a message alone or with a message
 * and cause.
 */
package la.pandora.mobile.exception;

public final class AppException extends ChainedException {

    public AppException(final String message) {
        super(message);
    }

    public AppException(final String message, final Throwable cause) {
        super(message, cause);
    }
}

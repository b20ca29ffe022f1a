package la.pandora.mobile.exception;

/**
 * Exception that keeps a parent exception and prints its stack trace too.
 */
public class ChainedException extends Throwable {
    private Throwable cause;
    
    public ChainedException(final String message) {
        this(message, null);
    }
    
    public ChainedException(final String message, final Throwable cause) {
        super(message);
        this.cause = cause;
    }
    
    public void printStackTrace() {
        super.printStackTrace();
        if (cause != null) {
            System.out.println("Parent Exception --");
            cause.printStackTrace();
        }
    }
}

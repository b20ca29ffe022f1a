package app.error;

import xml.pull.parser.XmlParser;

public final class ParseException extends Exception {

    private Throwable cause;

    /**
     * The message joins the given parts, leaving out any that are null; the cause is kept so
     * printStackTrace can print the nested trace after the message.
     */
    public ParseException(String message, XmlParser parser, Throwable cause) {
        super(
                ((message == null) ? "" : message + " ")
                        + ((parser == null) ? "" : "(position:" + parser.getPosition() + ") ")
                        + ((cause == null) ? "" : "caused by: " + cause)
        );
        this.cause = cause;
    }

    public ParseException(String message) {
        super(message);
    }

    public void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Holding the System.err lock keeps the header line and the nested trace together for
            // other writers that also lock System.err.
            synchronized (System.err) {
                System.err.println(getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }

}

package es.seldenor.client.data;

/**
 * Checked exception for failures talking to the manager. The refresh methods catch it and restore
 * earlier map contents.
 */
public class SeldenorException extends Exception {

    /**
     * Creates a new instance of <code>SeldenorException</code> without detail
     * message.
     */
    public SeldenorException() {
    }

    /**
     * Constructs an instance of <code>SeldenorException</code> with the specified detail message.
     *
     * @param msg the detail message.
     */
    public SeldenorException(String msg) {
        // The message is logged by callers, so it should identify which request failed.
        super(msg);
    }

    /**
     * Constructs an instance of <code>SeldenorException</code> with the specified detail message and
     * cause.
     *
     * @param message the detail message.
     * @param cause the cause of the exception.
     */
    public SeldenorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs an instance of <code>SeldenorException</code> with the specified cause and a detail
     * message of (cause==null ? null : cause.toString()) (which typically contains the class and
     * detail message of cause).
     *
     * @param cause the cause of the exception.
     */
    public SeldenorException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs an instance of <code>SeldenorException</code> with the specified detail message,
     * cause, suppression enabled or disabled, and writable stack trace enabled or disabled.
     *
     * @param message the detail message
     * @param cause the cause
     * @param enableSuppression whether suppression is enabled or disabled
     * @param writableStackTrace whether the stack trace should be writable
     */
    public SeldenorException(String message, Throwable cause,
            boolean enableSuppression,
            boolean writableStackTrace) {
        // When suppression or a writable stack trace is disabled, logged errors may carry no
        // trace.
        super(message, cause, enableSuppression, writableStackTrace);
    }
}

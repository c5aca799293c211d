package com.rendato.spectrum.app.swing.util;

/**
 * A dialog has been displayed for an IllegalArgumentException. The application should try to fix the problem, but this
 * exception should not propagate to the user.
 * <p>
 * Do not use this class to display dialogs that are not recoverable by the application.
 */
public class IllegalArgDialogDisplayedException extends IllegalArgumentException {
    /**
     * A fixed serial version keeps the serialized form stable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an IllegalArgDialogDisplayedException with the specified detail
     * message.  A detail message is a String that describes this particular
     * exception.
     *
     * @param s the detail message.
     */
    public IllegalArgDialogDisplayedException(String s) {
        // As an unchecked IllegalArgumentException subtype, it is caught by any
        // IllegalArgumentException handler. Catching this type first lets callers know the user
        // has already seen a dialog.
        super(s);
    }

    /**
     * Constructs an IllegalArgDialogDisplayedException with the specified cause.
     *
     * @param cause the cause (which is saved for later retrieval by the
     *              {@link Throwable#getCause()} method).  (A <tt>null</tt> value
     *              is permitted, and indicates that the cause is nonexistent or
     *              unknown.)
     */
    public IllegalArgDialogDisplayedException(Throwable cause) {
        // With a non-null cause, the message becomes cause.toString().
        super(cause);
    }

    /**
     * Constructs an IllegalArgDialogDisplayedException with the specified detail
     * message and cause.
     *
     * @param message the detail message (which is saved for later retrieval
     *                by the Throwable#getMessage()
     *                method).
     * @param cause   the cause (which is saved for later retrieval by the
     *                {@link Throwable#getCause()} method).  (A <tt>null</tt> value
     *                is permitted, and indicates that the cause is nonexistent or
     *                unknown.)
     */
    public IllegalArgDialogDisplayedException(String message, Throwable cause) {
        super(message, cause);
    }
}

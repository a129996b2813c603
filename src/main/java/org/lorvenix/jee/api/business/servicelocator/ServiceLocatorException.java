package org.lorvenix.jee.api.business.servicelocator;

/**
 * <p>
 * This class provides which represents an exceptional situation happened during
 * executing a service locator operation.
 * </p>
 *
 */
public final class ServiceLocatorException extends RuntimeException {

    /**
	 * Class version.
	 */
    private static final long serialVersionUID = 1L;

    /** 
     * Constructors
     */
    public ServiceLocatorException() {
    }

    /**
     * <p>
     * This constructor allow attaching a detailed message and setting the real
     * exception cause.
     * </p>
     *
     * @param aMessage
     *            The detailed message.
     * @param aCause
     *            The exception cause.
     */
    public ServiceLocatorException(final String aMessage, final Throwable aCause) {
        // Unchecked, so callers need not declare it. Keeping the cause lets its stack trace appear
        // under this one.
        super(aMessage, aCause);
    }

    /**
     * <p>
     * This constructor allow attaching a detailed message.
     * </p>
     *
     * @param aMessage
     *            The detailed message.
     */
    public ServiceLocatorException(final String aMessage) {
        super(aMessage);
    }

    /**
     * <p>
     * This constructor allow setting the real exception cause.
     * </p>
     *
     * @param aCause
     *            The exception cause.
     */
    public ServiceLocatorException(final Throwable aCause) {
        // With only a cause, the message becomes the cause's toString, or null when the cause is
        // null.
        super(aCause);
    }
}

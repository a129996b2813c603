package org.lorvenix.jee.api.integration.dao;

/**
 * Unchecked, so data-access code can throw it without adding throws clauses to every caller.
 */
public class DaoException extends RuntimeException {

    /**
	 * Class version.
	 */
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Constructors.
     * </p>
     */
    public DaoException() {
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
    public DaoException(final String aMessage, final Throwable aCause) {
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
    public DaoException(final String aMessage) {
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
    public DaoException(final Throwable aCause) {
        // The message is taken from the cause's toString, or left null when the cause is null.
        super(aCause);
    }
}

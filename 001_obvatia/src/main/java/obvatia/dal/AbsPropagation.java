package obvatia.dal;

/**
 * How a method marked {@link AbsTransactional} takes part in the transaction of its caller.
 */
public enum AbsPropagation {
	/** Joins the caller's transaction, or starts one when there is none. */
	REQUIRED,
	/** Always runs in a transaction of its own; the caller's transaction is suspended meanwhile. */
	REQUIRES_NEW,
	/** Joins the caller's transaction if there is one, otherwise runs without a transaction. */
	SUPPORTS
}

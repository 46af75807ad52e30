package obvatia.bl.invgen;

/**
 * The collections an invoice generator reads once for the whole run (see
 * AbstractInvoiceGenerator#getInitialGlobalCollection).
 */
public enum GlobalCollection
{
	/**
	 * Combined with the object's ID into the cache key of getInitialGlobalCollection, e.g.
	 * "ROUTESTOP_42".
	 */
	ROUTESTOP
}

/*
 * Adds two existence checks to the generic persistence contract for aggregated supplier ordering
 * terms: one by level and parent, one by an id.
 */
package obvatia.dal.product;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for AggSupplierOrderingTerms.
 */
public interface IPDAggSupplierOrderingTerms extends IPersistenceDelegate<AggSupplierOrderingTerms>
{
	boolean existActiveOrderingTermsForLevelParent(int level, long parentID) throws ServerArchipelException;

	boolean existsSupplierOrderingTermsForDelDay(long id) throws ServerArchipelException;
}

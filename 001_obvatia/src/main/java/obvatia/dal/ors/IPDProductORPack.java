/*
 * Persists operating-room pack products through the inherited operations, plus a load with a
 * choice about logging when no data is found.
 */
package obvatia.dal.ors;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.ors.ProductORPack;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for ProductORPack rows.
 */
public interface IPDProductORPack extends IPersistenceDelegate<ProductORPack> {

	void loadInfo(ProductORPack productORPack, boolean logNoDataFoundException) throws ServerArchipelException;

}

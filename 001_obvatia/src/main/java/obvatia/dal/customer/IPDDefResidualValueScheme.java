/*
 * Adds list-based loading and storing to the persistence delegate for DefResidualValueScheme, and
 * both are keyed by market segment ID rather than customer ID.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the def residual value scheme objects.
 */
public interface IPDDefResidualValueScheme extends IPersistenceDelegate<DefResidualValueScheme> {

	List loadAll(long marketSegmentID) throws ServerArchipelException;

	void storeAll(long marketSegmentID, List defResidualValues) throws ServerArchipelException;
}

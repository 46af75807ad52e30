package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d def residual value scheme.
 */
public interface IPDDefResidualValueScheme extends IPersistenceDelegate<DefResidualValueScheme> {

	List loadAll(long p0) throws ServerArchipelException;

	void storeAll(long p0, List p1) throws ServerArchipelException;
}

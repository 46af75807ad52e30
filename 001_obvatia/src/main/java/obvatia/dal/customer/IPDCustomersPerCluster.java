package obvatia.dal.customer;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customers per cluster objects.
 */
public interface IPDCustomersPerCluster {

	/**
	 * Raw list keyed by customer ID.
	 */
	List loadAll(long customerID) throws ServerArchipelException;
}

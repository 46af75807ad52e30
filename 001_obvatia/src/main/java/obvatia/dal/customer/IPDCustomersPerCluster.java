package obvatia.dal.customer;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d customers per cluster.
 */
public interface IPDCustomersPerCluster {

	List loadAll(long p0) throws ServerArchipelException;
}

/*
 * Loads the clusters a customer belongs to: it reads the customer's cluster ids from
 * CUSTOMERSPERCLUSTER in ascending order and turns each into a cluster filled in by the generic
 * load.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Cluster;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * Which customers are in which clusters (table CUSTOMERSPERCLUSTER).
 */
@Repository
public class PDCustomersPerCluster implements IPDCustomersPerCluster {

	/** The clusters the customer is in. */
	@Override
	public List loadAll(long customerID) throws ServerArchipelException {
		List<Cluster> al = new ArrayList<>();
		for (long id : SqlRows.ids("select CLUSTER_ID from CUSTOMERSPERCLUSTER where CUSTOMER_ID = ? order by CLUSTER_ID", customerID)) {
			// There is one load per id, so the list keeps the id order of the query.
			al.add(PersistenceDelegate.genericLoadInfo(new Cluster(id)));
		}
		return al;
	}
}

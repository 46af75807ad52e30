package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Cluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d cluster.
 */
public interface IPDCluster extends IPersistenceDelegate<Cluster> {

	int getClusterFinancialYearStart(long p0, long p1) throws ServerArchipelException;

	ArrayList getClustersForPlant(long p0) throws ServerArchipelException;
}

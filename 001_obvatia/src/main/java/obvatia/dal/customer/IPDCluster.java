/*
 * Adds to the cluster persistence delegate an int lookup keyed by a customer id and a frequency
 * id, and an untyped list of clusters for a plant id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Cluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the cluster objects.
 */
public interface IPDCluster extends IPersistenceDelegate<Cluster> {

	int getClusterFinancialYearStart(long custID, long freqID) throws ServerArchipelException;

	ArrayList getClustersForPlant(long plantID) throws ServerArchipelException;
}

package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of the application server clusters (table APPSERVERCLUSTER).
 */
public interface IPDAppServerCluster extends IPersistenceDelegate<AppServerCluster> {

	/** Loads the cluster with its master application server. */
	void loadInfo(AppServerCluster cluster) throws ServerArchipelException;
}

package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AppServerClusterContent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of AppServerClusterContent.
 */
public interface IPDAppServerClusterContent extends IPersistenceDelegate<AppServerClusterContent> {


}

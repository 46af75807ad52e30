/*
 * Extends the generic Status delegate with two loaders that fill the passed Status in place, as
 * both return void.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.Status;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of status.
 */
public interface IPDStatus extends IPersistenceDelegate<Status> {

	public void loadByUniqueIndex(Status status) throws ServerArchipelException;

	public void loadInfo(Status status) throws ServerArchipelException;

}

package obvatia.dal.delivery;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.Status;

/**
 * IPDStatus.
 */
public interface IPDStatus extends IPersistenceDelegate<Status> {

	// generated-members
	public void loadByUniqueIndex(Status status) throws ServerArchipelException;

	public void loadInfo(Status status) throws ServerArchipelException;

}

package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BusinessUnitPerWorkflow.
 */
public interface IPDBusinessUnitPerWorkflow {

	void removeBusinessUnitPerWorkflow(long p0, long p1) throws ServerArchipelException;
}

/*
 * Declares one operation, which removes the pairing of a workflow id with a business unit id.
 */
package obvatia.dal.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of BusinessUnitPerWorkflow.
 */
public interface IPDBusinessUnitPerWorkflow {

	void removeBusinessUnitPerWorkflow(long workflowID, long businessUnitID) throws ServerArchipelException;
}

/*
 * Adds to the generic VertexBatchControl delegate one call, which sets the integer status of the
 * batch control with the given ID.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.VertexBatchControl;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the VertexBatchControl records.
 */
public interface IPDVertexBatchControl extends IPersistenceDelegate<VertexBatchControl> {

	public void updateVertexBatchControlStatus(long id, int status) throws ServerArchipelException;
}

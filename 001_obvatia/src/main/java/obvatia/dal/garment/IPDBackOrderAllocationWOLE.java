/*
 * Declares one read: an int allocated quantity for an srgID and a stock type.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for BackOrderAllocationWOLE data.
 */
public interface IPDBackOrderAllocationWOLE {

	int getQtyAllocatedForBackOrderWOLE(long srgID, int stockType) throws ServerArchipelException;

}

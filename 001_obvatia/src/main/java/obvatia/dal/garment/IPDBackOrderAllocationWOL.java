/*
 * Declares two reads of allocated back-order quantities: a list of Long values per work order
 * line, and an int per srgID and stock type.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for BackOrderAllocationWOL data.
 */
public interface IPDBackOrderAllocationWOL {

	ArrayList<Long> getAllocatedQuantityForWOL(long workOrderLineID, boolean nonUnique) throws ServerArchipelException;

	int getQtyAllocatedForBackOrderWOL(long srgID, int stockType) throws ServerArchipelException;

}

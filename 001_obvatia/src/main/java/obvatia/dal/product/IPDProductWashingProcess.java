/*
 * Declares load, bulk store and single removal of a product's washing processes. Load returns a
 * raw List and store takes a raw ArrayList, so element types go unchecked.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence contract for ProductWashingProcess.
 */
public interface IPDProductWashingProcess
{
	List loadAll(long productID) throws ServerArchipelException;

	void storeAll(long productID, ArrayList productWashingProcesses) throws ServerArchipelException;

	void removeProductWashingProcess(long productID, long washingProcessID) throws ServerArchipelException;
}

package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of PrintQueueResidentialItem.
 */
public interface IPDPrintQueueResidentialItem extends IPersistenceDelegate<PrintQueueResidentialItem> {

	void loadAdditionalPrintInformation(PrintQueueResidentialItem p0) throws ServerArchipelException;

	void updateClientDeliveryNote(long p0, long p1) throws ServerArchipelException;
}

/*
 * Extends the PrintQueueResidentialItem delegate with a void load that fills extra print
 * information into the passed item. It also adds an update that links a unique residential item id
 * to a client delivery note id.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of PrintQueueResidentialItem.
 */
public interface IPDPrintQueueResidentialItem extends IPersistenceDelegate<PrintQueueResidentialItem> {

	void loadAdditionalPrintInformation(PrintQueueResidentialItem printQueue) throws ServerArchipelException;

	void updateClientDeliveryNote(long uniqueResidentialItemID, long clientDeliveryNoteID) throws ServerArchipelException;
}

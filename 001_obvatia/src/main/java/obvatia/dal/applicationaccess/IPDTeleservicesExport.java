/*
 * Extends the TeleservicesExport delegate with the export calls. It fetches records per plant
 * process id, creates a record from a contact and a new follow-up note, and updates status
 * together with a processed timestamp.
 */
package obvatia.dal.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactFollowUpNote;
import obvatia.bl.applicationaccess.TeleservicesExport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of TeleservicesExport.
 */
public interface IPDTeleservicesExport extends IPersistenceDelegate<TeleservicesExport> {

	ArrayList<TeleservicesExport> getRecordsForProcessing(long plantProcessID) throws ServerArchipelException;

	void createTeleservicesExportRecord(Contact contact, ContactFollowUpNote newFollowUpNote) throws ServerArchipelException;

	void updateStatusAndProcessedTimestamp(long teleservicesExportID, int status) throws ServerArchipelException;

	void storeInfo(TeleservicesExport teleservicesExport) throws ServerArchipelException;
}

/*
 * Extends the TeleservicesImport delegate with a scheduled-process import, which takes the
 * PlantProcess and a ScheduledProcessLogFile to log into, and with a cleanup of the e-mail data.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.applicationaccess.TeleservicesImport;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of TeleservicesImport.
 */
public interface IPDTeleservicesImport extends IPersistenceDelegate<TeleservicesImport> {

	void processBringDataFromTeleservicesOracleIntoDB(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException;

	void cleanTeleserviceEmailData() throws ServerArchipelException;
}

package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Imports the service requests of the telephone service desk as contacts (process 172):
 * brings their data into the database, cleans it and turns it into contacts.
 */
@Service
public class ProcessTeleserviceImportContact implements IScheduledProcessProcessor {

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// Refuses to run without a plant, and unlike the other processes it writes no log line.
		return plantProcess.getPlant() != null;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// Gets its processing bean from Main.getBean. The data must be brought in and cleaned
		// before it is turned into contacts.
		ContactTeleServicesProcessing processing = Main.getBean(ContactTeleServicesProcessing.class);
		processing.init(plantProcess, log);
		processing.processBringAndCleanTeleservicesData();
		processing.processTeleserviceDataIntoContact();
	}
}

package obvatia.bl.applicationaccess;

import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Removes the lost flags of items that were scanned again since they were flagged.
 */
@Service
public class ProcessCleanUpLostItemsFlags extends obvatia.bl.GenericService implements IScheduledProcessProcessor {

	private IPDPlantProcess pdPlantProcess;

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		if (plantProcess.getPlant() == null) {
			log.addMessageLinePlusNewLine("The process has no plant", 3);
			return false;
		}
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		pdPlantProcess.runDatabaseProcess("PROCESS_CLEANUPLOSTITEMSFLAGS", plantProcess.getPlant().getID(), plantProcess.getID());
		log.addMessageLinePlusNewLine("PROCESS_CLEANUPLOSTITEMSFLAGS done for plant " + plantProcess.getPlant().getID());
	}
}

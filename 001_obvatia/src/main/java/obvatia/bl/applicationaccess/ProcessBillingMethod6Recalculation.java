package obvatia.bl.applicationaccess;

import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Recalculates the billing method 6 circulation and standard deliveries of the plant's customers (process 163).
 */
@Service
public class ProcessBillingMethod6Recalculation extends obvatia.bl.GenericService implements IScheduledProcessProcessor {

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
		pdPlantProcess.runDatabaseProcess("PROCESS_BM6RECALCULATION", plantProcess.getPlant().getID(), plantProcess.getID());
		log.addMessageLinePlusNewLine("PROCESS_BM6RECALCULATION done for plant " + plantProcess.getPlant().getID());
	}
}

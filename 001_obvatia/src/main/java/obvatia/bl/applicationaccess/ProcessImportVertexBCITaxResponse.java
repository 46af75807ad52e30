package obvatia.bl.applicationaccess;

import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Books the tax amounts the tax service returned for the plant's invoices.
 */
@Service
public class ProcessImportVertexBCITaxResponse extends obvatia.bl.GenericService implements IScheduledProcessProcessor {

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
		pdPlantProcess.runDatabaseProcess("PROCESS_IMPORTVERTEXTAXRESPONSE", plantProcess.getPlant().getID(), plantProcess.getID());
		log.addMessageLinePlusNewLine("PROCESS_IMPORTVERTEXTAXRESPONSE done for plant " + plantProcess.getPlant().getID());
	}
}

package obvatia.bl.applicationaccess;

import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Fills the business intelligence tables, such as the revenue growth per customer.
 */
@Service
public class BusinessIntelligenceProcessing extends obvatia.bl.GenericService {

	private IPDPlantProcess pdPlantProcess;

	public void runRevenueGrowthProcess(PlantProcess plantProcess) throws ServerArchipelException {
		pdPlantProcess.runDatabaseProcess("PROCESS_REVENUEGROWTH", plantProcess.getPlant() == null ? null : plantProcess.getPlant().getID(),
				plantProcess.getID());
	}
}

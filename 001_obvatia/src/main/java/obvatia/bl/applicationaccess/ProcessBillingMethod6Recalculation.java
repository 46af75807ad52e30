/*
 * Runs as a scheduled process in two steps. First, validateSettings confirms that the plant
 * process has a plant. Then execute finds the distinct customers whose default business unit
 * belongs to that plant and who have billing method 6 product lines, recalculates each of them
 * through bm6Service, and logs how many there were.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Recalculates the billing method 6 circulation and standard deliveries of the plant's customers (process 163).
 */
@Service
public class ProcessBillingMethod6Recalculation extends obvatia.bl.GenericService implements IScheduledProcessProcessor {

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// Without a plant, the getPlant().getID() call in execute would throw, so the run is
		// refused here with a level 3 message.
		if (plantProcess.getPlant() == null) {
			log.addMessageLinePlusNewLine("The process has no plant", 3);
			return false;
		}
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// the customers of the plant's business units with product lines billed by method 6
		List<Long> customers = InterfaceFiles.queryIDs("select distinct C.CUSTOMER_ID from CUSTOMER C join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " join PRODUCTLISTPERCUSTOMER PLPC on PLPC.CUSTOMER_ID = C.CUSTOMER_ID join PLPCBM6 B on B.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
				+ " where BU.PLANT_ID = ?", plantProcess.getPlant().getID());
		// There is no catch here, so an exception skips the remaining customers and the summary
		// line.
		for (long customerID : customers) {
			bm6Service.recalculateBM6(customerID);
		}
		log.addMessageLinePlusNewLine("Billing method 6 recalculated for " + customers.size() + " customers of plant " + plantProcess.getPlant().getID());
	}
}

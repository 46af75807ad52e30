package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * Fills the route status control overview.
 */
@Service
public class ProcessFillRouteStatusControl {

	/**
	 * Writes the status overview of the plant's route controls of today and yesterday (packing,
	 * return, settlement, soil count and invoice generation) to the folder ROUTESTATUSCONTROLFOLDER.
	 */
	public int callFillRouteStatusConctrol(PlantProcess plantProcess) throws ServerArchipelException {
		// trunc(sysdate) - 1 is the start of yesterday by the database clock, so yesterday's,
		// today's and any later driving dates are included, ordered by date and then route.
		return InterfaceFiles.export(plantProcess.getPlant(), "ROUTESTATUSCONTROLFOLDER", "ROUTESTATUS", "select ROUTECONTROL_ID, ROUTE_ID, DRIVINGDATE,"
				+ " PACKINGSTATUS, RETURNSTATUS, SETTLEMENTSTATUS, SOILCOUNTSTATUS, INVOICESGENSTATUS from ROUTECONTROL"
				+ " where PLANT_ID = ? and DRIVINGDATE >= trunc(sysdate) - 1 order by DRIVINGDATE, ROUTE_ID", plantProcess.getPlant().getID());
	}
}

package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Recalculates the automatic soil quantities of the plant's customers (process 164).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessAutoSoilRecalculation extends DatabasePlantProcess {

	/**
	 * A null inventory or count loss counts as 0, and the result never drops below 0. For example,
	 * inventory 10 with loss 12 gives 0.
	 */
	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		// the automatic soil of a line of an unprocessed soil ticket: the inventory at the customer less the counted loss
		InterfaceFiles.update("update SOILTICKETLINE L set AUTOSOILQUANTITY = greatest(NVL(INVENTORY, 0) - NVL(COUNTLOSS, 0), 0), SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = systimestamp where exists (select 1 from SOILTICKET T join ROUTECONTROL RC on RC.ROUTECONTROL_ID = T.ROUTECONTROL_ID"
				+ " where T.SOILTICKET_ID = L.SOILTICKET_ID and RC.PLANT_ID = ? and NVL(T.PROCESSED, 'N') = 'N')",
				getPlantProcess().getSystemUserID(), getPlant().getID());
	}

	/**
	 * initialize must come before run, because run reads getPlant() and getPlantProcess().
	 */
	public void doProcess(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}

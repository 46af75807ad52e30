package obvatia.bl.scan;

import java.sql.Date;
import obvatia.bl.Main;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: internal value calculation process.
 */
@Service
public class InternalValueCalculationProcess extends GenericService {

	/** Items in circulation (status 20) of the plant's business units. */
	private static final String ITEMS_IN_CIRCULATION = "select UI.UNIQUEITEM_ID from UNIQUEITEM UI join STATUS S on S.STATUS_ID = UI.STATUS_ID"
			+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID where S.CODE = '20' and BU.PLANT_ID = ?";

	private IPDUniqueItem pdUniqueItem;

	private PlantProcess plantProcess;

	/**
	 * Must be called before runProcess, which uses plantProcess without checking it.
	 */
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		this.plantProcess = plantProcess;
	}

	public void runProcess() throws ServerArchipelException {
		// The internal (residual) value of each item of the plant in circulation is recalculated
		// today by its residual value scheme.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		// The helper is initialized with the same plant process, so it works for the same plant.
		scanProcedures.initialize(plantProcess);
		// One date is used for every item, even when a run crosses midnight.
		Date today = new Date(System.currentTimeMillis());
		for (long id : MappedPD.queryIDs(ITEMS_IN_CIRCULATION, plantProcess.getPlant().getID())) {
			UniqueItem ui = pdUniqueItem.getUniqueItemByIDCode(-1L, pdUniqueItem.getPrimaryOrSecondaryID(id, true), true, true);
			// Items that cannot be loaded are skipped without any log entry.
			if (ui != null) {
				// The residual value is the element at index 1 of the returned list.
				ui.setResidualValue(((Number) scanProcedures.determineResidualValue(ui, today).get(1)).doubleValue());
				// Each item is stored on its own, so items stored before a failure keep their new
				// value.
				pdUniqueItem.storeInfo(ui);
			}
		}
	}

}

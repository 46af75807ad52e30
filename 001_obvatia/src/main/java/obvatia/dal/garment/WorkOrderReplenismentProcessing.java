package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WorkOrderReplenismentProcessing.
 */
@Service
@Scope("prototype")
public class WorkOrderReplenismentProcessing {

	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;

	/**
	 * Process 159: the open work order lines of the plant's business units that still need more
	 * than is reserved for them are reserved on stock anew (oldest requests first), so that stock
	 * received since goes to them.
	 */
	public void generateWorkOrderReplenishment(PlantProcess plantProcess) throws ServerArchipelException {
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		// Initialized once for the plant; every line of the loop uses the same reservation bean.
		reserve.initialize(plantProcess.getPlant());
		// Lines whose QUANTITYTODO exceeds their reserved total (e.g. 10 to do with 6 reserved),
		// ordered by request date and then line id, so older requests get stock first.
		for (long id : MappedPD.queryIDs("select L.WORKORDERLINE_ID from WORKORDERLINE L join WORKORDER W on W.WORKORDER_ID = L.WORKORDER_ID"
				+ " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = W.BUSINESSUNIT_ID where B.PLANT_ID = ? and NVL(L.QUANTITYTODO, 0) >"
				+ " (select NVL(sum(R.QUANTITY), 0) from WORKORDERLINERESERVATION R where R.WORKORDERLINE_ID = L.WORKORDERLINE_ID)"
				+ " order by W.REQUESTDATE, L.WORKORDERLINE_ID", plantProcess.getPlant().getID())) {
			WorkOrderLine line = new WorkOrderLine(id);
			pdWorkOrderLine.load(line);
			// The line's work order is loaded before reserving, since the reservation is made with
			// both.
			pdWorkOrder.load(line.getWorkOrder());
			reserve.makeWorkOrderLineReservation(line, line.getWorkOrder(), false, true);
		}
	}

}

package obvatia.dal.garment;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.ShipmentListLine;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ServerArchipelException;

/**
 * Lines of the shipment lists (SHIPMENTLISTLINE): a transport unit of a shipment list, shipped for
 * a work order line to a department and distribution point.
 */
@Repository
public class PDShipmentListLine extends MappedPD<ShipmentListLine> implements IPDShipmentListLine {

	public PDShipmentListLine() {
		super(ShipmentListLine.class);
	}

	/** Those of the lines that go to the department (and distribution point, when given: above 0). */
	@Override
	public List<Long> getShipmentListLineForDepartment(List<Long> shipmentListLineIDs, long departmentID, long distributionPointID)
			throws ServerArchipelException {
		// The id list becomes an IN-equivalent clause built into the SQL; only the department and
		// the point are bound. A point of 0 or less matches any.
		return queryIDs("select SHIPMENTLISTLINE_ID from SHIPMENTLISTLINE where " + getEquivalentINStatement("SHIPMENTLISTLINE_ID", shipmentListLineIDs, false)
				+ " and DEPARTMENT_ID = ? and (? <= 0 or DISTRIBUTIONPOINT_ID = ?) order by 1", departmentID, distributionPointID, distributionPointID);
	}

	/** The lines of the shipment lists (ids) that were shipped for work order lines. */
	@Override
	public List<Long> getShipmentListLineListFromShipmentListWorkOrderLine(List<DTONumber> shipmentListIDs) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		// Only the ids of the numbers are used, as shipment list ids.
		for (DTONumber n : shipmentListIDs) {
			ids.add(n.getID());
		}
		return queryIDs("select SHIPMENTLISTLINE_ID from SHIPMENTLISTLINE where " + getEquivalentINStatement("SHIPMENTLIST_ID", ids, false)
				+ " and WORKORDERLINE_ID is not null order by 1");
	}
}

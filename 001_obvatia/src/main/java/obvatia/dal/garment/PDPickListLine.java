package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PickListLine;
import obvatia.exceptions.ServerArchipelException;

/**
 * Lines of pick lists (PICKLISTLINE).
 */
@Repository
public class PDPickListLine extends MappedPD<PickListLine> implements IPDPickListLine {

	public PDPickListLine() {
		super(PickListLine.class);
	}

	/** The picked lines of the work order line whose reservation is on the grade. */
	@Override
	public ArrayList getPickedQuantitiesForStockDelivery(long workOrderLineID, long qualityGradeID) throws ServerArchipelException {
		// The alias P follows the select so the subquery can refer to the outer row. Only lines
		// with something picked qualify, and only when a reservation of the work order line is on
		// the grade.
		return query(getSelect() + " P where P.WORKORDERLINE_ID = ? and P.QTYPICKED > 0 and exists (select 1 from WORKORDERLINERESERVATION R"
				+ " join STOCKRESERVATIONPERGRADE B on B.STOCKRESERVATIONPERGRADE_ID = R.STOCKRESERVATIONPERGRADE_ID"
				+ " where R.WORKORDERLINE_ID = P.WORKORDERLINE_ID and B.QUALITYGRADE_ID = ?)", workOrderLineID, qualityGradeID);
	}
}

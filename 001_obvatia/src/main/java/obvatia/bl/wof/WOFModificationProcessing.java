/*
 * Rebuilds the UNIQUEITEMMODIFICATION rows of one issued garment through MappedPD. It runs in
 * prototype scope and has no fields, so each call stands alone, replacing the item's rows with
 * either the given list or the work order line's modifications.
 */
package obvatia.bl.wof;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.wof.response.WorkOrderFulfillmentModificationDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * The modifications of an issued garment (UNIQUEITEMMODIFICATION): those confirmed at the issue,
 * or else those of the work order line.
 */
@Service
@Scope("prototype")
public class WOFModificationProcessing {

	public void processModifications(WearerEmployment wearerEmployment, UniqueItemNonPool uniqueItem,
			List<WorkOrderFulfillmentModificationDTO> modifications, long workOrderLineID) throws ServerArchipelException {
		// The old rows are removed first, so running again for the same item replaces its
		// modifications instead of adding duplicates.
		MappedPD.execute("delete from UNIQUEITEMMODIFICATION where UNIQUEITEM_ID = ?", uniqueItem.getID());
		// Given modifications take precedence over the line's, and each keeps its modification ID
		// and sequence number.
		if (modifications != null && !modifications.isEmpty()) {
			for (WorkOrderFulfillmentModificationDTO m : modifications) {
				MappedPD.execute("insert into UNIQUEITEMMODIFICATION (UNIQUEITEMMODIFICATION_ID, UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER, TIMESTAMP)"
						+ " values (UNIQUEITEMMODIFICATION_SEQ.nextval, ?, ?, ?, CURRENT_TIMESTAMP)", uniqueItem.getID(), m.getModificationID(),
						m.getSequenceNumber());
			}
		} else {
			// Copies every WORKORDERLINEMODIFICATION row of the line in one insert-select. A line
			// with none leaves the item with no modifications.
			MappedPD.execute("insert into UNIQUEITEMMODIFICATION (UNIQUEITEMMODIFICATION_ID, UNIQUEITEM_ID, MODIFICATION_ID, SEQUENCENUMBER, TIMESTAMP)"
					+ " select UNIQUEITEMMODIFICATION_SEQ.nextval, ?, MODIFICATION_ID, SEQUENCENUMBER, CURRENT_TIMESTAMP from WORKORDERLINEMODIFICATION"
					+ " where WORKORDERLINE_ID = ?", uniqueItem.getID(), workOrderLineID);
		}
	}
}

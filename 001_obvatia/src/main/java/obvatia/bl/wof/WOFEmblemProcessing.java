/*
 * Runs in prototype scope with no fields, so each call stands alone. All its work happens in one
 * method that writes through MappedPD: it reads the line's open emblems, filters them by the
 * request, then counts each one as issued and links it to the item.
 */
package obvatia.bl.wof;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.garment.MappedPD;
import obvatia.dto.wof.request.WorkOrderLineEmblemInfoRequestDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * The emblems of an issued garment: each emblem of the work order line (or only those the request
 * confirms) is issued once more and linked to the item (UNIQUEITEMEMBLEM).
 */
@Service
@Scope("prototype")
public class WOFEmblemProcessing {

	public void processUniqueItemEmblem(UniqueItemNonPool uniqueItem, boolean freeOfCharge, List<WorkOrderLineEmblemInfoRequestDTO> emblems,
			WorkOrderLine workOrderLine, IssueHistory issueHistory) throws ServerArchipelException {
		// Only open emblems are read: a null QTYISSUED counts as 0, and an emblem is skipped once
		// its issued quantity reaches QTYREQUESTED.
		for (long emblemID : MappedPD.queryIDs("select WORKORDERLINEEMBLEM_ID from WORKORDERLINEEMBLEM where WORKORDERLINE_ID = ?"
				+ " and NVL(QTYISSUED, 0) < QTYREQUESTED", workOrderLine.getID())) {
			// Example: with open emblems 5 and 6, a request listing 5 as confirmed and 6 as
			// unconfirmed processes only 5. With no list, both are processed.
			if (emblems != null && !emblems.isEmpty() && emblems.stream().noneMatch(e -> e.getWorkOrderLineEmblemID() == emblemID && e.isConfirmed())) {
				continue;
			}
			// Each call takes one unit, so with QTYREQUESTED 2 the third garment issued no longer
			// gets the emblem.
			MappedPD.execute("update WORKORDERLINEEMBLEM set QTYISSUED = NVL(QTYISSUED, 0) + 1 where WORKORDERLINEEMBLEM_ID = ?", emblemID);
			MappedPD.execute("insert into UNIQUEITEMEMBLEM (UNIQUEITEMEMBLEM_ID, UNIQUEITEM_ID, WORKORDERLINEEMBLEM_ID, FREEOFCHARGE, TIMESTAMP)"
					+ " values (UNIQUEITEMEMBLEM_SEQ.nextval, ?, ?, ?, CURRENT_TIMESTAMP)", uniqueItem.getID(), emblemID, freeOfCharge);
		}
	}
}

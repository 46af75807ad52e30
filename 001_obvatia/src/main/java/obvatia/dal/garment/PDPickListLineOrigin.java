package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.PickListLineOrigin;
import obvatia.exceptions.ServerArchipelException;

/**
 * What the pick list lines were picked for (PICKLISTLINEORIGIN): the origin row (table and id),
 * the quantity picked for it and how much of that was issued since.
 */
@Repository
public class PDPickListLineOrigin extends MappedPD<PickListLineOrigin> implements IPDPickListLineOrigin {

	public PDPickListLineOrigin() {
		super(PickListLineOrigin.class);
	}

	@Override
	public ArrayList getAllPLLOriginForPickList(long plId) throws ServerArchipelException {
		// All origins of all lines of the pick list, ordered by id.
		return query(getSelect() + " where PICKLISTLINE_ID in (select PICKLISTLINE_ID from PICKLISTLINE where PICKLIST_ID = ?)"
				+ " order by PICKLISTLINEORIGIN_ID", plId);
	}

	/** The origin with, as its quantity, what is still to issue of it. */
	@Override
	public PickListLineOrigin getDefaultIssueQty(long pickListLineOriginId) throws ServerArchipelException {
		// Null when the id has no row.
		PickListLineOrigin o = queryOne(getSelect() + " where PICKLISTLINEORIGIN_ID = ?", pickListLineOriginId);
		if (o != null) {
			// Remaining is quantity minus issued, never below 0. For example, 5 picked and 3
			// issued gives 2, while 5 and 7 gives 0. Only the returned object changes, not the
			// row.
			o.setQuantity(Math.max(0, o.getQuantity() - o.getIssuedQuantity()));
		}
		return o;
	}

	@Override
	public boolean isPickListLineRelated(String table, long link_id) throws ServerArchipelException {
		// True when any origin row points at this table and id.
		return queryLong("select count(*) from PICKLISTLINEORIGIN where ORIGINTABLE = ? and LINK_ID = ?", table, link_id) > 0;
	}

	/** Adds the issued quantity to the origins picked for the work order line from the stock reservation; returns the rows changed. */
	@Override
	public int updatePickListIssuedQuantity(int quantity, long workOrderLineID, int origin, long srgID, int stockType, long workOrderID)
			throws ServerArchipelException {
		// A null issued counts as 0, so a first issue of 4 stores 4. Returns the number of origin
		// rows changed, 0 when none match.
		return execute("update PICKLISTLINEORIGIN set ISSUEDQUANTITY = NVL(ISSUEDQUANTITY, 0) + ? where ORIGINTABLE = 'WORKORDERLINE'"
				+ " and LINK_ID = ? and STOCKRESERVATIONPERGRADE_ID = ?", quantity, workOrderLineID, srgID);
	}
}

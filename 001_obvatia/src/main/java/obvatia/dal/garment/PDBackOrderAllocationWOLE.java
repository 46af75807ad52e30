/*
 * Sums the quantities allocated to emblem back orders of one grade stock reservation and stock
 * type, reading BACKORDERALLOCATIONWOLE joined to BACKORDERWOLE.
 */
package obvatia.dal.garment;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/**
 * Quantities allocated to back orders of work order line emblems (BACKORDERALLOCATIONWOLE).
 */
@Repository
public class PDBackOrderAllocationWOLE implements IPDBackOrderAllocationWOLE {

	@Override
	public int getQtyAllocatedForBackOrderWOLE(long srgID, int stockType) throws ServerArchipelException {
		// NVL turns the empty sum into 0 when no allocation matches.
		return (int) MappedPD.queryLong("select NVL(sum(A.QUANTITY), 0) from BACKORDERALLOCATIONWOLE A join BACKORDERWOLE B"
				+ " on B.BACKORDERWOLE_ID = A.BACKORDERWOLE_ID where B.STOCKRESERVATIONPERGRADE_ID = ? and A.STOCKTYPE = ?", srgID, stockType);
	}
}

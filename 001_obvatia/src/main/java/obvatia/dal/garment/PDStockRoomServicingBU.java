/*
 * Builds ordered lists of the stock rooms that serve a business unit, from STOCKROOMSSERVICINGBU.
 * Both list methods go through stockRooms, which filters and orders the rows in SQL and re-keys
 * each one by its stock room id. When asked, loadAllForReservation then drops the rooms not
 * flagged as purchase stock rooms for that unit, with one count query per room.
 */
package obvatia.dal.garment;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.exceptions.ServerArchipelException;

/**
 * The stock rooms serving a business unit, by priority (STOCKROOMSSERVICINGBU).
 */
@Repository
public class PDStockRoomServicingBU extends MappedPD<StockRoomServicingBU> implements IPDStockRoomServicingBU {

	public PDStockRoomServicingBU() {
		super(StockRoomServicingBU.class, "STOCKROOMSSERVICINGBU", true);
	}

	@Override
	public boolean existsStockRoomServicingBU(long stockRoomID, long businessUnitID) throws ServerArchipelException {
		return queryLong("select count(*) from STOCKROOMSSERVICINGBU where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?", stockRoomID, businessUnitID) > 0;
	}

	@Override
	public ArrayList loadAllBU(long stockRoomID) throws ServerArchipelException {
		return query(getSelect() + " where STOCKROOM_ID = ? order by PRIORITY", stockRoomID);
	}

	@Override
	public ArrayList loadAllForEmblems(long businessUnitID, long preferredStockRoomID, boolean useStockRoomPriority) throws ServerArchipelException {
		// The list is always limited to rows flagged EMBLEMSTOCKROOM = 'Y'. Reservation lists
		// apply that limit only when their emblem flag is set.
		return stockRooms(businessUnitID, true, preferredStockRoomID, useStockRoomPriority);
	}

	@Override
	public ArrayList<StockRoom> loadAllForReservation(long businessUnitID, boolean purchaseOnly, boolean emblem, long preferredStockRoomID,
			boolean useStockRoomPriority) throws ServerArchipelException {
		ArrayList<StockRoom> al = stockRooms(businessUnitID, emblem, preferredStockRoomID, useStockRoomPriority);
		if (purchaseOnly) {
			// This runs one count query per stock room. sr.getID() is the stock room id because
			// stockRooms re-keys each row, so the lookup matches STOCKROOM_ID.
			al.removeIf(sr -> queryLongSafe(sr.getID(), businessUnitID) == 0);
		}
		return al;
	}

	/**
	 * A failed count is read as 0. On a database error the stock room is dropped from a
	 * purchase-only list, and the exception does not reach the caller.
	 */
	private static long queryLongSafe(long stockRoomID, long businessUnitID) {
		try {
			return queryLong("select count(*) from STOCKROOMSSERVICINGBU where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ? and PURCHASESTOCKROOM = 'Y'",
					stockRoomID, businessUnitID);
		} catch (ServerArchipelException e) {
			return 0;
		}
	}

	/** The stock rooms serving the business unit: the preferred one first, then by priority (or by id without priorities). */
	private ArrayList<StockRoom> stockRooms(long businessUnitID, boolean emblem, long preferredStockRoomID, boolean usePriority)
			throws ServerArchipelException {
		// Ordering example: rooms 3 (priority 2), 5 (priority 1) and preferred 7 come out as 7, 5,
		// 3 with priorities and 7, 3, 5 without. A preferred id that matches no row leaves the
		// rest of the ordering unchanged.
		ArrayList<StockRoom> al = new ArrayList<>();
		// each stock room as a StockRoomServicingBU whose id is the stock room's
		for (StockRoomServicingBU s : query(getSelect() + " where BUSINESSUNIT_ID = ?" + (emblem ? " and EMBLEMSTOCKROOM = 'Y'" : "")
				+ " order by case when STOCKROOM_ID = ? then 0 else 1 end, " + (usePriority ? "PRIORITY, " : "") + "STOCKROOM_ID", businessUnitID,
				preferredStockRoomID)) {
			StockRoomServicingBU sr = new StockRoomServicingBU(s.getStockRoom().getID());
			sr.setStockRoom(s.getStockRoom());
			sr.setBusinessUnit(s.getBusinessUnit());
			sr.setPriority(s.getPriority());
			sr.setPurchaseStockroom(s.isPurchaseStockroom());
			sr.setEmblemStockroom(s.isEmblemStockroom());
			al.add(sr);
		}
		return al;
	}

	@Override
	public StockRoomServicingBU loadSRBU(long stockRoomID, long businessUnitID) throws ServerArchipelException {
		return queryOne(getSelect() + " where STOCKROOM_ID = ? and BUSINESSUNIT_ID = ?", stockRoomID, businessUnitID);
	}
}

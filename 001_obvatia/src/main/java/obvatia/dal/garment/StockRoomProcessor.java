package obvatia.dal.garment;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Stock room upkeep: the number of items each location holds, and the lock a workstation takes
 * on a stock room while it generates purchase requisitions.
 */
@Service
@Scope("prototype")
public class StockRoomProcessor {

	/** Counts the items of each location of the stock room (all stock rooms for -1); a new count starts from zero. */
	public void fillTable(boolean isNew, long stockRoomID) throws ServerArchipelException {
		if (isNew) {
			// The same id is bound to both placeholders, so an id of 0 or less matches every stock
			// room.
			MappedPD.execute("update STOCKROOMLOCATION set NOOFITEMSSTOCKED = 0 where (? <= 0 or STOCKROOM_ID = ?)", stockRoomID, stockRoomID);
		}
		// Each location gets the sum of the non-unique quantities on it; a location with no
		// STOCKQUANTITY rows gets 0 through the NVL.
		MappedPD.execute("update STOCKROOMLOCATION L set NOOFITEMSSTOCKED = (select NVL(sum(Q.QTYNONUNIQUE), 0) from STOCKQUANTITY Q"
				+ " where Q.STOCKROOMLOCATION_ID = L.STOCKROOMLOCATION_ID) where (? <= 0 or L.STOCKROOM_ID = ?)", stockRoomID, stockRoomID);
	}

	/** The other workstation generating purchase requisitions for the stock room; null when it is free or this one has it. */
	public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationID) throws ServerArchipelException {
		long id = MappedPD.queryLong("select PRGENLOCKWORKSTATION_ID from STOCKROOM where STOCKROOM_ID = ?", stockRoomID);
		// A lock held by this workstation counts as free, and an id of 0 or less means no lock.
		return id > 0 && id != workstationID ? new Workstation(id) : null;
	}
}

/*
 * Extends the generic StockRoomServicingBU delegate with an existence check, single-row and list
 * loads of the stock rooms serving a business unit, and the business units served by a stock room.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.bl.garment.StockRoom;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockRoomServicingBU rows.
 */
public interface IPDStockRoomServicingBU extends IPersistenceDelegate<StockRoomServicingBU> {

	/**
	 * Answers only whether the pair exists, which is cheaper than loading it with loadSRBU.
	 */
	boolean existsStockRoomServicingBU(long stockRoomID, long processBUID) throws ServerArchipelException;
	/**
	 * Keyed by the stock room alone, and returns a raw ArrayList.
	 */
	ArrayList loadAllBU(long stockroomID) throws ServerArchipelException;
	/**
	 * preferredStockRoomId and useStockRoomPriority are the same switches that
	 * loadAllForReservation takes.
	 */
	ArrayList loadAllForEmblems(long businessUnitID, long preferredStockRoomId, boolean useStockRoomPriority) throws ServerArchipelException;
	/**
	 * Returns a typed ArrayList<StockRoom>, and purchaseOnly and emblem narrow the candidates.
	 */
	ArrayList<StockRoom> loadAllForReservation(long bu_ID, boolean purchaseOnly, boolean emblem, long preferredStockRoomId, boolean useStockRoomPriority) throws ServerArchipelException;
	/**
	 * Returns one row for the stock room and business unit pair.
	 */
	StockRoomServicingBU loadSRBU(long stockRoomID, long buID) throws ServerArchipelException;

}

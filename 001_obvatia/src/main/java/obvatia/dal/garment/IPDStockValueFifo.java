/*
 * Declares FIFO stock-value queries and one update beyond IPersistenceDelegate, returning raw
 * ArrayLists or void; every method throws ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockValueFifo;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockValueFifo rows.
 */
public interface IPDStockValueFifo extends IPersistenceDelegate<StockValueFifo> {

	/**
	 * getActualStockValue, getStockReservationsPerGradeQty and updateActualStockValue take the
	 * same six parameters in the same order: stock room, product, size range as code strings,
	 * stock type and customer, so one set of arguments serves all three.
	 */
	ArrayList getActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;
	ArrayList getStockReservationsPerGradeQty(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;
	void updateActualStockValue(long stockRoomID, long productID, String minSize, String maxSize, int stockType, long customerID) throws ServerArchipelException;

	/**
	 * Unlike getAllStockValueAvgppDetails, this takes no grade id and no date range, only
	 * showEntireHistory.
	 */
	ArrayList getAllStockValueFifoDetails(long stockRoomID, long productID, long sizeID, long customerID, boolean showEntireHistory, SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getAllStockValueFifoGeneral(long stockroomID, long customerID, long purchaseNr, SelectionCriteria sc) throws ServerArchipelException;

}

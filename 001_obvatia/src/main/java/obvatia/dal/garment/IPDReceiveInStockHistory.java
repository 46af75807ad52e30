/*
 * Extends the generic ReceiveInStockHistory delegate with the check-in monitor reads, each
 * returning a typed DTO list keyed mostly by stock room location and stock reservation per grade.
 * It also has lot and export checks, a last-receive-date lookup, and a paired read and update of
 * the quantity on one history row.
 */
package obvatia.dal.garment;

import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for ReceiveInStockHistory rows.
 */
public interface IPDReceiveInStockHistory extends IPersistenceDelegate<ReceiveInStockHistory> {

	/**
	 * Returns only whether a transaction exists for the purchase order, not the transaction
	 * itself.
	 */
	boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException;
	/**
	 * flag and flag2 are two unnamed booleans next to each other, so a swapped pair would still
	 * compile; match them against the callers before changing their order.
	 */
	ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, boolean flag, boolean flag2, int typeOfMerchandise) throws ServerArchipelException;
	ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException;
	/**
	 * Takes the same location, line and grade keys plus typeOfMerchandise as
	 * getCheckinHistoryLines, but without its two flags.
	 */
	ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException;
	/**
	 * Returns a java.sql.Date, derived from a whole StockReservationPerGrade object rather than
	 * from an ID.
	 */
	Date getMaxReceiveDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;
	ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;
	/**
	 * A lot is identified by business unit, product, size and the String lot number together.
	 */
	boolean isLotReceived(long businessUnitID, long productID, long sizeDefinitionID, String lotNumber) throws ServerArchipelException;

	/**
	 * This read and updateQuantity below both take a history row ID, so a caller can read the
	 * available quantity before changing it.
	 */
	int getAvailableQtyForReceiveHistory(long id) throws ServerArchipelException;
	/**
	 * The column to change is given as a String, and the int result comes back to the caller.
	 */
	int updateQuantity(long id, String column, int quantity) throws ServerArchipelException;

}

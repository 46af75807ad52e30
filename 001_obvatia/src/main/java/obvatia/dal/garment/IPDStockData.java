/*
 * Groups the separate steps of a stock booking: find or create the stock definition per item and
 * its reservation per grade, change quantities per location and the non-unique quantity, and write
 * and link a stock transaction. It also keeps the FIFO stock values and offers supplier, price,
 * stock room and pick list lookups. Each step is its own call, so a caller links them by passing
 * the long IDs returned by one step into the next.
 */
package obvatia.dal.garment;

import java.util.List;

import obvatia.bl.garment.StockTransaction;
import obvatia.bl.garment.StockValueFifo;
import obvatia.exceptions.ServerArchipelException;

/**
 * SQL of the stock bookings of {@link obvatia.bl.garment.StockRoomService}.
 */
public interface IPDStockData {

	/**
	 * Keyed with customerID before customerOwned, the reverse of the order used in
	 * IPDStockDefinitionPerItem, so check the argument order when moving calls between the two.
	 */
	long findStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned) throws ServerArchipelException;

	/**
	 * Takes the same keys as findStockDefinitionPerItem plus a supplierID, so a caller can try the
	 * find first and create only afterwards.
	 */
	long createStockDefinitionPerItem(long stockRoomID, long productID, long sizeID, long customerID, boolean customerOwned, long supplierID)
			throws ServerArchipelException;

	/**
	 * Keyed by sdiID and grade, and returns a long ID that serves as srgID in the quantity calls
	 * below.
	 */
	long findStockReservationPerGrade(long sdiID, long qualityGradeID) throws ServerArchipelException;

	/**
	 * Same keys as findStockReservationPerGrade, for the create step that follows a failed find.
	 */
	long createStockReservationPerGrade(long sdiID, long qualityGradeID) throws ServerArchipelException;

	/**
	 * onlyWithStock narrows the lookup to reservations that hold stock.
	 */
	long findStockReservationPerGradeForProduct(long stockRoomID, long productID, long sizeID, long customerID, boolean onlyWithStock)
			throws ServerArchipelException;

	/**
	 * addToExisting is passed next to the quantity for one srgID and location pair, and an int
	 * comes back.
	 */
	int addStockQuantity(long srgID, long stockRoomLocationID, int quantity, boolean addToExisting) throws ServerArchipelException;

	/**
	 * Reads the quantity of the same srgID and location pair that addStockQuantity writes.
	 */
	int getStockQuantity(long srgID, long stockRoomLocationID) throws ServerArchipelException;

	void addToNonUniqueQuantity(long srgID, int quantity) throws ServerArchipelException;

	long createStockTransaction(StockTransaction st) throws ServerArchipelException;

	/**
	 * The target column is named by a String, and the given id is linked to the transaction
	 * through it.
	 */
	void linkStockTransaction(long stockTransactionID, String column, long id) throws ServerArchipelException;

	void addReceivedQuantity(long purchaseOrderLineID, int quantity) throws ServerArchipelException;

	/**
	 * Each FIFO entry carries its quantity, a unit price, a purchase order number and a remark.
	 */
	void addStockValueFifo(long srgID, int quantity, double price, long purchaseOrderNumber, String remark) throws ServerArchipelException;

	/**
	 * Takes only a quantity, so the implementation decides which FIFO entries the decrease
	 * consumes.
	 */
	void decreaseStockValueFifo(long srgID, int quantity) throws ServerArchipelException;

	/**
	 * Stores a whole StockValueFifo object, unlike the two quantity-based calls above.
	 */
	void storeStockValueFifo(StockValueFifo svf) throws ServerArchipelException;

	long getAgeInWeeksOfLastReceipt(long uniqueItemID) throws ServerArchipelException;

	/**
	 * maxPriority is an int limit applied next to the stock room, product, size and customer keys.
	 */
	long getAvailableStock(long stockRoomID, long productID, long sizeID, long customerID, int maxPriority) throws ServerArchipelException;

	long getOpenQuantityOfWorkOrderLine(long workOrderLineID) throws ServerArchipelException;

	long getSumQtyNonUnique(long srgID) throws ServerArchipelException;

	/**
	 * Returns stock room codes as Strings, not IDs.
	 */
	List<String> getSupplyingStockRoomCodes(long srgID) throws ServerArchipelException;

	long getDefaultSupplierOfBusinessUnit(long businessUnitID) throws ServerArchipelException;

	long getDefaultSupplierOfStockRoom(long stockRoomID) throws ServerArchipelException;

	double getLastPurchasePrice(long productID, long sizeID) throws ServerArchipelException;

	String getStockType(long stockRoomLocationID) throws ServerArchipelException;

	long getStockRoomHighestPriority(long businessUnitID) throws ServerArchipelException;

	boolean isStockRoomServicingCustomer(long stockRoomID, long customerID, long productID) throws ServerArchipelException;

	/**
	 * Sets the supplier on an existing stock definition per item given by sdiID.
	 */
	void setDefaultSupplier(long sdiID, long supplierID) throws ServerArchipelException;

	void closePickList(long pickListID) throws ServerArchipelException;

	void addUniqueItemFabricCharge(long uniqueItemID, long fabricChargeID) throws ServerArchipelException;

}

/*
 * Extends the generic StockQuantity delegate with quantity reads per location, per product and per
 * reservation, quantity changes and corrections, check-in monitor lines and summed amounts. Reads
 * that take the same keys differ mostly in their boolean switches.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.dto.garment.DTOCheckinMonitor;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockQuantity;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockQuantity rows.
 */
public interface IPDStockQuantity extends IPersistenceDelegate<StockQuantity> {

	/**
	 * Takes the whole StockQuantity object and returns an int.
	 */
	int correctStockQty(StockQuantity stockQuantity) throws ServerArchipelException;
	boolean existAnotherStockQuantityForReservation(StockQuantity stockQuantity) throws ServerArchipelException;
	int getAllStockQuantityPerLocation(long stockRoomLocationID, int stockType) throws ServerArchipelException;
	/**
	 * Has the same parameter list as getAvailableStockQuantity below, with relatedCustomerID
	 * renamed to customerID, so the method name is all that chooses the if-exists variant.
	 */
	int getAvailableStockQuantityIfExists(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID, boolean withModifications, boolean subtractReserved) throws ServerArchipelException;
	int getAvailableStockQuantity(long stockRoomID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long relatedCustomerID, boolean qtyWithModifications, boolean subtractReserved) throws ServerArchipelException;
	/**
	 * showCompletedLines widens the check-in lines returned for the stock room or location.
	 */
	ArrayList<DTOCheckinMonitor> getCheckinMonitorLines(long stockroomID, boolean showCompletedLines, long stockroomLocationID) throws ServerArchipelException;
	int getStockQuantityPerLocation(long stockRoomLocationID, long productID, long sizeDefinitionID, long qualityGradeID, boolean customerOwned, long customerID) throws ServerArchipelException;
	int removeStockQuantity(long stockReservationPerGradeID, long stockRoomLocationID) throws ServerArchipelException;
	/**
	 * Works on the non-unique quantity of one reservation per grade, not on a single location.
	 */
	int updateQtyNONUniqueSQ(long stockReservationPerGradeID, int quantity) throws ServerArchipelException;
	/**
	 * The difference is a long, while most other quantities in this interface are ints.
	 */
	void updateStockDifference(StockQuantity stockQuantity, long difference) throws ServerArchipelException;

	ArrayList getCollectionForCorrection(SelectionCriteria sc) throws ServerArchipelException;
	/**
	 * Both the column to sum and its alias are passed as Strings, and the criteria select the
	 * rows.
	 */
	long getSumAmount(String column, String alias, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * qtyToPick is a long, and unique chooses between the unique and the non-unique quantity.
	 */
	int decreaseQtyUniqueOrNotUnique(long srgID, long stockRoomLocationID, long qtyToPick, boolean unique) throws ServerArchipelException;

	/**
	 * Returns a StockReservationPerGrade object, not a number.
	 */
	StockReservationPerGrade getAvailableStockQuantityForEmblemReservations(long srgID) throws ServerArchipelException;
	/**
	 * This getAvailableStockQuantity overload returns a StockReservationPerGrade rather than an
	 * int, and useLocations switches the location-based reading.
	 */
	StockReservationPerGrade getAvailableStockQuantity(long stockReservationPerGradeID, boolean useLocations) throws ServerArchipelException;

}

/*
 * Extends the generic StockReservationPerGrade delegate with lookups of reservations per grade by
 * full key or by sdiID and grade. It also reads the mixed and per-size reservation lists,
 * reserved, ordered and on-stock quantities, and the definition lists used for external and
 * internal purchasing. The three getSizesReserved overloads and the two
 * getStockReservationPerGrade overloads share a name but not their parameters, so a call resolves
 * by its argument list.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.OOSRestriction;
import obvatia.util.SelectionCriteria;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StockReservationPerGrade rows.
 */
public interface IPDStockReservationPerGrade extends IPersistenceDelegate<StockReservationPerGrade> {

	/**
	 * isRelatedCustomer is a Boolean wrapper, unlike the primitive flags elsewhere, so a null
	 * passed here is unboxed by whatever code uses it.
	 */
	boolean checkOutOfService(long stockRoomID, long productID, long sizeID, long qualityGradeID, Boolean isRelatedCustomer, long relatedCustomerID) throws ServerArchipelException;
	/**
	 * The min and max product and size codes are Strings that mark ranges, and stockGradeType is
	 * an int.
	 */
	ArrayList getAllProductsForMoveStockWithinStockroom(long stockRoomLocationID, String minProductCode, String maxProductCode, String minSizeCode, String maxSizeCode, int stockGradeType, boolean customerRelatedStock, boolean customerOwnedStock, long customerID) throws ServerArchipelException;
	/**
	 * Keyed only by the work order line, and returns the quantity as an int.
	 */
	int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException;
	/**
	 * Has the same parameter list as the next method, so the name alone picks the per-location
	 * list.
	 */
	ArrayList getMixedStockReservationsPerGradePerLocation(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelated, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException;
	ArrayList getMixedStockReservationsPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, boolean customerRelated, long customerID, int priorityGrade, long unfinishedSizeID, boolean hasAlternativeSize, long workOrderLineID) throws ServerArchipelException;
	/**
	 * addAlternativeSizes and unfinishedSizeID let the on-stock count take in sizes beyond sizeID.
	 */
	long getNUQuantityOnStock(long productID, long sizeID, long customerID, int priorityGrade, long unfinishedSizeID, boolean addAlternativeSizes, long stockroomId) throws ServerArchipelException;
	/**
	 * This method and the next two take the same four arguments, so the quantities they return are
	 * computed under the same supplier type and grade settings.
	 */
	long getPhysicalOnStock(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException;
	long getQtyReservedAlreadyOrdered(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException;
	long getQtyReserved(StockReservationPerGrade srpg, int supplierType, boolean fixedGradeReservation, int genPurchaseReqForGrades) throws ServerArchipelException;
	/**
	 * notEmptyOnly narrows the result, and storeNonUniqueLoc is passed through beside the owner
	 * keys.
	 */
	ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException;

	/** The grade stocks of the product in the stock room (of the owner) for one size and quality grade. */
	ArrayList getSizesReserved(long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, long sizeID, long qualityGradeID) throws ServerArchipelException;
	/**
	 * Keyed with customerOwned, customerID and then qualityGradeID, and returns one object.
	 */
	StockReservationPerGrade getStockReservationPerGrade(long stockRoomID, long productID, long sizeID, boolean customerOwned, long customerID, long qualityGradeID) throws ServerArchipelException;
	/**
	 * Stores the passed reservation and returns nothing.
	 */
	void storeInfo(StockReservationPerGrade srg) throws ServerArchipelException;

	/**
	 * flag, flag2 and flag3 are unnamed booleans next to each other, so their order must match the
	 * callers, and sdiExt passes a typed list of Long IDs.
	 */
	ArrayList getCollection(SelectionCriteria sc, boolean flag, boolean flag2, boolean flag3, ArrayList<Long> sdiExt) throws ServerArchipelException;
	/**
	 * Reads from SelectionCriteria alone and returns a raw ArrayList.
	 */
	ArrayList getProductsInStockForGrid(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<Long>, and takes allDefinitions and isReservationsOnly, which the
	 * internal variant below does not.
	 */
	ArrayList<Long> getSDIListForPurchasingExternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType, boolean allDefinitions, SelectionCriteria sc, boolean isReservationsOnly) throws ServerArchipelException;
	/**
	 * Takes the supplier type, stock room, grade setting and purchase type of the external
	 * variant, but returns a raw ArrayList.
	 */
	ArrayList getSDIListForPurchasingInternal(int supplierType, long stockRoomID, int genPurchaseReqForGrades, int purchaseType, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Has the same parameters as the getSizesReserved overload above with a SelectionCriteria in
	 * front of them.
	 */
	ArrayList getSizesReserved(SelectionCriteria sc, long stockRoomID, long productID, boolean customerOwned, long customerID, boolean storeNonUniqueLoc, boolean notEmptyOnly) throws ServerArchipelException;

	/**
	 * polUnique chooses the unique or non-unique ordered quantity, and the change is an int.
	 */
	int updateQtyOrdered(long srgID, int quantity, boolean polUnique) throws ServerArchipelException;

	/**
	 * The restriction is looked up for one full stock key and one OOS action ID.
	 */
	OOSRestriction getRestrictionForOOSAction(long stockRoomID, long productID, long sizeID, long qualityGradeID, boolean customerOwned, long customerID, long oosActionID) throws ServerArchipelException;
	/**
	 * This overload finds the reservation by sdiID and grade, in contrast to the full-key overload
	 * above.
	 */
	StockReservationPerGrade getStockReservationPerGrade(long sdiID, long qualityGradeID) throws ServerArchipelException;

}

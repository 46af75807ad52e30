/*
 * Declares delivery-variation persistence on top of IPersistenceDelegate typed to
 * DeliveryVariations. It covers create and store variants, loads by selection criteria or by a
 * long unique key, updates tied to moving a stop between dates, and scan lists for the out-scan
 * sort. Several methods return raw or wildcard collections, so the element types are fixed by the
 * implementation rather than by this contract.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DTODistributionPointProduct;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.scan.DeliveryScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of delivery variations.
 */
public interface IPDDeliveryVariations extends IPersistenceDelegate<DeliveryVariations> {

	/**
	 * The boolean says whether a unique-constraint exception is logged. The method returns a long.
	 */
	public long create(DeliveryVariations deliveryVariations, boolean logUniqueConstrainedException) throws ServerArchipelException;

	public void createOrStoreDV(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	/**
	 * Takes a raw List and returns a wildcard HashMap, so neither key nor value types are checked
	 * at compile time.
	 */
	public HashMap<?, ?> getAllForPackingNoteLine(List list) throws ServerArchipelException;

	public ArrayList<DeliveryVariations> getAllWithPackingNote(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	/**
	 * bundleQty is a boxed Integer, so null compiles. The result is an int remainder.
	 */
	public int getBundleQtyRemainderForDeliverVariation(DTODistributionPointProduct dTODistributionPointProduct, Integer bundleQty) throws ServerArchipelException;

	/**
	 * The three booleans have no descriptive names, so their meaning depends on the
	 * implementation.
	 */
	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean value, boolean value2, boolean value3) throws ServerArchipelException;

	public int getDeliveryAmountFromUnrelatedLoan(Date date, long productID, long sizeID, long customerID, long distributionPointID) throws ServerArchipelException;

	/**
	 * Resolves a populated DeliveryVariations to a long id. The getDeliveryVariationsByUniqueIndex
	 * method further down instead takes sixteen separate key values and returns the object.
	 */
	public long getUnique(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	public void loadInfo(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	public void storeInfo(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	/**
	 * This move-stop update takes one date, while the not-processed variant below takes an old and
	 * a new date.
	 */
	public void updateProcessedDeliveryVariationsForMoveStop(long stopID, Date date) throws ServerArchipelException;

	public ArrayList<DeliveryVariations> getAllWithBulkPackingNote(long packingNoteID) throws ServerArchipelException;

	/**
	 * The lookup key spans sixteen values. webOrderLineID is typed Object, so any boxed or null
	 * value compiles.
	 */
	public DeliveryVariations getDeliveryVariationsByUniqueIndex(long dpID, long productID, long sizeID, long fmID, long plantDepartmentID, boolean processed, Date date, int origin, long causeNoteID, boolean updateRentQty, int soilCountSubType, String reference, Object webOrderLineID, long deliveryVariationID, long reasonCodeID, long adjustmentReasonID) throws ServerArchipelException;

	public java.util.ArrayList getDeliveryVariationsQtyForCompleteSettlement(long dpID, long productID, long sizeID, long fmID, Date date, int origin, boolean updateRentQty) throws ServerArchipelException;

	public void updateNotProcessedDeliveryVariationsForMoveStop(long stopID, Date oldDate, Date newDate) throws ServerArchipelException;

	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer productListPerCustomer, long businessUnitID) throws ServerArchipelException;

	/**
	 * Overloads the out-scan sort method below. This version returns a raw ArrayList and takes an
	 * untyped Object as its fifth argument, while the other returns List<DeliveryScan> and takes
	 * nine arguments.
	 */
	public ArrayList getAllDeliveryVariationScansForOutscanSort(Date date, long customerID, long departmentID, boolean calledFromScansAndCountsDialog, Object value4) throws ServerArchipelException;

	/** The delivery variations of a customer (department) for the date, as delivery scans, for the out-scan sort. */
	public List<DeliveryScan> getAllDeliveryVariationScansForOutscanSort(Date deliveryDate, long customerID, long departmentID,
			boolean calledFromScansAndCountsDialog, long processingBusinessUnitID, long processingPlantDepartmentID,
			long internalBusinessUnitID, long internalPlantDepartmentID, boolean fromOSB) throws ServerArchipelException;

}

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

	public long create(DeliveryVariations deliveryVariations, boolean value) throws ServerArchipelException;

	public void createOrStoreDV(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	public HashMap<?, ?> getAllForPackingNoteLine(List list) throws ServerArchipelException;

	public ArrayList<DeliveryVariations> getAllWithPackingNote(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	public int getBundleQtyRemainderForDeliverVariation(DTODistributionPointProduct dTODistributionPointProduct, Integer integer) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria selectionCriteria, boolean value, boolean value2, boolean value3) throws ServerArchipelException;

	public int getDeliveryAmountFromUnrelatedLoan(Date date, long value, long value2, long value3, long value4) throws ServerArchipelException;

	public long getUnique(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	public void loadInfo(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	public void storeInfo(DeliveryVariations deliveryVariations) throws ServerArchipelException;

	public void updateProcessedDeliveryVariationsForMoveStop(long value, Date date) throws ServerArchipelException;

	public ArrayList<DeliveryVariations> getAllWithBulkPackingNote(long value) throws ServerArchipelException;

	public DeliveryVariations getDeliveryVariationsByUniqueIndex(long value, long value2, long value3, long value4, long value5, boolean value6, Date date, int value7, long value8, boolean value9, int value10, String text, Object value11, long value12, long value13, long value14) throws ServerArchipelException;

	public java.util.ArrayList getDeliveryVariationsQtyForCompleteSettlement(long value, long value2, long value3, long value4, Date date, int value5, boolean value6) throws ServerArchipelException;

	public void updateNotProcessedDeliveryVariationsForMoveStop(long value, Date date, Date date2) throws ServerArchipelException;

	public void updateRentBusinessUnitFromPLPC(ProductListPerCustomer productListPerCustomer, long value) throws ServerArchipelException;

	public ArrayList getAllDeliveryVariationScansForOutscanSort(Date date, long value, long value2, boolean value3, Object value4) throws ServerArchipelException;

	/** The delivery variations of a customer (department) for the date, as delivery scans, for the out-scan sort. */
	public List<DeliveryScan> getAllDeliveryVariationScansForOutscanSort(Date deliveryDate, long customerID, long departmentID,
			boolean calledFromScansAndCountsDialog, long processingBusinessUnitID, long processingPlantDepartmentID,
			long internalBusinessUnitID, long internalPlantDepartmentID, boolean fromOSB) throws ServerArchipelException;

}

package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmployment;
import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for SQItemInCirculation rows.
 */
public interface IPDSQItemInCirculation extends IPersistenceDelegate<SQItemInCirculation> {

	/**
	 * Raw ArrayList result. distributionPointID is an untyped Object here, unlike the long in
	 * getCurrentOrPreviousRecord, so callers decide which boxed type they pass.
	 */
	ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDateForILA, Date endUnderUse, Object distributionPointID) throws ServerArchipelException;
	/**
	 * Shares its customer and invoice-date key with getMaxInventoryForCustomer. Both return int
	 * counts.
	 */
	int getInCircInventoryForCustomer(long customerID, Date invoiceDate) throws ServerArchipelException;
	int getMaxInventoryForCustomer(long customerID, Date invoiceDate) throws ServerArchipelException;
	/**
	 * Single-total form of getAllRealQtyInCirculationPerPLPC, taking the same four arguments in
	 * the same order.
	 */
	int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date startDate, Date endUnderUse, Object distributionPointID) throws ServerArchipelException;

	/**
	 * Sixteen parameters, many of the same type. year and week are adjacent ints, the long IDs and
	 * the trailing Dates can be swapped without a compile error, and sizesAlreadyInvoiced is a raw
	 * ArrayList. The wearer employment is passed both as an object and as an ID.
	 */
	SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper sqHelperSQItems, int year, int week, WearerEmployment wemp, long wearerEmploymentID, long distributionPointID, long productID, long sizeID, long finishingMethodID, boolean flag, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice, boolean useReferenceSQItems, Date startDate, Date endDate) throws ServerArchipelException;
	ArrayList<SQItemInCirculation> getLinesToRecordLostCustomer(long customerID, Date date) throws ServerArchipelException;


	/** The customer's status quo records of the weeks of the period, by week. */
	ArrayList<SQItemInCirculation> getCustomerRecordsForPeriod(long customerID, java.util.Date start, java.util.Date end) throws ServerArchipelException;

	/** The customer's counts of active wearers per function and distribution point of the status quo weeks of the period, by week. */
	ArrayList<obvatia.bl.garment.SQWearer> getSQWearersForPeriod(long customerID, java.util.Date start, java.util.Date end) throws ServerArchipelException;

	/**
	 * Writes the status quo of the items in circulation of the header's week: per wearer inventory
	 * line of the customers the header's business unit processes the product's activity for, the
	 * items in circulation and (while the line and its wearer are active) the maximum inventory.
	 * Replaces an earlier status quo of the same business unit and week; returns the rows written.
	 */
	int createSQItemsInCirculation(obvatia.bl.garment.StatusQuoHeader sq) throws ServerArchipelException;

	/**
	 * Writes the counts of the wearers active at the header's date per distribution point and
	 * wearer function, of the customers of the header's business unit. Replaces an earlier status
	 * quo of the same business unit and week; returns the rows written.
	 */
	int createSQWearers(obvatia.bl.garment.StatusQuoHeader sq) throws ServerArchipelException;

	/** The sets in circulation (changes per week) with the customer's wearers. */
	ArrayList<obvatia.bl.garment.SQSetInCirculation> getSetsInCirculation(long customerID) throws ServerArchipelException;
}

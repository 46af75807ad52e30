/*
 * Reads and updates the rows of WEARERINVENTORY by adding SQL conditions to the inherited select,
 * query and execute helpers. Reads select lines by employment, wearer, customer, plant or product
 * list entry. Most of them are limited to lines active at a moment, through the ACTIVE or
 * OF_CUSTOMER fragments or inline date tests. Writes adjust counters such as circulation, free of
 * charge and quantities still to return, wrapping them in NVL and greatest so that a null counts
 * as zero and a decrease stops at zero. Other writes set or clear the loss charge columns that tie
 * a line to an invoice line, and those columns in turn drive the loss and billing queries near the
 * end.
 */
package obvatia.dal.garment;

import obvatia.dto.product.DTOPhaseOutWearerInventory;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.DTOCodeDouble;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerInventoryCredit;
import obvatia.bl.garment.WearerInventoryModification;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;

/**
 * Inventory lines of wearer employments (WEARERINVENTORY): what a wearer may have of a product
 * and size (MAXINVENTORY) and has in circulation (CIRCINVENTORY).
 */
@Repository
public class PDWearerInventory extends MappedPD<WearerInventory> implements IPDWearerInventory {

	/**
	 * Used only by getAllWInvForRagAfterGracePeriod, which loads the employment details of each
	 * line it returns.
	 */
	private IPDWearerEmployment pdWearerEmployment;

	/**
	 * A line is active when it has no end date or its end date lies after the database's current
	 * timestamp. The spaces on both sides let it sit between "and" keywords, as in the rag query.
	 */
	private static final String ACTIVE = " (DATEINACTIVE is null or DATEINACTIVE > CURRENT_TIMESTAMP) ";

	public PDWearerInventory() {
		// The third argument pairs the bean property freeOfChargerQty with the column
		// FREEOFCHARGEQTY.
		super(WearerInventory.class, "WEARERINVENTORY", "freeOfChargerQty=FREEOFCHARGEQTY");
	}

	/**
	 * Several lines may match one employment, product and size. Ordering by WEARERINVENTORY_ID
	 * puts the lowest id first, and getWearerInventory takes that first entry.
	 */
	@Override
	public List<WearerInventory> getActiveInventories(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		return query(getSelect() + " where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and" + ACTIVE
				+ " order by WEARERINVENTORY_ID", wearerEmploymentID, productID, sizeID);
	}

	/**
	 * Runs one query per id. An id with no row adds nothing, the result follows the order of the
	 * input, and a repeated id gives the row twice.
	 */
	@Override
	public ArrayList<WearerInventory> fillInfoForWearerInv(ArrayList<Long> ids) throws ServerArchipelException {
		ArrayList<WearerInventory> al = new ArrayList<>();
		for (Long id : ids) {
			al.addAll(query(getSelect() + " where WEARERINVENTORY_ID = ?", id));
		}
		return al;
	}

	/** The employment's items of the inventory line that are at the wearer, oldest issue first (free ones only when asked). */
	@Override
	public List<UniqueItemNonPool> getAllInventoriesForDecreaseWithMBYO(WearerInventory wi, Object unused, Boolean forFree) throws ServerArchipelException {
		List<UniqueItemNonPool> al = new ArrayList<>();
		// The inner join drops items that have no UNIQUEITEMFIXEDINFO row. forFree is bound twice:
		// when it is null the first test is true and every item passes; otherwise the item's
		// FREEEXTRAGARMENT, with null read as 'N', must equal the bound value.
		for (long id : queryIDs("select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID"
				+ " where UINP.WEARERINVENTORY_ID = ? and (? is null or NVL(UINP.FREEEXTRAGARMENT, 'N') = ?) order by UIFI.LASTISSUEDATE",
				wi.getID(), forFree, forFree)) {
			// Each result holds only the item id taken from the query.
			al.add(new UniqueItemNonPool(id));
		}
		return al;
	}

	/**
	 * The business unit is found through the chain line, employment, distribution point,
	 * department and customer activities. The activity must match both the product group's
	 * activity and the department's customer, so a line with no such activity yields no row.
	 */
	@Override
	public BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException {
		long id = queryLong("select G.PROCESSBUSINESSUNIT_ID from WEARERINVENTORY A join WEAREREMPLOYMENT B on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID"
				+ " join DISTRIBUTIONPOINT C on B.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID join DEPARTMENT D on C.DEPARTMENT_ID = D.DEPARTMENT_ID"
				+ " join PRODUCT E on A.PRODUCT_ID = E.PRODUCT_ID join PRODUCTGROUP F on E.PRODUCTGROUP_ID = F.PRODUCTGROUP_ID"
				+ " join CUSTOMERACTIVITIES G on F.ACTIVITY_ID = G.ACTIVITY_ID and D.CUSTOMER_ID = G.CUSTOMER_ID"
				+ " where B.WEARER_ID = ? order by A.WEARERINVENTORY_ID", wearerID);
		// A result of 0 is taken as no match, for example a wearer without lines, and gives null.
		return id == 0 ? null : new BusinessUnit(id);
	}

	/**
	 * Copies only product, size and finishing method from the stored row onto the given object.
	 * When no row has that id, the object is left unchanged.
	 */
	@Override
	public void loadProdSizeFmIDs(WearerInventory wi) throws ServerArchipelException {
		WearerInventory row = queryOne(getSelect() + " where WEARERINVENTORY_ID = ?", wi.getID());
		if (row != null) {
			wi.setProduct(row.getProduct());
			wi.setSizeDefinition(row.getSizeDefinition());
			wi.setFinishingMethod(row.getFinishingMethod());
		}
	}

	/**
	 * Writes the loss charge values carried by each object, one update per line, and returns the
	 * total of affected rows. A line without an invoice line stores a null id.
	 */
	@Override
	public int updateLossInvoiceLine(List<WearerInventory> lines) throws ServerArchipelException {
		int n = 0;
		for (WearerInventory wi : lines) {
			n += execute("update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = ?, LOSSCHARGEDATE = ?, LOSSCHARGEDQTY = ? where WEARERINVENTORY_ID = ?",
					wi.getLossChargeInvoiceLine() == null ? null : wi.getLossChargeInvoiceLine().getID(), wi.getLossChargeDate(),
					wi.getLossChargedQty(), wi.getID());
		}
		return n;
	}

	/** With reset, the loss charge of the lines is taken away (the charge was credited). */
	@Override
	public int updateLossInvoiceLine(ArrayList<WearerInventory> lines, boolean reset) throws ServerArchipelException {
		// Without reset, the values held in the objects are written through the list overload.
		if (!reset) {
			return updateLossInvoiceLine(lines);
		}
		// With reset, the values in the objects are ignored: the id and date become null and the
		// charged quantity becomes 0.
		int n = 0;
		for (WearerInventory wi : lines) {
			n += execute("update WEARERINVENTORY set LOSSCHARGEINVOICELINE_ID = null, LOSSCHARGEDATE = null, LOSSCHARGEDQTY = 0 where WEARERINVENTORY_ID = ?",
					wi.getID());
		}
		return n;
	}

	/**
	 * Inventory lines of the customer with fewer items in circulation than the wearer should have
	 * for longer than the warning weeks, not yet charged for loss (or only those given).
	 */
	@Override
	public List<WearerInventory> getOldWearerInvOrWithReplacedItemsToInvoice(long customerID, Timestamp nextBillingDate, int weeksWarnLossCharge,
			boolean onlyGiven, List<Long> ids, boolean useStay) throws ServerArchipelException {
		// The cutoff is the billing date minus the warning weeks in milliseconds. With 4 weeks
		// that is 4*7*24*3600*1000 = 2,419,200,000 ms, or 28 days. The 7L makes the product long,
		// so a large week count cannot overflow int.
		ArrayList<WearerInventory> al = query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and A.LOSSCHARGEINVOICELINE_ID is null"
				+ " and A.CIRCINVENTORY < A.MAXINVENTORY and A.DATEACTIVE < ?", customerID,
				new Timestamp(nextBillingDate.getTime() - weeksWarnLossCharge * 7L * 24 * 3600 * 1000));
		// The id filter runs in memory after the query. A null list keeps every line, and an empty
		// list keeps none.
		if (ids != null) {
			al.removeIf(wi -> !ids.contains(wi.getID()));
		}
		return al;
	}

	/** The customer's lines that are charged for loss up to the billing date. */
	@Override
	public List<WearerInventory> getWearerInvToInvoice(long customerID, Timestamp nextBillingDate, boolean flag, Timestamp from, boolean swingSuit,
			List<Long> ids, boolean flag3, boolean useStay, InvoiceLineProduct ilp, boolean flag5) throws ServerArchipelException {
		// A line with a null LOSSCHARGEDATE does not pass the <= test and is left out.
		return query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and A.LOSSCHARGEDATE <= ?", customerID, nextBillingDate);
	}

	@Override
	public void updateOpenCredits(ArrayList<WearerInventoryCredit> credits, long creditInvoiceHeaderID) throws ServerArchipelException {
		// Runs one update per credit and links each one to the credit invoice header. The affected
		// counts are not returned.
		for (WearerInventoryCredit c : credits) {
			execute("update WEARERINVENTORYCREDIT set INVOICEHEADER_ID = ? where WEARERINVENTORYCREDIT_ID = ?", creditInvoiceHeaderID, c.getID());
		}
	}

	@Override
	public int updateQtyToBeReturnedDecreaseMaxForOldWI(long wearerInventoryID, WorkOrderLine line, int qty) throws ServerArchipelException {
		// Stops at zero and reads null as 0. For example, 2 left to return and qty 3 gives
		// greatest(-1, 0) = 0.
		return execute("update WEARERINVENTORY set QTYTOBERETURNEDDECREASEMAX = greatest(NVL(QTYTOBERETURNEDDECREASEMAX, 0) - ?, 0)"
				+ " where WEARERINVENTORY_ID = ?", qty, wearerInventoryID);
	}

	/**
	 * A garment of a work order was issued to the line: one more in circulation (or free of
	 * charge); the first issue activates the line from the request date.
	 */
	@Override
	public int updateWearerInventoryForIssueWO(long wearerInventoryID, int qty, boolean freeOfCharge, boolean swingSuit, long workOrderLineID,
			Date requestDate, boolean flag2, boolean activate, boolean lineCompleted) throws ServerArchipelException {
		// The column is one of two fixed names, so the concatenation below only ever inserts one
		// of them.
		String column = freeOfCharge ? "FREEOFCHARGEQTY" : "CIRCINVENTORY";
		// SWINGSUITSTATUS is overwritten with 1 or 0 on every call. The CASE keeps an existing
		// DATEACTIVE and sets requestDate only when the line has none and the bound activate value
		// equals 'Y'.
		return execute("update WEARERINVENTORY set " + column + " = NVL(" + column + ", 0) + ?, SWINGSUITSTATUS = ?,"
				+ " DATEACTIVE = case when ? = 'Y' and DATEACTIVE is null then ? else DATEACTIVE end where WEARERINVENTORY_ID = ?",
				qty, swingSuit ? 1 : 0, activate, requestDate, wearerInventoryID);
	}

	@Override
	public int updateWearerInventoryForSwingSuitInvoicing(long invoiceHeaderID) throws ServerArchipelException {
		// Only lines in status 2 that appear on the invoice's lines move to status 1. Other
		// statuses are untouched.
		return execute("update WEARERINVENTORY set SWINGSUITSTATUS = 1 where SWINGSUITSTATUS = 2 and WEARERINVENTORY_ID in"
				+ " (select WEARERINVENTORY_ID from INVOICELINE where INVOICEHEADER_ID = ?)", invoiceHeaderID);
	}

	@Override
	public ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException {
		ArrayList<WearerInventoryModification> al = new ArrayList<>();
		// The order follows SEQUENCENUMBER, and each entry holds only its id.
		for (long id : queryIDs("select WEARERINVENTORYMODIFICATION_ID from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ? order by SEQUENCENUMBER",
				wearerInventoryID)) {
			al.add(new WearerInventoryModification(id));
		}
		return al;
	}

	@Override
	public int countWearerInventoryWithCircInventory(long wearerEmploymentID) throws ServerArchipelException {
		// A null CIRCINVENTORY fails the > 0 test and is not counted.
		return (int) queryLong("select count(*) from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? and CIRCINVENTORY > 0", wearerEmploymentID);
	}

	/** Active lines of the plant's customers charged for loss up to the date: their garments are ragged after the grace period. */
	@Override
	public ArrayList getAllWInvForRagAfterGracePeriod(Date lossChargeDateTill, long plantID) throws ServerArchipelException {
		// Selects lines that are still active and whose loss charge with a positive quantity falls
		// on or before the date. The wearer's customer must have a default business unit in the
		// plant.
		ArrayList<WearerInventory> al = query(getSelect() + " where LOSSCHARGEDATE <= ? and LOSSCHARGEDQTY > 0 and" + ACTIVE + "and WEAREREMPLOYMENT_ID in"
				+ " (select WE.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT WE join WEARER W on W.WEARER_ID = WE.WEARER_ID join CUSTOMER C on C.CUSTOMER_ID = W.CUSTOMER_ID"
				+ " join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID where BU.PLANT_ID = ?) order by WEARERINVENTORY_ID", lossChargeDateTill, plantID);
		// Makes one employment load per returned line, so that callers can use the employment
		// details.
		for (WearerInventory wi : al) {
			pdWearerEmployment.loadRelatedInfo(wi.getWearerEmployment());
		}
		return al;
	}

	@Override
	public WearerInventory getFirstWearerInventory(long wearerID, long productID, long sizeID) throws ServerArchipelException {
		// Covers all of the wearer's employments with no date filter, so ended lines can be
		// returned as well. The lines are ordered by id.
		return queryOne(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)"
				+ " and A.PRODUCT_ID = ? and A.SIZEDEFINITION_ID = ? order by A.WEARERINVENTORY_ID", wearerID, productID, sizeID);
	}

	@Override
	public List<WearerInventory> getInfoWearerInventory(long wearerEmploymentID) throws ServerArchipelException {
		// Includes ended lines, since there is no date test.
		return query(getSelect() + " where WEAREREMPLOYMENT_ID = ? order by WEARERINVENTORY_ID", wearerEmploymentID);
	}

	/**
	 * The wearer dispenser's dates changed: the dates of its employments' lines that were the wearer's old ones follow
	 * them (a line ended before keeps its end); returns how many dates changed.
	 */
	@Override
	public int updateInventoriesForGDWearer(long wearerID, Date dateActive, Date dateInactive, Date oldDateActive, Date oldDateInactive)
			throws ServerArchipelException {
		// Shared by both updates and placed last, so wearerID is the last value bound in each.
		String lines = " and WEAREREMPLOYMENT_ID in (select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ?)";
		// A plain = never matches a null, so the "is null and ? is null" branch lets a null old
		// date match lines with a null date. A line whose date differs from the old one, such as
		// an earlier end, keeps it. The result adds the counts of both updates, so a line changed
		// in both counts twice.
		return execute("update WEARERINVENTORY set DATEACTIVE = ? where (DATEACTIVE = ? or DATEACTIVE is null and ? is null)" + lines, dateActive,
				oldDateActive, oldDateActive, wearerID)
				+ execute("update WEARERINVENTORY set DATEINACTIVE = ? where (DATEINACTIVE = ? or DATEINACTIVE is null and ? is null)" + lines, dateInactive,
						oldDateInactive, oldDateInactive, wearerID);
	}

	/** Non-unique garments came back: fewer in circulation (and free of charge), fewer still to return. */
	@Override
	public int updateWearerInventoryForReturnToStockNonUnique(long wearerInventoryID, int freeItems, int items, int replaced, boolean creditReturn,
			boolean returnDecreaseMax, boolean decrease) throws ServerArchipelException {
		// For example, CIRC 5, FOC 1, items 2 and freeItems 1 give CIRC 3, FOC 0 and RETURNEDQTY
		// raised by 3. The decrease-max count drops by items only when returnDecreaseMax is set.
		// Every counter except RETURNEDQTY stops at zero.
		return execute("update WEARERINVENTORY set CIRCINVENTORY = greatest(NVL(CIRCINVENTORY, 0) - ?, 0),"
				+ " FREEOFCHARGEQTY = greatest(NVL(FREEOFCHARGEQTY, 0) - ?, 0),"
				+ " QTYTOBERETURNEDREPLACEMENT = greatest(NVL(QTYTOBERETURNEDREPLACEMENT, 0) - ?, 0),"
				+ " QTYTOBERETURNEDDECREASEMAX = greatest(NVL(QTYTOBERETURNEDDECREASEMAX, 0) - ?, 0),"
				+ " RETURNEDQTY = NVL(RETURNEDQTY, 0) + ? where WEARERINVENTORY_ID = ?", items, freeItems, replaced,
				returnDecreaseMax ? items : 0, items + freeItems, wearerInventoryID);
	}

	/** A unique garment came back to stock: its line has one less in circulation (one less to return when flagged). */
	@Override
	public int updateWearerInventoryForReturnToStock(long uniqueItemID, boolean replaced, boolean decreased, boolean free, boolean credit)
			throws ServerArchipelException {
		// Finds the item's line. An item without a UNIQUEITEMNONPOOL row matches nothing, and the
		// update returns 0. The = test needs this subquery to yield at most one row.
		String line = "(select WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?)";
		// free picks the counter that loses one: FOC when set, CIRC otherwise. The two to-return
		// counters each lose one only when their own flag is set.
		return execute("update WEARERINVENTORY set CIRCINVENTORY = greatest(NVL(CIRCINVENTORY, 0) - ?, 0),"
				+ " FREEOFCHARGEQTY = greatest(NVL(FREEOFCHARGEQTY, 0) - ?, 0),"
				+ " QTYTOBERETURNEDREPLACEMENT = greatest(NVL(QTYTOBERETURNEDREPLACEMENT, 0) - ?, 0),"
				+ " QTYTOBERETURNEDDECREASEMAX = greatest(NVL(QTYTOBERETURNEDDECREASEMAX, 0) - ?, 0)"
				+ " where WEARERINVENTORY_ID = " + line, free ? 0 : 1, free ? 1 : 0, replaced ? 1 : 0, decreased ? 1 : 0, uniqueItemID);
	}

	@Override
	public WearerInventory getWearerInventory(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		// Gives null when no active line exists, otherwise the lowest id.
		List<WearerInventory> list = getActiveInventories(wearerEmploymentID, productID, sizeID);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Adds the line made for a product conversion (phase in); the phased-out line ends with the conversion. */
	@Override
	public int addWearerInventoryWithProductConversion(WearerInventory destWi, DTOPhaseOutWearerInventory dto, boolean createPhaseInWi)
			throws ServerArchipelException {
		// When no phase-in line is wanted, nothing is written and 0 is returned.
		if (!createPhaseInWi) {
			return 0;
		}
		create(destWi);
		return 1;
	}

	@Override
	public int deleteWearerInventoryWithoutMaxInvAndCircInv(long productID, long sizeID, long wearerEmploymentID) throws ServerArchipelException {
		// Deletes lines of that product, size and employment only when both MAXINVENTORY and
		// CIRCINVENTORY are null or 0, whatever their dates. The result is the number of rows
		// removed.
		return execute("delete from WEARERINVENTORY where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and WEAREREMPLOYMENT_ID = ?"
				+ " and NVL(MAXINVENTORY, 0) = 0 and NVL(CIRCINVENTORY, 0) = 0", productID, sizeID, wearerEmploymentID);
	}

	@Override
	public int deleteWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		// Returns 0 when no row has the id.
		return execute("delete from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wearerInventoryID);
	}

	/** Lines of the product list entry's product at its customer. */
	@Override
	public List<Long> getWearerInventoriesForPLPC(long plpcID) throws ServerArchipelException {
		// The product list entry matches on both the product and the wearer's customer. There is
		// no date test on the line or the entry.
		return queryIDs("select A.WEARERINVENTORY_ID from WEARERINVENTORY A join WEAREREMPLOYMENT B on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID join PRODUCTLISTPERCUSTOMER P on P.PRODUCT_ID = A.PRODUCT_ID and P.CUSTOMER_ID = W.CUSTOMER_ID"
				+ " where P.PRODUCTLISTPERCUSTOMER_ID = ?", plpcID);
	}

	@Override
	public List<Long> getWearerInventoriesForWearerEmployment(long wearerEmploymentID) throws ServerArchipelException {
		// Includes ended lines, in id order.
		return queryIDs("select WEARERINVENTORY_ID from WEARERINVENTORY where WEAREREMPLOYMENT_ID = ? order by WEARERINVENTORY_ID", wearerEmploymentID);
	}

	/** The products (id, code, in circulation) of the sort group in the active inventory of the wearer employment. */
	@Override
	public List<DTOCodeDouble> getWearerInventoryProductsForProductSortGroup(long wearerEmploymentID, String sortGroupCode, Date date) throws ServerArchipelException {
		List<DTOCodeDouble> al = new ArrayList<>();
		// Only the end date is compared to the date; DATEACTIVE is not checked. A product with
		// lines in several sizes appears once per line.
		for (WearerInventory wi : query(getSelect() + " A where A.WEAREREMPLOYMENT_ID = ? and A.PRODUCT_ID in (select P.PRODUCT_ID from PRODUCT P"
				+ " join PRODUCTSORTGROUP S on S.PRODUCTSORTGROUP_ID = P.PRODUCTSORTGROUP_ID where S.CODE = ?) and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?)",
				wearerEmploymentID, sortGroupCode, date)) {
			// The code slot is left null; the double carries the circulation count.
			al.add(new DTOCodeDouble(wi.getProduct().getID(), null, wi.getCircInventory()));
		}
		return al;
	}

	@Override
	public List<DTOCodeDouble> getWearerInventorySizesForProduct(long wearerEmploymentID, long productID, Date date) throws ServerArchipelException {
		List<DTOCodeDouble> al = new ArrayList<>();
		// A size with several active lines of the product appears once per line.
		for (WearerInventory wi : query(getSelect() + " A where A.WEAREREMPLOYMENT_ID = ? and A.PRODUCT_ID = ? and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?)",
				wearerEmploymentID, productID, date)) {
			al.add(new DTOCodeDouble(wi.getSizeDefinition().getID(), null, wi.getCircInventory()));
		}
		return al;
	}

	@Override
	public WearerInventory hasAlreadyWearerInventory(long productID, long sizeID, long wearerEmploymentID) throws ServerArchipelException {
		// Returns the matching line itself rather than a flag. Activity is judged at the
		// database's current time, not at a given date.
		return queryOne(getSelect() + " where PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and WEAREREMPLOYMENT_ID = ? and" + ACTIVE, productID, sizeID,
				wearerEmploymentID);
	}

	@Override
	public void loadFmID(WearerInventory wi) throws ServerArchipelException {
		// Fills only product, size and finishing method.
		loadProdSizeFmIDs(wi);
	}

	/** Loads the line with its employment (for the invoice line of a route transaction); 0 when it does not exist. */
	@Override
	public int loadRelatedInfoForInvoiceLine(WearerInventory wi, Language language) throws ServerArchipelException {
		// Checks that the row exists first, so load is reached only for an existing id.
		WearerInventory row = queryOne(getSelect() + " where WEARERINVENTORY_ID = ?", wi.getID());
		if (row == null) {
			return 0;
		}
		load(wi);
		return 1;
	}

	/** The wearer quit: the line gets the quit flag from the date. */
	@Override
	public int putAutomaticFlagQuitWearerInventory(Object date, long wearerInventoryID, boolean remove) throws ServerArchipelException {
		// remove writes null and clears the flag. getOldWearerInvForLoss selects lines whose flag
		// date is on or before its day.
		return execute("update WEARERINVENTORY set DUMMYFLAGSTARTDATE = ? where WEARERINVENTORY_ID = ?", remove ? null : date, wearerInventoryID);
	}

	@Override
	public void updateEmblem(long wearerInventoryID, long emblemTemplateID) throws ServerArchipelException {
		// An id of 0 or below is stored as null, which removes the emblem.
		execute("update WEARERINVENTORY set EMBLEMTEMPLATE_ID = ? where WEARERINVENTORY_ID = ?", emblemTemplateID > 0 ? emblemTemplateID : null,
				wearerInventoryID);
	}

	/** Sets the loss charge date of the inventory lines charged by the loss invoice line. */
	@Override
	public void updateLossChargeDate(long lossInvoiceLineID, Date date) throws ServerArchipelException {
		// Every line charged by that invoice line gets the date.
		execute("update WEARERINVENTORY set LOSSCHARGEDATE = ? where LOSSCHARGEINVOICELINE_ID = ?", date, lossInvoiceLineID);
	}

	/** A replacement (or loss) was invoiced for the line: the quantity is still to be returned. */
	@Override
	public int updateQtytoBeReturned(Long wearerInventoryID, boolean replacement, double quantity) throws ServerArchipelException {
		// The quantity is cast to int, so 2.7 adds 2. Unlike the return updates, this sum has no
		// floor, so a negative quantity lowers the count.
		return execute("update WEARERINVENTORY set " + (replacement ? "QTYTOBERETURNEDREPLACEMENT = NVL(QTYTOBERETURNEDREPLACEMENT, 0) + ?"
				: "QTYTOBERETURNEDDECREASEMAX = NVL(QTYTOBERETURNEDDECREASEMAX, 0) + ?") + " where WEARERINVENTORY_ID = ?", (int) quantity, wearerInventoryID);
	}

	/**
	 * Returns the total of affected rows.
	 */
	@Override
	public int updateWearerInventoriesDateInactive(List lines, Date date) throws ServerArchipelException {
		int n = 0;
		for (Object o : lines) {
			// Elements may be WearerInventory objects or numeric ids. Any other type raises
			// ClassCastException.
			long id = o instanceof WearerInventory ? ((WearerInventory) o).getID() : ((Number) o).longValue();
			n += execute("update WEARERINVENTORY set DATEINACTIVE = ? where WEARERINVENTORY_ID = ?", date, id);
		}
		return n;
	}

	/** The inventory lines of the customer's wearers active on the date (of the product, size and finishing method when given). */
	private static final String OF_CUSTOMER = " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B join WEARER W"
			+ " on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and (A.DATEACTIVE is null or A.DATEACTIVE <= ?)"
			+ " and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?)";

	@Override
	public int getInCircInventory(long customerID, Date date) throws ServerArchipelException {
		// date is bound twice for the two date tests in OF_CUSTOMER. NVL turns the null sum of an
		// empty set into 0.
		return (int) queryLong("select NVL(sum(A.CIRCINVENTORY), 0) from WEARERINVENTORY" + OF_CUSTOMER, customerID, date, date);
	}

	@Override
	public int getMaxInventory(long customerID, Date date) throws ServerArchipelException {
		return (int) queryLong("select NVL(sum(A.MAXINVENTORY), 0) from WEARERINVENTORY" + OF_CUSTOMER, customerID, date, date);
	}

	/** The garments the customer's wearers have in circulation (or may have, with max) on the date, per product, size and finishing method. */
	@Override
	public List<obvatia.bl.customer.CustomerProdSizeFM> getInventoryPerProductSizeFM(long customerID, Date date, boolean max) throws ServerArchipelException {
		List<obvatia.bl.customer.CustomerProdSizeFM> list = new ArrayList<>();
		// The same expression serves in the select and in the having clause, so groups whose sum
		// is 0 are dropped.
		String qty = "sum(A." + (max ? "MAXINVENTORY" : "CIRCINVENTORY") + ")";
		// Each row holds product, size, finishing method and sum, in the order of the select list.
		for (Object[] row : obvatia.dal.product.SqlRows.rows("select A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID, " + qty + " from WEARERINVENTORY"
				+ OF_CUSTOMER + " group by A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID having " + qty + " > 0"
				+ " order by A.PRODUCT_ID, A.SIZEDEFINITION_ID, A.FINISHINGMETHOD_ID", customerID, date, date)) {
			// The customer, product, size and finishing method objects are built from their ids
			// alone. The sum is cast to int.
			list.add(new obvatia.bl.customer.CustomerProdSizeFM(new obvatia.bl.customer.Customer(customerID),
					new obvatia.bl.product.Product(obvatia.dal.product.SqlRows.toLong(row[0])),
					new obvatia.bl.product.SizeDefinition(obvatia.dal.product.SqlRows.toLong(row[1])),
					new obvatia.bl.product.FinishingMethod(obvatia.dal.product.SqlRows.toLong(row[2])), (int) obvatia.dal.product.SqlRows.toLong(row[3])));
		}
		return list;
	}

	/** Garments of the product, size and finishing method the customer's wearers have in circulation (or may have, with max). */
	@Override
	public int getInventoryForCustomerProductSizeFMForImageCare(long customerID, long productID, long sizeID, long finishingMethodID, Date date,
			boolean max) throws ServerArchipelException {
		// NVL maps a missing finishing method to -1, so passing -1 selects the lines without one.
		return (int) queryLong("select NVL(sum(A." + (max ? "MAXINVENTORY" : "CIRCINVENTORY") + "), 0) from WEARERINVENTORY" + OF_CUSTOMER
				+ " and A.PRODUCT_ID = ? and A.SIZEDEFINITION_ID = ? and NVL(A.FINISHINGMETHOD_ID, -1) = ?", customerID, date, date, productID, sizeID,
				finishingMethodID);
	}

	@Override
	public ArrayList getInventoryForCustomerProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID, Date date, boolean max)
			throws ServerArchipelException {
		// With max every matching line is returned; without it only lines that have garments in
		// circulation.
		return query(getSelect() + OF_CUSTOMER + " and A.PRODUCT_ID = ? and A.SIZEDEFINITION_ID = ? and NVL(A.FINISHINGMETHOD_ID, -1) = ?"
				+ (max ? "" : " and A.CIRCINVENTORY > 0") + " order by A.WEARERINVENTORY_ID", customerID, date, date, productID, sizeID, finishingMethodID);
	}

	/** The garments of the line charged for loss (by stay: those flagged lost at the customer). */
	@Override
	public int loadLossChargedQty(long wearerInventoryID, boolean chargeLossBasedOnStay) throws ServerArchipelException {
		// Reads a null charged quantity as 0.
		return (int) queryLong("select NVL(LOSSCHARGEDQTY, 0) from WEARERINVENTORY where WEARERINVENTORY_ID = ?", wearerInventoryID);
	}

	/** Of the lines given, those with garments missing longer than the product's depreciation allows up to the end date (charged for loss). */
	@Override
	public List<WearerInventory> getWearerInventoryToInvoiceDepreciationLoss(List<WearerInventory> lines, Date endDate, long customerID,
			ProductListPerCustomer plpc) throws ServerArchipelException {
		List<WearerInventory> al = new ArrayList<>();
		for (WearerInventory wi : lines) {
			// Each line is read again from the table, so the values held by the passed objects are
			// not used. A null CIRCINVENTORY or MAXINVENTORY makes the < test unknown and leaves
			// the line out.
			WearerInventory row = queryOne(getSelect() + " where WEARERINVENTORY_ID = ? and CIRCINVENTORY < MAXINVENTORY"
					+ " and (LOSSCHARGEDATE is null or LOSSCHARGEDATE <= ?)", wi.getID(), endDate);
			if (row != null) {
				al.add(row);
			}
		}
		return al;
	}

	/** As above for lines whose product is no longer active on the customer's product list. */
	@Override
	public ArrayList getWearerInvToInvoiceDepreciationLossInactivePLPC(ArrayList<WearerInventory> lines, Date endDate, long customerID, long unused)
			throws ServerArchipelException {
		// Passes no product list entry and copies the result into an ArrayList.
		return new ArrayList<>(getWearerInventoryToInvoiceDepreciationLoss(lines, endDate, customerID, null));
	}

	@Override
	public List<WearerInventory> getWearerInvForWash(long customerID, java.util.Date date) throws ServerArchipelException {
		// Converts the date to java.sql.Date through its milliseconds for binding.
		java.sql.Date day = new java.sql.Date(date.getTime());
		// Binding day inside NVL makes a line with no start date pass the start test. Circulation
		// from the three counters is summed with nulls as 0 and must be positive.
		return query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and NVL(A.DATEACTIVE, ?) <= ?"
				+ " and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?) and NVL(A.CIRCINVENTORY, 0) + NVL(A.CIRCINVCOG, 0) + NVL(A.CIRCINVLEASE, 0) > 0"
				+ " order by A.WEAREREMPLOYMENT_ID, A.WEARERINVENTORY_ID", customerID, day, day, day);
	}

	@Override
	public List<WearerInventory> getWearerInvForRent(long customerID, java.util.Date date) throws ServerArchipelException {
		// The wearer must also not have ended on the day. Unlike the wash query, lines with
		// nothing in circulation are kept.
		java.sql.Date day = new java.sql.Date(date.getTime());
		return query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ? and (W.DATEINACTIVE is null or W.DATEINACTIVE > ?))"
				+ " and NVL(A.DATEACTIVE, ?) <= ? and (A.DATEINACTIVE is null or A.DATEINACTIVE > ?)"
				+ " order by A.WEAREREMPLOYMENT_ID, A.WEARERINVENTORY_ID", customerID, day, day, day, day);
	}

	@Override
	public List<WearerInventory> getOldWearerInvForLoss(long customerID, java.util.Date date) throws ServerArchipelException {
		// The day is bound four times: end date, quit flag, decrease flag and the wearer's end
		// date.
		java.sql.Date day = new java.sql.Date(date.getTime());
		// A line qualifies when it, its flags or its wearer ended by the day and it has no loss
		// invoice line. It also needs garments left after the charged and COG counts, or a
		// positive DECREASEINVENTORY. For example, CIRC 3, charged 1 and COG 1 leave 1, which
		// passes.
		return query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and (A.DATEINACTIVE <= ? or A.DUMMYFLAGSTARTDATE <= ?"
				+ " or A.DUMMYFLAGDECREASESTARTDATE <= ? or A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.DATEINACTIVE <= ?)) and A.LOSSCHARGEINVOICELINE_ID is null"
				+ " and (NVL(A.CIRCINVENTORY, 0) - NVL(A.LOSSCHARGEDQTY, 0) - NVL(A.CIRCINVCOG, 0) > 0 or NVL(A.DECREASEINVENTORY, 0) > 0)"
				+ " order by A.WEAREREMPLOYMENT_ID, A.WEARERINVENTORY_ID", customerID, day, day, day, day);
	}

	@Override
	public List<WearerInventory> getWearerInvOfEndedPLPCForLoss(long customerID, java.util.Date date) throws ServerArchipelException {
		// customerID is bound three times and day twice, in the order the placeholders appear.
		java.sql.Date day = new java.sql.Date(date.getTime());
		// The product must have an entry for the customer that ended by the day, and no entry of
		// the same product may still be open on that day. Remaining circulation is tested as in
		// getOldWearerInvForLoss, without the decrease branch.
		return query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and A.PRODUCT_ID in (select P.PRODUCT_ID from PRODUCTLISTPERCUSTOMER P"
				+ " where P.CUSTOMER_ID = ? and P.DATEINACTIVE <= ?) and not exists (select 1 from PRODUCTLISTPERCUSTOMER Q where Q.CUSTOMER_ID = ?"
				+ " and Q.PRODUCT_ID = A.PRODUCT_ID and (Q.DATEINACTIVE is null or Q.DATEINACTIVE > ?)) and A.LOSSCHARGEINVOICELINE_ID is null"
				+ " and NVL(A.CIRCINVENTORY, 0) - NVL(A.LOSSCHARGEDQTY, 0) - NVL(A.CIRCINVCOG, 0) > 0"
				+ " order by A.WEAREREMPLOYMENT_ID, A.WEARERINVENTORY_ID", customerID, customerID, day, customerID, day);
	}
}

package obvatia.dal.garment;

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

	private static final String ACTIVE = " (DATEINACTIVE is null or DATEINACTIVE > CURRENT_TIMESTAMP) ";

	public PDWearerInventory() {
		super(WearerInventory.class);
	}

	@Override
	public List<WearerInventory> getActiveInventories(long wearerEmploymentID, long productID, long sizeID) throws ServerArchipelException {
		return query(getSelect() + " where WEAREREMPLOYMENT_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and" + ACTIVE
				+ " order by WEARERINVENTORY_ID", wearerEmploymentID, productID, sizeID);
	}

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
		for (long id : queryIDs("select UINP.UNIQUEITEM_ID from UNIQUEITEMNONPOOL UINP join UNIQUEITEMFIXEDINFO UIFI on UIFI.UNIQUEITEM_ID = UINP.UNIQUEITEM_ID"
				+ " where UINP.WEARERINVENTORY_ID = ? and (? is null or NVL(UINP.FREEEXTRAGARMENT, 'N') = ?) order by UIFI.LASTISSUEDATE",
				wi.getID(), forFree, forFree)) {
			al.add(new UniqueItemNonPool(id));
		}
		return al;
	}

	@Override
	public BusinessUnit getBUOfFirstInventoryLine(long wearerID) throws ServerArchipelException {
		long id = queryLong("select G.PROCESSBUSINESSUNIT_ID from WEARERINVENTORY A join WEAREREMPLOYMENT B on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID"
				+ " join DISTRIBUTIONPOINT C on B.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID join DEPARTMENT D on C.DEPARTMENT_ID = D.DEPARTMENT_ID"
				+ " join PRODUCT E on A.PRODUCT_ID = E.PRODUCT_ID join PRODUCTGROUP F on E.PRODUCTGROUP_ID = F.PRODUCTGROUP_ID"
				+ " join CUSTOMERACTIVITIES G on F.ACTIVITY_ID = G.ACTIVITY_ID and D.CUSTOMER_ID = G.CUSTOMER_ID"
				+ " where B.WEARER_ID = ? order by A.WEARERINVENTORY_ID", wearerID);
		return id == 0 ? null : new BusinessUnit(id);
	}

	@Override
	public void loadProdSizeFmIDs(WearerInventory wi) throws ServerArchipelException {
		WearerInventory row = queryOne(getSelect() + " where WEARERINVENTORY_ID = ?", wi.getID());
		if (row != null) {
			wi.setProduct(row.getProduct());
			wi.setSizeDefinition(row.getSizeDefinition());
			wi.setFinishingMethod(row.getFinishingMethod());
		}
	}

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
		if (!reset) {
			return updateLossInvoiceLine(lines);
		}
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
		ArrayList<WearerInventory> al = query(getSelect() + " A where A.WEAREREMPLOYMENT_ID in (select B.WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT B"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ?) and A.LOSSCHARGEINVOICELINE_ID is null"
				+ " and A.CIRCINVENTORY < A.MAXINVENTORY and A.DATEACTIVE < ?", customerID,
				new Timestamp(nextBillingDate.getTime() - weeksWarnLossCharge * 7L * 24 * 3600 * 1000));
		if (ids != null) {
			al.removeIf(wi -> !ids.contains(wi.getID()));
		}
		return al;
	}

	/** The number of the customer's lines that are charged for loss up to the billing date. */
	@Override
	public int getWearerInvToInvoice(long customerID, Timestamp nextBillingDate, boolean flag, Timestamp from, boolean swingSuit,
			List<Long> ids, boolean flag3, boolean useStay, InvoiceLineProduct ilp, boolean flag5) throws ServerArchipelException {
		return (int) queryLong("select count(*) from WEARERINVENTORY A join WEAREREMPLOYMENT B on A.WEAREREMPLOYMENT_ID = B.WEAREREMPLOYMENT_ID"
				+ " join WEARER W on W.WEARER_ID = B.WEARER_ID where W.CUSTOMER_ID = ? and A.LOSSCHARGEDATE <= ?", customerID, nextBillingDate);
	}

	@Override
	public void updateOpenCredits(ArrayList<WearerInventoryCredit> credits, long creditInvoiceHeaderID) throws ServerArchipelException {
		for (WearerInventoryCredit c : credits) {
			execute("update WEARERINVENTORYCREDIT set INVOICEHEADER_ID = ? where WEARERINVENTORYCREDIT_ID = ?", creditInvoiceHeaderID, c.getID());
		}
	}

	@Override
	public int updateQtyToBeReturnedDecreaseMaxForOldWI(long wearerInventoryID, WorkOrderLine line, int qty) throws ServerArchipelException {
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
		String column = freeOfCharge ? "FREEOFCHARGERQTY" : "CIRCINVENTORY";
		return execute("update WEARERINVENTORY set " + column + " = NVL(" + column + ", 0) + ?, SWINGSUITSTATUS = ?,"
				+ " DATEACTIVE = case when ? = 'Y' and DATEACTIVE is null then ? else DATEACTIVE end where WEARERINVENTORY_ID = ?",
				qty, swingSuit ? 1 : 0, activate, requestDate, wearerInventoryID);
	}

	@Override
	public int updateWearerInventoryForSwingSuitInvoicing(long invoiceHeaderID) throws ServerArchipelException {
		return execute("update WEARERINVENTORY set SWINGSUITSTATUS = 1 where SWINGSUITSTATUS = 2 and WEARERINVENTORY_ID in"
				+ " (select WEARERINVENTORY_ID from INVOICELINE where INVOICEHEADER_ID = ?)", invoiceHeaderID);
	}

	@Override
	public ArrayList loadAllModifications(long wearerInventoryID) throws ServerArchipelException {
		ArrayList<WearerInventoryModification> al = new ArrayList<>();
		for (long id : queryIDs("select WEARERINVENTORYMODIFICATION_ID from WEARERINVENTORYMODIFICATION where WEARERINVENTORY_ID = ? order by SEQUENCENUMBER",
				wearerInventoryID)) {
			al.add(new WearerInventoryModification(id));
		}
		return al;
	}
}

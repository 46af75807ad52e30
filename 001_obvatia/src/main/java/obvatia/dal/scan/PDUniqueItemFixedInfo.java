package obvatia.dal.scan;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.product.Supplier;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * The fixed info of unique items (UNIQUEITEMFIXEDINFO, linked from UNIQUEITEM.UNIQUEITEMFIXEDINFO_ID):
 * issue dates, grade, stock location, purchase and loss charge data that stay with the item.
 */
@Repository
public class PDUniqueItemFixedInfo extends MappedPD<UniqueItemFixedInfo> implements IPDUniqueItemFixedInfo {

	/** The fixed info rows of items given by their item id. */
	private static final String OF_ITEM = " where UNIQUEITEMFIXEDINFO_ID = (select UNIQUEITEMFIXEDINFO_ID from UNIQUEITEM where UNIQUEITEM_ID = ?)";
	/** The fixed info rows of the items of a wearer inventory. */
	private static final String OF_WEARER_INVENTORY = " where UNIQUEITEMFIXEDINFO_ID in (select U.UNIQUEITEMFIXEDINFO_ID from UNIQUEITEM U"
			+ " join UNIQUEITEMNONPOOL N on N.UNIQUEITEM_ID = U.UNIQUEITEM_ID where N.WEARERINVENTORY_ID = ?)";
	/** The fixed info rows of items given by their ID code. */
	private static final String OF_ID_CODE = " where UNIQUEITEMFIXEDINFO_ID in (select UNIQUEITEMFIXEDINFO_ID from UNIQUEITEM where PRIMARYID = ?)";

	public PDUniqueItemFixedInfo() {
		// the historical replacement prices of first and last use are kept in the columns of first and last issue
		super(UniqueItemFixedInfo.class, "UNIQUEITEMFIXEDINFO", "histReplacementPriceFirstUse=HISTREPLACEMENTPRICEFIRSTISSUE",
				"histReplacementPriceLastUse=HISTREPLACEMENTPRICELASTISSUE");
	}

	/** A fixed info's id comes from the items' sequence, as a new item's fixed info takes the item's id ({@link PDUniqueItem#create}). */
	@Override
	public long getTableNextID(java.sql.Connection con, String tableName) throws java.sql.SQLException {
		// The table name passed in is not used: whatever table is asked for, the next id comes
		// from the UNIQUEITEM sequence.
		return super.getTableNextID(con, "UNIQUEITEM");
	}

	@Override
	public void updateLastIssueDate(long uniqueItemId, Date issueDate) throws ServerArchipelException {
		// An item without a fixed info link gives a null subselect, which matches no row, so
		// nothing is updated.
		execute("update UNIQUEITEMFIXEDINFO set LASTISSUEDATE = ?" + OF_ITEM, issueDate, uniqueItemId);
	}

	@Override
	public void updateLossChargeDate(long lossInvoiceLineID, Date lossChargeDate) throws ServerArchipelException {
		// the settlement passes the loss charge invoice line (as it does to the wearer inventory's update): its items take the date
		execute("update UNIQUEITEMFIXEDINFO set LOSSCHARGEDATE = ? where LOSSCHARGEINVOICELINE_ID = ?", lossChargeDate, lossInvoiceLineID);
	}

	@Override
	public void updateStockRoomLocation(long uiFixedInfoId, long locationId) throws ServerArchipelException {
		// A location id of 0 or less clears the location (stored as null) instead of pointing at
		// row 0.
		execute("update UNIQUEITEMFIXEDINFO set STOCKROOMLOCATION_ID = ? where UNIQUEITEMFIXEDINFO_ID = ?", locationId > 0 ? locationId : null, uiFixedInfoId);
	}

	/** The item's fixed info with its loss charge line and date; null when the item has none. */
	@Override
	public PersistentObject getUniqueItemForLossCharge(long uniqueItemId) throws ServerArchipelException {
		return queryOne(getSelect() + OF_ITEM, uniqueItemId);
	}

	@Override
	public void updateRewashEmployeeID(long id, long rtId) throws ServerArchipelException {
		// As with the location, an employee id of 0 or less clears the rewash employee.
		execute("update UNIQUEITEMFIXEDINFO set REWASHEMPLOYEE_ID = ? where UNIQUEITEMFIXEDINFO_ID = ?", rtId > 0 ? rtId : null, id);
	}

	@Override
	public void updateLossInvoiceLine(List<WearerInventory> allVH, boolean canceledInvoices) throws ServerArchipelException {
		updateLossInvoiceLine(allVH, null, canceledInvoices, false);
	}

	@Override
	public void updateLossInvoiceLine(List<WearerInventory> allVH, Date reinvoiceDate, boolean canceledInvoices) throws ServerArchipelException {
		updateLossInvoiceLine(allVH, reinvoiceDate, canceledInvoices, false);
	}

	/**
	 * The loss charge of the items of the wearer inventories: cancelled invoices take it off (no
	 * line, no date); a re-invoice moves its date; a defect item keeps its charge.
	 */
	@Override
	public void updateLossInvoiceLine(List<WearerInventory> allVH, Date reinvoiceDate, boolean canceledInvoices, boolean isItemDefect) throws ServerArchipelException {
		// A defect item returns before any row is touched, whatever the other arguments are.
		if (isItemDefect) {
			return;
		}
		for (WearerInventory wi : allVH) {
			// Cancelling wins over reinvoiceDate. With both given, line and date are cleared and
			// the new date is not set.
			if (canceledInvoices) {
				execute("update UNIQUEITEMFIXEDINFO set LOSSCHARGEINVOICELINE_ID = null, LOSSCHARGEDATE = null" + OF_WEARER_INVENTORY, wi.getID());
			} else if (reinvoiceDate != null) {
				// Only items still carrying a loss charge line take the new date. With neither
				// cancel nor a date, nothing is updated.
				execute("update UNIQUEITEMFIXEDINFO set LOSSCHARGEDATE = ?" + OF_WEARER_INVENTORY + " and LOSSCHARGEINVOICELINE_ID is not null", reinvoiceDate,
						wi.getID());
			}
		}
	}

	/** An item is out of service when it is no longer in circulation (no stay). */
	@Override
	public boolean checkOutOfService(long uniqueItemFixedInfoId) throws ServerArchipelException {
		// True when any item with this fixed info has no stay. A fixed info used by no item gives
		// false.
		return queryLong("select count(*) from UNIQUEITEM where UNIQUEITEMFIXEDINFO_ID = ? and STAY_ID is null", uniqueItemFixedInfoId) > 0;
	}

	@Override
	public void getFIFOPurchaseInfoViaWO(UniqueItemFixedInfo uiFixedInfo, long stockRoomID, long workOrderID, long productID, long sizeID, long qualityGradeID, Date orderDate)
			throws ServerArchipelException {
		fillFromLatestPurchase(uiFixedInfo, productID, sizeID, orderDate);
	}

	/** The purchase data of the article of the work order line. */
	@Override
	public void getPurchaseInfoDirectViaWOL(UniqueItemFixedInfo uiFixedInfo, long workOrderLineID, Date date) throws ServerArchipelException {
		// A work order line id of 0 or less leaves the fixed info as it is.
		if (workOrderLineID > 0) {
			fillFromLatestPurchase(uiFixedInfo, queryLong("select PRODUCT_LINK_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", workOrderLineID),
					queryLong("select SIZEDEFINITION_LINK_ID from WORKORDERLINE where WORKORDERLINE_ID = ?", workOrderLineID), date);
		}
	}

	@Override
	public void getOldestFIFOPurchaseInfo(UniqueItemFixedInfo uiFixedInfo, long stockRoomID, long productID, long sizeID, long qualityGradeID, Date date)
			throws ServerArchipelException {
		fillFromLatestPurchase(uiFixedInfo, productID, sizeID, date);
	}

	@Override
	public void getDefaultSupplierPurchaseInfo(UniqueItemFixedInfo uiFixedInfo, long supplierID, long productID, long sizeID, Date date)
			throws ServerArchipelException {
		fillFromLatestPurchase(uiFixedInfo, productID, sizeID, date);
	}

	/**
	 * Purchase price, supplier and date of the latest purchase order line of the article up to the
	 * date; the fixed info stays as it is when the article was never bought.
	 */
	private void fillFromLatestPurchase(UniqueItemFixedInfo uiFixedInfo, long productID, long sizeID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The date is tested for null and compared, so it is bound twice. A null date lets
			// purchases of any date through. Ties on the requested date go to the higher line id.
			stmt = Transaction.getConnection().prepareStatement("select L.PURCHASEPRICE, H.SUPPLIER_ID, H.REQUESTEDDATE from PURCHASEORDERLINE L"
					+ " join PURCHASEORDERHEADER H on H.PURCHASEORDERHEADER_ID = L.PURCHASEORDERHEADER_ID where L.PRODUCT_ID = ? and L.SIZEDEFINITION_ID = ?"
					+ " and (? is null or H.REQUESTEDDATE <= ?) order by H.REQUESTEDDATE desc, L.PURCHASEORDERLINE_ID desc fetch first 1 rows only");
			stmt.setLong(1, productID);
			stmt.setLong(2, sizeID);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				uiFixedInfo.setPurchasePrice(rs.getDouble(1));
				// getLong reads SQL null as 0, so a header without a supplier leaves the fixed
				// info with no supplier.
				uiFixedInfo.setSupplier(rs.getLong(2) > 0 ? new Supplier(rs.getLong(2)) : null);
				uiFixedInfo.setPurchaseDate(rs.getDate(3));
			}
		} catch (Exception e) {
			// Any failure, SQL or otherwise, goes to the handler. The result set and statement are
			// closed in finally either way.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** Loss charges of the items of the wearer inventories are reset: no line, no date (the amount is charged elsewhere). */
	@Override
	public void resetToZeroLossInvoiceLineFromSettlement(List<WearerInventory> vH, double amount) throws ServerArchipelException {
		// Same as cancelling the inventories' invoices: every item of them loses its loss charge
		// line and date.
		updateLossInvoiceLine(vH, null, true, false);
	}

	@Override
	public void updateRemark(long uniqueItemId, String remark) throws ServerArchipelException {
		execute("update UNIQUEITEMFIXEDINFO set REMARK = ?" + OF_ITEM, remark, uniqueItemId);
	}

	@Override
	public void setDamageInvoiceLink(InvoiceLine invoiceLine, List<String> tUniqueItems) throws ServerArchipelException {
		for (String idCode : tUniqueItems) {
			// A null invoice line clears the damage link. OF_ID_CODE uses "in", so an ID code
			// shared by several items updates all their fixed infos.
			execute("update UNIQUEITEMFIXEDINFO set DAMAGEINVOICELINE_ID = ?" + OF_ID_CODE, invoiceLine == null ? null : invoiceLine.getID(), idCode);
		}
	}

	@Override
	public void setLossChargeInvoiceLink(long lossChargeInvoiceLink, List<String> tUniqueItems) throws ServerArchipelException {
		for (String idCode : tUniqueItems) {
			// A link of 0 or less clears the line but still stamps today as the charge date.
			execute("update UNIQUEITEMFIXEDINFO set LOSSCHARGEINVOICELINE_ID = ?, LOSSCHARGEDATE = CURRENT_DATE" + OF_ID_CODE,
					lossChargeInvoiceLink > 0 ? lossChargeInvoiceLink : null, idCode);
		}
	}

	/** Items that came back through Route Assist are no longer charged for loss. */
	@Override
	public void resetToZeroLossInvoiceLineForItemsReturnedFromRA(List<WearerInventory> vH) throws ServerArchipelException {
		updateLossInvoiceLine(vH, null, true, false);
	}
}

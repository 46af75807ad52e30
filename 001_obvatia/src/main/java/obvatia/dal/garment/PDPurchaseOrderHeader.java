package obvatia.dal.garment;

import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Purchase orders (PURCHASEORDERHEADER) to suppliers or, for an internal order (order type not 0),
 * to the stock room that supplies the ordering stock room.
 */
@Repository
public class PDPurchaseOrderHeader extends MappedPD<PurchaseOrderHeader> implements IPDPurchaseOrderHeader {

	public PDPurchaseOrderHeader() {
		super(PurchaseOrderHeader.class);
	}

	/** The status comes with its code, which the callers test (e.g. "20" to be received). */
	@Override
	protected void read(java.sql.ResultSet rs, PurchaseOrderHeader po) throws Exception {
		// Mapped columns are read first, so the status id is known before its code is looked up.
		super.read(rs, po);
		// With no status or an id of 0 there is no lookup. Otherwise each order read costs one
		// extra query.
		if (po.getStatus() != null && po.getStatus().getID() > 0) {
			po.getStatus().setCode(queryString("select CODE from STATUS where STATUS_ID = ?", po.getStatus().getID()));
		}
	}

	/** The order is loaded with its lines. */
	@Override
	public void loadDetails(PurchaseOrderHeader po) throws ServerArchipelException {
		// The lines are loaded by the order's id through the generic loader.
		po.setAllPurchaseOrderLines(PersistenceDelegate.genericLoadAll(po.getID(), obvatia.bl.garment.PurchaseOrderLine.class));
	}

	/** The id of the purchase order with the number in the business unit, -1 when there is none. */
	@Override
	public long findUniqueByNumberAndBusinessUnit(long number, long businessUnitID) throws ServerArchipelException {
		long id = queryLong("select PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER where PURCHASEORDERNUMBER = ? and BUSINESSUNIT_ID = ?",
				number, businessUnitID);
		// 0 from the query means no row; callers get -1 instead.
		return id == 0 ? -1 : id;
	}

	/** The purchase orders with lines for the stock definition's product size into its stock room (only those not fully received when asked). */
	@Override
	public ArrayList getStockRoomCollection(long stockDefinitionPerItemID, long customerID, boolean onlyInProgress) throws ServerArchipelException {
		// A null customer compares as -1, so a customerID of -1 selects orders without a customer.
		// In progress means received plus cancelled is below ordered, with nulls as 0; ordered 10,
		// received 6 and cancelled 2 is still in progress.
		return query(getSelect("H") + " where NVL(H.CUSTOMER_ID, -1) = ? and exists (select 1 from PURCHASEORDERLINE L, STOCKDEFINITIONPERITEM D"
				+ " where L.PURCHASEORDERHEADER_ID = H.PURCHASEORDERHEADER_ID and D.STOCKDEFINITIONPERITEM_ID = ? and D.STOCKROOM_ID = H.STOCKROOM_ID"
				+ " and L.PRODUCT_ID = D.PRODUCT_ID and L.SIZEDEFINITION_ID = D.SIZEDEFINITION_ID"
				+ (onlyInProgress ? " and NVL(L.QUANTITYRECEIVED, 0) + NVL(L.QUANTITYCANCELLED, 0) < L.QUANTITYORDERED" : "") + ")"
				+ " order by H.PURCHASEORDERNUMBER", customerID, stockDefinitionPerItemID);
	}

	/**
	 * Process 125: the contract purchase orders the ERP interface left in IMPORTCONTRACTPO become
	 * purchase orders of their contracts (a number already known for the contract is skipped).
	 */
	@Override
	public void processImportContractPurchaseOrder() throws SQLException {
		try {
			// The insert runs before the delete. If the insert throws, the staging rows stay for
			// the next run.
			execute("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, BUSINESSUNIT_ID, PURCHASEORDERNUMBER, STARTDATE,"
					+ " EXPIRATIONDATE, MAXPERCENTAGE, TIMESTAMP) select CONTRACTPURCHASEORDER_SEQ.nextval, I.CONTRACT_ID, I.BUSINESSUNIT_ID,"
					+ " I.PURCHASEORDERNUMBER, I.STARTDATE, I.EXPIRATIONDATE, I.MAXPERCENTAGE, CURRENT_TIMESTAMP from IMPORTCONTRACTPO I where not exists"
					+ " (select 1 from CONTRACTPURCHASEORDER C where C.CONTRACT_ID = I.CONTRACT_ID and C.PURCHASEORDERNUMBER = I.PURCHASEORDERNUMBER)");
			// Every staging row is removed, including the skipped duplicates.
			execute("delete from IMPORTCONTRACTPO");
		} catch (ServerArchipelException e) {
			// Callers of this process get a SQLException, not a ServerArchipelException.
			throw new SQLException(e.getMessage(), e);
		}
	}

	/**
	 * Process 73: the internal purchase orders of the plant's business units are delivered by
	 * their supplying stock room: what is still outstanding on a line is booked as received today.
	 */
	@Override
	public void processStockDelivery(PlantProcess plantProcess) throws ServerArchipelException {
		// Internal orders of the plant that are not cancelled. A null type counts as 0, a supplier
		// order.
		String orders = " (select H.PURCHASEORDERHEADER_ID from PURCHASEORDERHEADER H join BUSINESSUNIT B on B.BUSINESSUNIT_ID = H.BUSINESSUNIT_ID"
				+ " where B.PLANT_ID = ? and NVL(H.PURCHASEORDERTYPE, 0) <> 0 and H.CANCELDATE is null)";
		long plantID = plantProcess.getPlant().getID();
		// Headers are updated first, while the lines still show what is outstanding; after the
		// line update the exists test would find nothing. A first receiving date, once set, is
		// kept.
		execute("update PURCHASEORDERHEADER set LASTRECEIVINGDATE = CURRENT_TIMESTAMP, FIRSTRECEIVINGDATE = NVL(FIRSTRECEIVINGDATE, CURRENT_TIMESTAMP)"
				+ " where PURCHASEORDERHEADER_ID in" + orders + " and exists (select 1 from PURCHASEORDERLINE L where L.PURCHASEORDERHEADER_ID ="
				+ " PURCHASEORDERHEADER.PURCHASEORDERHEADER_ID and NVL(L.QUANTITYRECEIVED, 0) + NVL(L.QUANTITYCANCELLED, 0) < L.QUANTITYORDERED)", plantID);
		// Received becomes ordered minus cancelled, whatever was received before. For example, 10
		// ordered and 2 cancelled gives 8 received.
		execute("update PURCHASEORDERLINE set QUANTITYRECEIVED = QUANTITYORDERED - NVL(QUANTITYCANCELLED, 0), LASTRECEIVEDATE = CURRENT_TIMESTAMP"
				+ " where PURCHASEORDERHEADER_ID in" + orders + " and NVL(QUANTITYRECEIVED, 0) + NVL(QUANTITYCANCELLED, 0) < QUANTITYORDERED", plantID);
	}

	/** The number of the latest purchase order of the invoice's customer, 0 when there is none. */
	@Override
	public int getPurchaseOrder(InvoiceLine il) throws ServerArchipelException {
		// Newest by order date, with ties broken by the highest id.
		return (int) queryLong("select PURCHASEORDERNUMBER from PURCHASEORDERHEADER where CUSTOMER_ID = ? order by ORDERDATE desc, PURCHASEORDERHEADER_ID desc",
				il.getInvoiceHeader().getCustomer().getID());
	}

	/** An order not yet approved for the same supplier, stock room, customer, type and priority. */
	@Override
	public long getUnique(PurchaseOrderHeader poh) throws ServerArchipelException {
		// These columns must all match for an order to count as the same one.
		return findUnique(poh, "SUPPLIER_ID", "STOCKROOM_ID", "CUSTOMER_ID", "STATUS_ID", "PURCHASEORDERTYPE", "PRIORITY");
	}
}

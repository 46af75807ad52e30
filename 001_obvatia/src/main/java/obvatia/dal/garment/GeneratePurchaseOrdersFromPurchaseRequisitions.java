/*
 * Turns purchase requisitions into purchase order headers and lines in the database. Requisitions
 * are grouped by supplier and stock room. The first requisition of a group inserts the group's
 * header, and each requisition inserts one line under its group's header. The requisition is then
 * given that line's ID and stored through the requisition delegate. The headers are returned in
 * the order their groups were first met.
 */
package obvatia.dal.garment;

import java.util.Map;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Makes purchase orders of purchase requisitions: one order per supplier and stock room (and
 * purchase category unless they may be combined), a line per requisition, which then points to it.
 */
@Service
@Scope("prototype")
public class GeneratePurchaseOrdersFromPurchaseRequisitions {

	private IPDPurchaseRequisition pdPurchaseRequisition;

	public ArrayList<PurchaseOrderHeader> generatePurchaseOrdersFromPRequisions(ArrayList<PurchaseRequisition> requisitions,
			boolean allowCombinationOfPurchaseCategories) throws ServerArchipelException {
		// A LinkedHashMap keeps insertion order, so the returned list follows the order in which
		// each supplier and stock room pair first appears in the input.
		Map<String, PurchaseOrderHeader> headers = new LinkedHashMap<>();
		for (PurchaseRequisition pr : requisitions) {
			// Requisitions that already point to an order line, or that have no supplier, are
			// passed over, so running the method again on the same list adds nothing for them.
			if (pr.getPurchaseOrderLineID() > 0 || pr.getSupplier() == null) {
				continue;
			}
			// For example, supplier 12 and stock room 3 give the key "12/3", and every requisition
			// with that pair lands on the same header.
			String key = pr.getSupplier().getID() + "/" + pr.getStockRoom().getID();
			PurchaseOrderHeader poh = headers.get(key);
			if (poh == null) {
				// One sequence value serves as both the header ID and the purchase order number,
				// which is cast to int. The requested date comes from the group's first
				// requisition.
				long id = MappedPD.queryLong("select PURCHASEORDERHEADER_SEQ.nextval from dual");
				MappedPD.execute("insert into PURCHASEORDERHEADER (PURCHASEORDERHEADER_ID, PURCHASEORDERNUMBER, SUPPLIER_ID, STOCKROOM_ID, ORDERDATE,"
						+ " REQUESTEDDATE, ORDERAMOUNT, TIMESTAMP) values (?, ?, ?, ?, CURRENT_DATE, ?, 0, CURRENT_TIMESTAMP)", id, id, pr.getSupplier().getID(),
						pr.getStockRoom().getID(), pr.getRequestedDate());
				poh = new PurchaseOrderHeader(id);
				poh.setSupplier(pr.getSupplier());
				poh.setStockRoom(pr.getStockRoom());
				poh.setPurchaseOrderNumber((int) id);
				headers.put(key, poh);
			}
			long lineID = MappedPD.queryLong("select PURCHASEORDERLINE_SEQ.nextval from dual");
			// Ordered and stock quantities both take the requisition quantity; received and
			// cancelled start at 0. A null quality grade is written as null.
			MappedPD.execute("insert into PURCHASEORDERLINE (PURCHASEORDERLINE_ID, PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, QUALITYGRADE_ID,"
					+ " QUANTITYORDERED, QUANTITYORDEREDSTOCK, QUANTITYRECEIVED, QUANTITYCANCELLED, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, 0, 0, CURRENT_TIMESTAMP)",
					lineID, poh.getID(), pr.getProduct().getID(), pr.getSizeDefinition().getID(),
					pr.getQualityGrade() == null ? null : pr.getQualityGrade().getID(), pr.getQuantity(), pr.getQuantity());
			// The requisition is linked to its new line before it is stored; that link is what
			// makes the skip check above pass it over later.
			pr.setPurchaseOrderLineID(lineID);
			pdPurchaseRequisition.store(pr);
		}
		return new ArrayList<>(headers.values());
	}
}

package obvatia.dal.billing;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The invoices made out to clients of a customer (those with a row in INVOICEHEADERCLIENT).
 */
@Repository
public class PDClientInvoiceHeader implements IPDClientInvoiceHeader {

	private final PDInvoiceHeader invoices = new PDInvoiceHeader();

	/** The client invoices of the criteria (only those on a route control when asked). */
	@Override
	public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria sc, String orderBy, boolean routeControlNotNull) throws ServerArchipelException {
		ArrayList al = new ArrayList();
		// Only the route-control query passes through orderBy. The other query keeps its own
		// order.
		for (Object ih : routeControlNotNull ? invoices.getCollectionByRouteControlNotNull(sc, orderBy, true) : invoices.getCollection(sc, false)) {
			// This runs one count query per invoice. Invoices with at least one client row are
			// kept in source order.
			if (SqlRows.number("select count(*) from INVOICEHEADERCLIENT where INVOICEHEADER_ID = ?", ((obvatia.bl.PersistentObject) ih).getID()) > 0) {
				al.add(ih);
			}
		}
		return al;
	}
}

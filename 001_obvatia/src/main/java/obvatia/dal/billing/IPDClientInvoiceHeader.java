/*
 * Declares one query returning a raw ArrayList from criteria, an order-by string and a
 * route-control flag.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate for the ClientInvoiceHeader records.
 */
public interface IPDClientInvoiceHeader {

	public ArrayList getCollectionByRouteControlNotNull(SelectionCriteria selectionCriteria, String orderBy, boolean routeControlNotNull) throws ServerArchipelException;
}

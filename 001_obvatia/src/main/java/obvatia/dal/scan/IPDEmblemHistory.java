package obvatia.dal.scan;

import java.util.ArrayList;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.scan.EmblemHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of emblem history.
 */
public interface IPDEmblemHistory extends IPersistenceDelegate<EmblemHistory> {

	public void setLinesToInvoicedForSalesOrder(ArrayList arrayList, InvoiceHeader invoiceHeader) throws ServerArchipelException;

}

/*
 * Persistent log entry linking an invoice header to an original invoice header, with a batch ID
 * and a route ID held as plain longs. VertexCalculateTaxService fills it when it logs a credit,
 * with the credit invoice as the invoice header, and then stores it and sets its ID from the
 * create call.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * Business object VertexTransactionLog.
 */
public class VertexTransactionLog extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long batchID;
	private InvoiceHeader invoiceHeader;
	private InvoiceHeader originalInvoiceHeader;
	private long routeID;

	public long getBatchID() {
		return batchID;
	}

	public void setBatchID(long batchID) {
		this.batchID = batchID;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public InvoiceHeader getOriginalInvoiceHeader() {
		return originalInvoiceHeader;
	}

	public void setOriginalInvoiceHeader(InvoiceHeader originalInvoiceHeader) {
		this.originalInvoiceHeader = originalInvoiceHeader;
	}

	public long getRouteID() {
		return routeID;
	}

	public void setRouteID(long routeID) {
		this.routeID = routeID;
	}
}

// Stand-in for the client library of the report/print server: the invoice a report renders,
// used to name exported invoice documents.
package obvatia.newprintingengine;

import java.io.Serializable;

/**
 * The invoice (or statement) a report is about.
 */
public class ReportInvoiceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final long invoiceNumber;
	private final int documentType;
	private final long debtorNumber;
	private final int emailPdfPrefix;
	private final long customerNumber;

	public ReportInvoiceInfo(long invoiceNumber, int documentType, long debtorNumber, int emailPdfPrefix, long customerNumber) {
		this.invoiceNumber = invoiceNumber;
		this.documentType = documentType;
		this.debtorNumber = debtorNumber;
		this.emailPdfPrefix = emailPdfPrefix;
		this.customerNumber = customerNumber;
	}

	public long getInvoiceNumber() {
		return invoiceNumber;
	}

	public int getDocumentType() {
		return documentType;
	}

	public long getDebtorNumber() {
		return debtorNumber;
	}

	public int getEmailPdfPrefix() {
		return emailPdfPrefix;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}
}

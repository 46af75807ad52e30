package obvatia.bl.billing;

import java.util.Date;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The EDIFACT (OIO) export of invoices.
 */
@Service
public class EDIFaktSystem {
	/**
	 * Exports invoices for the OIO e-invoicing network to the folder EDIFAKTEXPORTFOLDER. The
	 * scheduled run (a plant process, no invoices given) exports the plant's new invoices; the
	 * other arguments are the selection of a run started by hand, which gives its invoices.
	 */
	public int exportInvoicesToEDIFaktOIO(List<InvoiceHeader> invoices, PlantProcess plantProcess, int copyNumber, Date fromDate, Date toDate,
			long fromCustomer, long toCustomer, long fromInvoice, long toInvoice, long businessUnitID, long debtorID, String folder,
			String fileName, long invoiceJobID) throws ServerArchipelException {
		// A null list marks the scheduled run, and plantProcess must then be non-null because its
		// plant is read.
		if (invoices == null) {
			return InterfaceFiles.exportInvoices(plantProcess.getPlant(), "EDIFAKTEXPORTFOLDER", "OIO");
		}
		int rows = 0;
		// An empty list exports nothing and returns 0. Each invoice is exported on its own, under
		// OIO_ plus its invoice number.
		for (InvoiceHeader ih : invoices) {
			// For a run started by hand plantProcess may be null, and the plant is then passed as
			// null.
			rows += InterfaceFiles.export(plantProcess == null ? null : plantProcess.getPlant(), "EDIFAKTEXPORTFOLDER", "OIO_" + ih.getInvoiceNumber(),
					"select INVOICEHEADER_ID, INVOICENUMBER, INVOICEDATE, PAYMENTTERMSDUEDATE, TOTALAMOUNTEXCLVAT from INVOICEHEADER where INVOICEHEADER_ID = ?", ih.getID());
		}
		return rows;
	}
}

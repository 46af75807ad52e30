package obvatia.bl.billing;

import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The export of invoices to the Stralfors print and distribution service.
 */
@Service
public class ExportInvoicesToStralfors {
	/**
	 * Exports the new invoices of the current plant to the print service's folder
	 * STRALFORSEXPORTFOLDER; a positive ID exports that one invoice again.
	 */
	public int exportInvoices(long invoiceHeaderID) throws ServerArchipelException {
		// Needs a current session with a business unit, whose plant is passed to the export.
		obvatia.bl.plant.Plant plant = AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant();
		// Zero or a negative ID exports the new invoices instead of a single one.
		if (invoiceHeaderID > 0) {
			return InterfaceFiles.export(plant, "STRALFORSEXPORTFOLDER", "STRALFORS", "select IH.INVOICEHEADER_ID, IH.INVOICENUMBER, IH.INVOICEDATE,"
					+ " IH.PAYMENTTERMSDUEDATE, IH.TOTALAMOUNTEXCLVAT from INVOICEHEADER IH where IH.INVOICEHEADER_ID = ?", invoiceHeaderID);
		}
		return InterfaceFiles.exportInvoices(plant, "STRALFORSEXPORTFOLDER", "STRALFORS");
	}
}

package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The XML export of invoices for the Hungarian tax authority.
 */
@Service
public class HungarianTaxExportXML {
	/** Exports the plant's new invoices for the tax authority's online invoice data to the folder HUNGARIANTAXEXPORTFOLDER. */
	public int exportInvoicesByScheduler(PlantProcess plantProcess) throws ServerArchipelException {
		// Uses the same folder setting as HungarianTaxExport; only the export type NAVONLINE
		// differs.
		return InterfaceFiles.exportInvoices(plantProcess.getPlant(), "HUNGARIANTAXEXPORTFOLDER", "NAVONLINE");
	}
}

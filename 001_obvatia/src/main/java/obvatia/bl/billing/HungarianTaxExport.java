package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The reporting of invoices to the Hungarian tax authority.
 */
@Service
public class HungarianTaxExport {
	/** Exports the plant's new invoices for the tax authority to the folder HUNGARIANTAXEXPORTFOLDER. */
	public int doProcessForScheduler(PlantProcess plantProcess) throws ServerArchipelException {
		// Uses the same folder setting as the XML export; only the type NAV differs.
		return InterfaceFiles.exportInvoices(plantProcess.getPlant(), "HUNGARIANTAXEXPORTFOLDER", "NAV");
	}
}

package obvatia.bl.billing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The export of invoices to the SMG system.
 */
@Service
public class ProcessExportInvoicesSMG {
	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	/** Exports the plant's new invoices to the folder SMGEXPORTFOLDER. */
	public int exportInvoices() throws ServerArchipelException {
		// initialize must be called first; otherwise plantProcess is null and this throws
		// NullPointerException.
		return InterfaceFiles.exportInvoices(plantProcess.getPlant(), "SMGEXPORTFOLDER", "SMG");
	}
}

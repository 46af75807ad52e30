/*
 * Exports the plant's invoice PDFs to the SAPERIONARCHIVEFOLDER folder with SAPERIONINDEX and
 * false. This is the same call the PDF export process makes, except that one passes true.
 */
package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the plant's documents for the PDF archive (process 117).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessSaperionPDFArchiving extends DatabasePlantProcess {

	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		java.io.File folder = InterfaceFiles.folder(getPlant(), "SAPERIONARCHIVEFOLDER");
		// When the folder is null, nothing is exported.
		if (folder != null) {
			InterfaceFiles.exportInvoicePDFs(getPlant(), folder, "SAPERIONINDEX", false);
		}
	}

	/**
	 * Calls initialize before run, in the same order as the doProcess methods of the other plant
	 * processes.
	 */
	public void doExport(PlantProcess plantProcess) throws obvatia.exceptions.ServerArchipelException {
		initialize(plantProcess);
		run();
	}
}

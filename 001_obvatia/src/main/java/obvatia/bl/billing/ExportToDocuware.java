package obvatia.bl.billing;

import java.io.File;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.plant.Plant;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The export of invoice PDFs with their index files to the Docuware archive.
 */
@Service
public class ExportToDocuware {

	private Plant plant;
	private boolean scheduled;

	/** @param scheduled true for the scheduled process (the last day's invoices) */
	public void initialize(Plant plant, boolean scheduled) {
		// Must be called before createIndexAndPDFFilesForProcess, which needs the plant for the
		// folder setting and the session.
		this.plant = plant;
		this.scheduled = scheduled;
	}

	/**
	 * Writes the PDF of each of the plant's invoices of the last day through the report server into
	 * the folder DOCUWAREEXPORTFOLDER, then the index file (DOCUWAREINDEX) of those invoices.
	 * @return the invoices archived, -1 when the setting names no folder
	 */
	public int createIndexAndPDFFilesForProcess() throws ServerArchipelException {
		File folder = InterfaceFiles.folder(plant, "DOCUWAREEXPORTFOLDER");
		if (folder == null) {
			return -1;
		}
		// the PDFs are exported in a session of the plant (the scheduled process has none)
		obvatia.bl.session.AppServer.startNestedSession(obvatia.bl.session.AppServer.getInstance().createDummySession(plant));
		try {
			return InterfaceFiles.exportInvoicePDFs(plant, folder, "DOCUWAREINDEX", scheduled);
		} finally {
			obvatia.bl.session.AppServer.endNestedSession();
		}
	}
}

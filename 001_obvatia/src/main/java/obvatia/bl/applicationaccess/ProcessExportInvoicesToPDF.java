/*
 * Exports the plant's invoices as PDFs to the folder named by PDFEXPORTPATH, passing PDFINDEX and
 * true to the export call.
 */
package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Queues the plant's new invoices for export as PDF documents (process 114).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessExportInvoicesToPDF extends DatabasePlantProcess {

	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		java.io.File folder = InterfaceFiles.folder(getPlant(), "PDFEXPORTPATH");
		// When the folder is null, the export is skipped without an error.
		if (folder != null) {
			InterfaceFiles.exportInvoicePDFs(getPlant(), folder, "PDFINDEX", true);
		}
	}
}

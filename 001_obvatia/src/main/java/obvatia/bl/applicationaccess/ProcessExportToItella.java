package obvatia.bl.applicationaccess;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Exports the plant's new invoices for the e-invoicing operator Itella (process 94).
 */
@Service
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcessExportToItella extends DatabasePlantProcess {

	@Override
	public void run() throws obvatia.exceptions.ServerArchipelException {
		// Unlike the PDF exports, there is no folder check here; the setting name goes to
		// exportInvoices as it is.
		InterfaceFiles.exportInvoices(getPlant(), "ITELLAEXPORTFOLDER", "ITELLA");
	}
}

package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

/**
 * Interface automatic billing.
 */
@Service
public class InterfaceAutomaticBilling {

	/** Exports the plant's new invoices for automatic billing to the folder of setting AUTOMATICBILLINGFOLDER (process 80), marking them exported. */
	public void runProcess(Plant plant) throws ServerArchipelException {
		// Passes the folder setting name and the AUTOBILLING tag to InterfaceFiles, which does the
		// export and the marking.
		InterfaceFiles.exportInvoices(plant, "AUTOMATICBILLINGFOLDER", "AUTOBILLING");
	}
}

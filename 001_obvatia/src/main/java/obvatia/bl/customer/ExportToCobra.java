package obvatia.bl.customer;

import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.InterfaceFiles;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

/**
 * Export to cobra.
 */
@Service
public class ExportToCobra {

	/** Writes the plant's customers to a COBRA file in the folder of setting COBRAEXPORTFOLDER (process 54). */
	public void createExportFile(Plant plant) throws ServerArchipelException {
		// The setting name and format name are fixed strings; renaming the setting means changing
		// them here.
		InterfaceFiles.exportCustomers(plant, "COBRAEXPORTFOLDER", "COBRA");
	}
}

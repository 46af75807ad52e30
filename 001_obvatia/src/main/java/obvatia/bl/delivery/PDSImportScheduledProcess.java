/*
 * Runs the shared order file import of ImportOrdersTVNO on the folder named by the plant's
 * PDSIMPORTFOLDER setting. It can log the number of imported lines. initialize must be called
 * before importPDS, because importPDS reads the stored plant process.
 */
package obvatia.bl.delivery;

import obvatia.bl.session.AppServer;
import org.apache.log4j.Logger;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Pds import scheduled process.
 */
@Repository
public class PDSImportScheduledProcess {

	private PlantProcess plantProcess;

	private boolean logging;

	public void importPDS() throws ServerArchipelException {
		// The order files of the plant's PDS import folder become delivery variations.
		int imported = ImportOrdersTVNO.importOrderFiles(AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "PDSIMPORTFOLDER"));
		// The count is the sum of rows inserted by the import, so lines that matched no customer,
		// point, product or size add nothing to it.
		if (logging) {
			Logger.getLogger(getClass()).info("PDS import of plant " + plantProcess.getPlant().getCode() + ": " + imported + " lines");
		}
	}

	/**
	 * Until this runs, plantProcess is null and importPDS throws a NullPointerException on its
	 * first use.
	 */
	public void initialize(PlantProcess plantProcess, boolean logging) throws ServerArchipelException {
		this.plantProcess = plantProcess;
		this.logging = logging;
	}

}

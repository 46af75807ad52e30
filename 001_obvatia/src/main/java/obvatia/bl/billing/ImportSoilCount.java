package obvatia.bl.billing;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.InterfaceFiles;
import org.springframework.stereotype.Service;

/**
 * The import of soil-count files.
 */
@Service
public class ImportSoilCount {
	/**
	 * Imports the soil counts of the stops from the files SOILCOUNT*.csv of the folder
	 * SOILCOUNTIMPORTFOLDER (stop ID, counted soil, heavy soil, clean returns per line).
	 */
	public int importSoilCountFiles(PlantProcess plantProcess) throws ServerArchipelException {
		List<String[]> lines = InterfaceFiles.importLines(plantProcess.getPlant(), "SOILCOUNTIMPORTFOLDER", "SOILCOUNT");
		for (String[] f : lines) {
			// One SOILCOUNT header with one line per file line; the header ID is taken first so
			// that the line can refer to it.
			long id = InterfaceFiles.nextID("SEQ_SOILCOUNT");
			InterfaceFiles.update("insert into SOILCOUNT (SOILCOUNT_ID, STOP_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, systimestamp)", id, f[0],
					plantProcess.getSystemUserID());
			// Fields 3 and 4 are optional and stored as null on a shorter line, while fields 1 and
			// 2 must be present.
			InterfaceFiles.update("insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, SOILCOUNT_ID, PROCESSEDSOILCOUNT, PROCESSEDHEAVYSOIL, PROCESSEDCLEANRETURN,"
					+ " SYSTEMUSER_ID, TIMESTAMP) values (SEQ_SOILCOUNTLINE.nextval, ?, ?, ?, ?, ?, systimestamp)", id, f[1], f.length > 2 ? f[2] : null,
					f.length > 3 ? f[3] : null, plantProcess.getSystemUserID());
		}
		// Returns the number of lines read; with no lines nothing is inserted.
		return lines.size();
	}
}

/*
 * Imports one plant's soil scan files through the database, one call per file, logging and
 * skipping any file that fails so the rest still run.
 */
package obvatia.bl.scan;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import obvatia.bl.session.AppServer;
import obvatia.dal.scan.IPDScan;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Interface soil scan.
 */
@Service
public class InterfaceSoilScan extends GenericService {

	private IPDScan pdScan;

	public void importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {
		// Each soil scan file of the plant's SOILSCANIMPORTFOLDER is imported by the database and then
		// moved to "processed".
		String folder = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "SOILSCANIMPORTFOLDER");
		// Null when the setting is missing or empty, or when the folder cannot be listed. Only
		// regular files are taken, so the processed subfolder is never imported.
		File[] files = folder == null || folder.isEmpty() ? null : new File(folder).listFiles(File::isFile);
		if (files == null) {
			return;
		}
		File done = new File(folder, "processed");
		done.mkdirs();
		for (File file : files) {
			try {
				pdScan.callImportSoilScan(plantProcess.getPlant(), file.getAbsolutePath());
				// The move runs only after the import call returns, so a file whose import fails
				// stays in the folder. REPLACE_EXISTING overwrites a processed file of the same
				// name.
				Files.move(file.toPath(), new File(done, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (SQLException | IOException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, file.getName());
			}
		}
	}

}

package obvatia.bl.applicationaccess;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Reads system settings exported from another database (lines "plant;name;value", as
 * ApplicationAccessMgr.exportSystemSettings writes them), so a problem can be reproduced
 * with that database's settings.
 */
@Service
public class SystemSettingDebugProcessing {

	/** @param fileName a file of the server's folder for debug system settings */
	public Map<String, SystemSettingMin> importSystemSettingsPerPlantForDebug(String fileName) throws IOException {
		Map<String, SystemSettingMin> settings = new HashMap<>();
		// Each line is read in full, so the whole file is held in memory at once.
		for (String line : Files.readAllLines(Paths.get(obvatia.bl.ServerMgr.getInstance().getPathForDebugSystemSettings(), fileName))) {
			// A limit of 3 keeps any further ';' inside the value: "P1;A;x;y" gives the value
			// "x;y".
			String[] parts = line.split(";", 3);
			// Lines with fewer than three parts are skipped without notice.
			if (parts.length == 3) {
				// Keyed by name only, so a later line with the same name replaces the earlier one,
				// whatever its plant. An empty plant part marks the default row.
				settings.put(parts[1], new SystemSettingMin(parts[2], parts[0].isEmpty()));
			}
		}
		return settings;
	}
}

package obvatia.bl.scan;

import java.sql.Date;
import java.time.LocalDate;
import obvatia.bl.session.AppServer;
import obvatia.dal.scan.IPDScan;
import java.util.ArrayList;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Scans cleaning.
 */
@Service
public class ScansCleaning extends GenericService {

	private IPDScan pdScan;

	public ArrayList cleanUpScans(PlantProcess plantProcess, boolean includeHistory) throws ServerArchipelException {
		// Scans older than the plant's SCANRETAINMONTHS (12 when not set) are archived and removed
		// (with their history when includeHistory); returns [number of scans removed].
		int months = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "SCANRETAINMONTHS");
		// Zero or negative values fall back to 12 as well, so the retention window always spans at
		// least one month.
		months = months > 0 ? months : 12;
		// Day precision only. minusMonths clamps to the end of a shorter month: the 31st minus one
		// month into a 30-day month gives the 30th.
		Date archiveDate = Date.valueOf(LocalDate.now().minusMonths(months));
		ArrayList result = new ArrayList(1);
		// The result list always holds exactly one Integer.
		result.add(Integer.valueOf(pdScan.callCleanUpProcedure(includeHistory, plantProcess.getPlant().getID(), archiveDate, -1L, months)));
		return result;
	}

}

package obvatia.bl.scan;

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

	public ArrayList cleanUpScans(PlantProcess plantProcess, boolean value) throws ServerArchipelException {
		// TODO
		return null;
	}

}

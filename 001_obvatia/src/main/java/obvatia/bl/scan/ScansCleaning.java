package obvatia.bl.scan;

import java.util.ArrayList;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ScansCleaning.
 */
@Service
public class ScansCleaning extends GenericService {

	// generated-members
	public ArrayList cleanUpScans(PlantProcess plantProcess, boolean value) throws ServerArchipelException {
		// TODO
		return null;
	}

}

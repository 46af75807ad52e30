package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * InterfaceSoilScan.
 */
@Service
public class InterfaceSoilScan extends GenericService {

	// generated-members
	public void importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

}

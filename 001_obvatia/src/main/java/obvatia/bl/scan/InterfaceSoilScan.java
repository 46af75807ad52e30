package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Interface soil scan.
 */
@Service
public class InterfaceSoilScan extends GenericService {

	public void importSoilScan(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

}

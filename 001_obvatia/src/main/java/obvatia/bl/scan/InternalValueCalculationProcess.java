package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: internal value calculation process.
 */
@Service
public class InternalValueCalculationProcess extends GenericService {

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

	public void runProcess() throws ServerArchipelException {
		// TODO
	}

}

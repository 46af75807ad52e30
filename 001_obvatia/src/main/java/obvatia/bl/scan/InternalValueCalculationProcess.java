package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * InternalValueCalculationProcess.
 */
@Service
public class InternalValueCalculationProcess extends GenericService {

	// generated-members
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

	public void runProcess() throws ServerArchipelException {
		// TODO
	}

}

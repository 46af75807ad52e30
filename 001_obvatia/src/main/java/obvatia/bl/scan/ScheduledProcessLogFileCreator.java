package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ScheduledProcessLogFileCreator.
 */
@Service
public class ScheduledProcessLogFileCreator extends GenericService {

	// generated-members
	public Object getProcessingLog() throws ServerArchipelException {
		// TODO
		return null;
	}

	public void init(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

}

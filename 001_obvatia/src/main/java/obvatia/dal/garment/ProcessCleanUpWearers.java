package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ProcessCleanUpWearers.
 */
@Service
@Scope("prototype")
public class ProcessCleanUpWearers {

	/** Called from ApplicationAccessService.java:1441. */
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ApplicationAccessService.java:1442. */
	public void run() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

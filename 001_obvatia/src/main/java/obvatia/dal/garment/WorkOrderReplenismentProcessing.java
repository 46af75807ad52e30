package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * WorkOrderReplenismentProcessing.
 */
@Service
@Scope("prototype")
public class WorkOrderReplenismentProcessing {

	/** Called from ApplicationAccessService.java:2022. */
	public void generateWorkOrderReplenishment(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

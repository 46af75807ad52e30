package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * StatusQuoScheduledProcess.
 */
@Service
@Scope("prototype")
public class StatusQuoScheduledProcess {

	/** Called from ApplicationAccessService.java:1496. */
	public int runExportInvoicesToEtra(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ApplicationAccessService.java:905, ApplicationAccessService.java:1002. */
	public void runSQ(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

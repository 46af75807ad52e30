package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ProcessImportLctTransactions.
 */
@Service
@Scope("prototype")
public class ProcessImportLctTransactions {

	/** Called from ApplicationAccessService.java:1533. */
	public void run(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

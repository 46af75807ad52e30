package obvatia.bl.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * InterfaceIndaut.
 */
@Service
@Scope("prototype")
public class InterfaceIndaut {

	/** Called from ApplicationAccessService.java:1314, ApplicationAccessService.java:1330. */
	public void exportIndaut(Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ApplicationAccessService.java:1343, ApplicationAccessService.java:1358. */
	public void importIndaut() throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

	/** Called from ApplicationAccessService.java:1313, ApplicationAccessService.java:1329. */
	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

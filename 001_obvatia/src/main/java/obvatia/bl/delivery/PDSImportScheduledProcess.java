package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Repository;

/**
 * Pds import scheduled process.
 */
@Repository
public class PDSImportScheduledProcess {

	public void importPDS() throws ServerArchipelException {
		// TODO
	}

	public void initialize(PlantProcess plantProcess, boolean value) throws ServerArchipelException {
		// TODO
	}

}

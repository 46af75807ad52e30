package obvatia.dal.garment;

import java.sql.Timestamp;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ImportDWProcess.
 */
@Service
@Scope("prototype")
public class ImportDWProcess {

	/** Called from ApplicationAccessService.java:1221, ApplicationAccessService.java:1247. */
	public void importDW(PlantProcess plantProcess, Timestamp plantprocessLastRun) throws ServerArchipelException {
		throw new UnsupportedOperationException("FILL");
	}

}

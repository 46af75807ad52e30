package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * InterfaceBOSWebSrv.
 */
@Service
public class InterfaceBOSWebSrv extends GenericService {

	// generated-members
	public void removeWebSrvLog(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

}

package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Interface bos web srv.
 */
@Service
public class InterfaceBOSWebSrv extends GenericService {

	public void removeWebSrvLog(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

}

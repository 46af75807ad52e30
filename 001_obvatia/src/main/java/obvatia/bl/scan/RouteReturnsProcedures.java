package obvatia.bl.scan;

import java.util.List;

import obvatia.bl.GenericService;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Route returns procedures.
 */
@Service
public class RouteReturnsProcedures extends GenericService {

	public int createScanForCancellingStatusRouteReturn(List<Long> list) throws ServerArchipelException {
		// TODO
		return 0;
	}

}

package obvatia.bl.scan;

import java.util.List;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * RouteReturnsProcedures.
 */
@Service
public class RouteReturnsProcedures extends GenericService {

	// generated-members
	public int createScanForCancellingStatusRouteReturn(List<Long> list) throws ServerArchipelException {
		// TODO
		return 0;
	}

}

package obvatia.bl.delivery;

import java.util.ArrayList;
import java.util.List;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: straight even return processing.
 */
@Service
public class StraightEvenReturnProcessing extends GenericService {

	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(RouteControl routeControl, int value, int value2, boolean value3, boolean value4, boolean value5, Object value6) throws ServerArchipelException {
		// TODO
		return null;
	}

	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, List<DeliveryOrPickUp> list, boolean value) throws ServerArchipelException {
		// TODO
	}

}

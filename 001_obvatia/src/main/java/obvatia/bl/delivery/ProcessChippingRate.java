package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: process chipping rate.
 */
@Service
public class ProcessChippingRate extends GenericService {

	public double calculateChippingPercentage(PlantProcess plantProcess, int value) throws ServerArchipelException {
		// TODO
		return 0;
	}

}

package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ProcessChippingRate.
 */
@Service
public class ProcessChippingRate extends GenericService {

	// generated-members
	public double calculateChippingPercentage(PlantProcess plantProcess, int value) throws ServerArchipelException {
		// TODO
		return 0;
	}

}

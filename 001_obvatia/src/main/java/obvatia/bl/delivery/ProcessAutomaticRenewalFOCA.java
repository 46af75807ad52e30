package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: process automatic renewal foca.
 */
@Service
public class ProcessAutomaticRenewalFOCA extends GenericService {

	public Contract renewContract(PlantProcess plantProcess, int value) throws ServerArchipelException {
		// TODO
		return null;
	}

}

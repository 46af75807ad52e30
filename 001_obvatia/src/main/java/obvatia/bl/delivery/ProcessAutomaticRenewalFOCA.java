package obvatia.bl.delivery;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.Contract;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ProcessAutomaticRenewalFOCA.
 */
@Service
public class ProcessAutomaticRenewalFOCA extends GenericService {

	// generated-members
	public Contract renewContract(PlantProcess plantProcess, int value) throws ServerArchipelException {
		// TODO
		return null;
	}

}

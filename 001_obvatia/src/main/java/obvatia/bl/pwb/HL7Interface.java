package obvatia.bl.pwb;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Hl7 interface.
 */
@Service
public class HL7Interface extends GenericService {

	public void doImport() throws ServerArchipelException {
		// TODO
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// TODO
	}

}

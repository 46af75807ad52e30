package obvatia.bl.pwb;

import obvatia.bl.plant.Plant;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * HL7Interface.
 */
@Service
public class HL7Interface extends GenericService {

	// generated-members
	public void doImport() throws ServerArchipelException {
		// TODO
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// TODO
	}

}

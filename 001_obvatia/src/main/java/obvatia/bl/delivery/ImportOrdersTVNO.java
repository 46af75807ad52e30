package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ImportOrdersTVNO.
 */
@Service
public class ImportOrdersTVNO extends GenericService {

	// generated-members
	public void doImport() throws ServerArchipelException {
		// TODO
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// TODO
	}

}

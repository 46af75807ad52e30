package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Import orders tvno.
 */
@Service
public class ImportOrdersTVNO extends GenericService {

	public void doImport() throws ServerArchipelException {
		// TODO
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// TODO
	}

}

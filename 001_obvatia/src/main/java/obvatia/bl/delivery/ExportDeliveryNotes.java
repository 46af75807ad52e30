package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Export delivery notes.
 */
@Service
public class ExportDeliveryNotes extends GenericService {

	public void exportDeliveryNote() throws ServerArchipelException {
		// TODO
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// TODO
	}

}

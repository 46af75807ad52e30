package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * ExportDeliveryNotes.
 */
@Service
public class ExportDeliveryNotes extends GenericService {

	// generated-members
	public void exportDeliveryNote() throws ServerArchipelException {
		// TODO
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		// TODO
	}

}

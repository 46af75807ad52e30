package obvatia.dal.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * UniqueItemProcessor.
 */
@Service
public class UniqueItemProcessor extends GenericService {

	// generated-members
	public void putAutoReplacementFlag(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

	public void putItemsInCirculation(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

	public void putSeasonalFlag(PlantProcess plantProcess) throws ServerArchipelException {
		// TODO
	}

}

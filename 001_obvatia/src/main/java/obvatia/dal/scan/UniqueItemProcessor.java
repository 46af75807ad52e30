package obvatia.dal.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: unique item processor.
 */
@Service
public class UniqueItemProcessor extends GenericService {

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

package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: unique item load service.
 */
@Service
public class UniqueItemLoadService extends GenericService {

	public UniqueItem getUniqueItem(long value) throws ServerArchipelException {
		// TODO
		return null;
	}

}

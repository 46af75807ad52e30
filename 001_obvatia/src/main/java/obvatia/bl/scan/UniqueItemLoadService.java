package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.bl.GenericService;
import org.springframework.stereotype.Service;

/**
 * UniqueItemLoadService.
 */
@Service
public class UniqueItemLoadService extends GenericService {

	// generated-members
	public UniqueItem getUniqueItem(long value) throws ServerArchipelException {
		// TODO
		return null;
	}

}

/*
 * Builds a UniqueItem for the given id and has the IPDUniqueItem data layer fill it through
 * loadInfo before handing it back.
 */
package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.stereotype.Service;

/**
 * Service bean: unique item load service.
 */
@Service
public class UniqueItemLoadService extends GenericService {

	private IPDUniqueItem pdUniqueItem;

	public UniqueItem getUniqueItem(long uniqueItemID) throws ServerArchipelException {
		// The item carries only the id until loadInfo fills it in place.
		UniqueItem ui = new UniqueItem(uniqueItemID);
		pdUniqueItem.loadInfo(ui);
		return ui;
	}

}

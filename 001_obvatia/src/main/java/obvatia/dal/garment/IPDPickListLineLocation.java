package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for PickListLineLocation data.
 */
public interface IPDPickListLineLocation {

	ArrayList getCollectionForConfirmPickedItems(long pickListId, boolean flag) throws ServerArchipelException;

	void load(Object pickListLineLocation) throws ServerArchipelException;

}

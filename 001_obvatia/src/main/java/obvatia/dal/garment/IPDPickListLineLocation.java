package obvatia.dal.garment;

import java.util.ArrayList;

import obvatia.bl.garment.PickListLineLocation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for PickListLineLocation rows.
 */
public interface IPDPickListLineLocation extends IPersistenceDelegate<PickListLineLocation> {

	/** ConfirmPickedItems of the pick list: each location of its lines (only those still to pick when asked). */
	ArrayList getCollectionForConfirmPickedItems(long pickListId, boolean onlyToPick) throws ServerArchipelException;
}

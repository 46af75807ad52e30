/*
 * Adds one wearer-function total query to the generic StandardInventory delegate.
 */
package obvatia.dal.garment;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.StandardInventory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for StandardInventory rows.
 */
public interface IPDStandardInventory extends IPersistenceDelegate<StandardInventory> {

	/**
	 * Keyed by the wearer function ID alone, and returns a raw ArrayList.
	 */
	ArrayList getStdInventoryWFTotal(long wearerFunctionID) throws ServerArchipelException;

}

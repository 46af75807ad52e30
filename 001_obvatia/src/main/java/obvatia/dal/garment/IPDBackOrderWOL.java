/*
 * Extends the generic BackOrderWOL delegate with one update of the filled quantity by row ID,
 * returning an int.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.BackOrderWOL;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for BackOrderWOL data.
 */
public interface IPDBackOrderWOL extends IPersistenceDelegate<BackOrderWOL> {

	int updateBOWOLQuantityFilled(long id, int quantity) throws ServerArchipelException;

}

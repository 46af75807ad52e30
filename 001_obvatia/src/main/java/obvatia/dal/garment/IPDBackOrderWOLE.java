/*
 * Extends the generic BackOrderWOLE delegate with one lookup that returns a BackOrderWOLE for a
 * work order line emblem ID.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.BackOrderWOLE;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for BackOrderWOLE rows.
 */
public interface IPDBackOrderWOLE extends IPersistenceDelegate<BackOrderWOLE> {

	BackOrderWOLE getBackOrderWOLE(long workOrderLineEmblemID) throws ServerArchipelException;

}

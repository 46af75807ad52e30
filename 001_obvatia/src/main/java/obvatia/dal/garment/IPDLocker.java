/*
 * Extends the generic Locker delegate with loadInfo on a Locker and an int count per locker ID.
 */
package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.garment.Locker;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate for Locker rows.
 */
public interface IPDLocker extends IPersistenceDelegate<Locker> {

	void loadInfo(Locker locker) throws ServerArchipelException;

	int getNoOfConnectedEmployments(long lockerID) throws ServerArchipelException;

}

/*
 * Adds a sequence swap to the generic PredefinedContactNotes delegate.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the predefined contact notes objects.
 */
public interface IPDPredefinedContactNotes extends IPersistenceDelegate<PredefinedContactNotes> {

	/**
	 * Both sequence numbers are typed Object, so any value type compiles here.
	 */
	void switchSequence(long id, Object sequenceNumber, Object newSequenceNumber) throws ServerArchipelException;
}

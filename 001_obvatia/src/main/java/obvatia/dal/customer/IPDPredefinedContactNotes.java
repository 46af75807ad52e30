package obvatia.dal.customer;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d predefined contact notes.
 */
public interface IPDPredefinedContactNotes extends IPersistenceDelegate<PredefinedContactNotes> {

	void switchSequence(long p0, Object p1, Object p2) throws ServerArchipelException;
}

package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the waste site objects.
 */
public interface IPDWasteSite {

	Object getCollection(Object p0) throws ServerArchipelException;
}

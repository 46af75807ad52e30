package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the municipality objects.
 */
public interface IPDMunicipality {

	Object getCollection(Object p0) throws ServerArchipelException;
}

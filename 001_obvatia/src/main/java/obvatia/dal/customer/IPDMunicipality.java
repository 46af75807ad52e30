package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the municipality objects.
 */
public interface IPDMunicipality {

	/**
	 * Both the criteria and the result are plain Object, so callers must cast.
	 */
	Object getCollection(Object criteria) throws ServerArchipelException;
}

package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the waste site objects.
 */
public interface IPDWasteSite {

	/**
	 * Untyped criteria and result: callers must pass and cast to what the implementation expects.
	 */
	Object getCollection(Object criteria) throws ServerArchipelException;
}

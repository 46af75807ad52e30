package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the acquisition code objects.
 */
public interface IPDAcquisitionCode {

	/**
	 * Returns a plain Object, so callers cast the result.
	 */
	Object getCollection(Object unused) throws ServerArchipelException;
}

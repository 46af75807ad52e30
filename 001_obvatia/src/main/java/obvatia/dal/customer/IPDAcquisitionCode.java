package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d acquisition code.
 */
public interface IPDAcquisitionCode {

	Object getCollection(Object p0) throws ServerArchipelException;
}

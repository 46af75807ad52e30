package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d waste site.
 */
public interface IPDWasteSite {

	Object getCollection(Object p0) throws ServerArchipelException;
}

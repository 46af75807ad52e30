package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d municipality.
 */
public interface IPDMunicipality {

	Object getCollection(Object p0) throws ServerArchipelException;
}

package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d postal code definition.
 */
public interface IPDPostalCodeDefinition {

	long getDefIDPerCountry(long p0) throws ServerArchipelException;
}

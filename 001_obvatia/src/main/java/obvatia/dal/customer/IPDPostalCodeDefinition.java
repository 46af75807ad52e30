package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the postal code definition objects.
 */
public interface IPDPostalCodeDefinition {

	/**
	 * Returns a primitive long, so no null can mark a country without a definition.
	 */
	long getDefIDPerCountry(long countryID) throws ServerArchipelException;
}

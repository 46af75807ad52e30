/*
 * Declares per-country phone and fax definition lookups on top of the generic delegate.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.PhoneFaxDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the phone fax definition objects.
 */
public interface IPDPhoneFaxDefinition extends IPersistenceDelegate<PhoneFaxDefinition> {

	List<PhoneFaxDefinition> getDefaultPhoneFaxDefinition(long countryID) throws ServerArchipelException;

	/**
	 * Returns one id for the country, while the method above returns a list of definitions.
	 */
	long getPhoneFaxDefID(long countryID) throws ServerArchipelException;
}

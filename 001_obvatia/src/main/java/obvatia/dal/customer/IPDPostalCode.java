package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the postal code objects.
 */
public interface IPDPostalCode {

	/**
	 * Returns a raw ArrayList for one code and country, so callers cast the elements.
	 */
	ArrayList getPostalCode(String postalCode, long countryID) throws ServerArchipelException;
}

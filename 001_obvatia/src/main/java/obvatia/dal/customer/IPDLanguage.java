/*
 * Adds a per-customer language lookup and a reset call to the persistence delegate for Language.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the language objects.
 */
public interface IPDLanguage extends IPersistenceDelegate<Language> {

	Language getLanguageForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Unlike the other calls, it declares no exception.
	 */
	void reset();
}

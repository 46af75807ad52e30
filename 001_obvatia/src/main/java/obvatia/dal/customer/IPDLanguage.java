package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Language;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d language.
 */
public interface IPDLanguage extends IPersistenceDelegate<Language> {

	Language getLanguageForCustomer(long p0) throws ServerArchipelException;

	void reset() throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the license language objects.
 */
public interface IPDLicenseLanguage {

	/** The IDs of the licensed languages by language code. */
	java.util.Map<String, Long> getLicenseLanguagesIDs() throws ServerArchipelException;

	/**
	 * Fills the given language object rather than returning one.
	 */
	void load(Language language) throws ServerArchipelException;
}

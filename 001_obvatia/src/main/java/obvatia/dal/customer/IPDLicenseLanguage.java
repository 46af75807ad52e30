package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d license language.
 */
public interface IPDLicenseLanguage {

	ArrayList getLicenseLanguagesIDs() throws ServerArchipelException;

	void load(Language p0) throws ServerArchipelException;
}

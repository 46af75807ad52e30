package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the response code translation objects.
 */
public interface IPDResponseCodeTranslation {

	String getFieldByCode(String p0, int responseCodeValue) throws ServerArchipelException;
}

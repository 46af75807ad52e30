package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * I p d response code translation.
 */
public interface IPDResponseCodeTranslation {

	String getFieldByCode(String p0, int p1) throws ServerArchipelException;
}

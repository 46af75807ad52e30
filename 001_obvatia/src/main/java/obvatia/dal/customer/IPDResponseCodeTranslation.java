package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the response code translation objects.
 */
public interface IPDResponseCodeTranslation {

	/**
	 * The field to read is named by the caller as a String, next to the numeric code.
	 */
	String getFieldByCode(String field, int responseCodeValue) throws ServerArchipelException;
}

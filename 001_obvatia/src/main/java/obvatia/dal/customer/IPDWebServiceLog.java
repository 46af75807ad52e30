package obvatia.dal.customer;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the web service log objects.
 */
public interface IPDWebServiceLog extends IPersistenceDelegate<WebServiceLog> {

	/**
	 * Looked up by reference and log type together, both strings.
	 */
	WebServiceLog getWebSrvLog(String reference, String logType) throws ServerArchipelException;
}

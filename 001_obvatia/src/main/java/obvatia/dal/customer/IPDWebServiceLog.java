package obvatia.dal.customer;

import obvatia.bl.customer.WebServiceLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d web service log.
 */
public interface IPDWebServiceLog extends IPersistenceDelegate<WebServiceLog> {

	WebServiceLog getWebSrvLog(String p0, String p1) throws ServerArchipelException;
}

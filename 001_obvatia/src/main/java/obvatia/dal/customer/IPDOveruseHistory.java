package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.OveruseHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d overuse history.
 */
public interface IPDOveruseHistory extends IPersistenceDelegate<OveruseHistory> {

	Object getAllOveruseHistoryToInvoice(ArrayList p0) throws ServerArchipelException;

	boolean existsOveruseHistoryForPLPD(long p0, Date p1) throws ServerArchipelException;
}

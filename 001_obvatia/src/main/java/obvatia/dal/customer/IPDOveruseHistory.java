package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.OveruseHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the overuse history objects.
 */
public interface IPDOveruseHistory extends IPersistenceDelegate<OveruseHistory> {

	/** The overuse history of the packing note lines, per packing note line ID. */
	java.util.HashMap<Long, OveruseHistory> getAllOveruseHistoryToInvoice(ArrayList allPnlIds) throws ServerArchipelException;

	/**
	 * deliveryDate is java.sql.Date, as imported above. A plain java.util.Date argument does not
	 * compile here.
	 */
	boolean existsOveruseHistoryForPLPD(long plpdID, Date deliveryDate) throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * I p d temporary delivery stop.
 */
public interface IPDTemporaryDeliveryStop extends IPersistenceDelegate<TemporaryDeliveryStop> {

	void createAutomaticTemporaryStopForCustomer(long p0, long p1, Date p2, boolean p3) throws ServerArchipelException;

	boolean hasTemporaryDeliveryStop(long p0, long p1, long p2, long p3, Date p4) throws ServerArchipelException;
}

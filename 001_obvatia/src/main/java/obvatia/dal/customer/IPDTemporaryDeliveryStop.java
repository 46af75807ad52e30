package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the temporary delivery stop objects.
 */
public interface IPDTemporaryDeliveryStop extends IPersistenceDelegate<TemporaryDeliveryStop> {

	void createAutomaticTemporaryStopForCustomer(long p0, long p1, Date nonBusinessDay, boolean p3) throws ServerArchipelException;

	boolean hasTempDelStopForRent(long p0, long p1, long p2, long p3, int p4, Date invoiceDate) throws ServerArchipelException;

	boolean hasTemporaryDeliveryStop(long p0, long p1, long p2, long p3, Date deliveryDate) throws ServerArchipelException;
}

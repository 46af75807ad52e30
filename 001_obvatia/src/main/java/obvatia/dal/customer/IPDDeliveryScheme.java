package obvatia.dal.customer;

import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import java.util.List;
import java.util.Calendar;
import java.util.Date;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the delivery scheme objects.
 */
public interface IPDDeliveryScheme extends IPersistenceDelegate<DeliveryScheme> {

	java.sql.Date getDeliveryDateExchangeMethod4(long p0, long p1, long p2, Date p3, Calendar p4, long p5) throws ServerArchipelException;

	List<CustomerDeliverySchemePerWeek> getCustomerDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException;
}

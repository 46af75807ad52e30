/*
 * Adds a delivery date calculation and a per-week listing of a customer's delivery days to the
 * persistence delegate for DeliveryScheme.
 */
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

	/**
	 * Takes a java.util.Date and a Calendar and returns a java.sql.Date; the route, customer,
	 * delivery point and delivery scheme IDs all take part.
	 */
	java.sql.Date getDeliveryDateExchangeMethod4(long routeID, long customerID, long deliveryPointID, Date date, Calendar cal, long deliverySchemeID) throws ServerArchipelException;

	List<CustomerDeliverySchemePerWeek> getCustomerDeliveryDays(long customerID, long deliverySchemeID) throws ServerArchipelException;
}

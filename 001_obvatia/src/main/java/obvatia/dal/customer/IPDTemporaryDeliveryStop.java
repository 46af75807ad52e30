/*
 * Declares, beyond the generic IPersistenceDelegate operations for TemporaryDeliveryStop, one
 * update and two yes/no checks on temporary delivery stops.
 */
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

	void createAutomaticTemporaryStopForCustomer(long customerID, long departmentID, Date nonBusinessDay, boolean delete) throws ServerArchipelException;

	/**
	 * Takes the distribution point id as an int, unlike the long the next check takes, so a caller
	 * holding a long id must narrow it.
	 */
	boolean hasTempDelStopForRent(long customerID, long productID, long sizeID, long finishingMethodID, int distributionPointID, Date invoiceDate) throws ServerArchipelException;

	boolean hasTemporaryDeliveryStop(long productID, long sizeID, long finishingMethodID, long distributionPointID, Date deliveryDate) throws ServerArchipelException;
}

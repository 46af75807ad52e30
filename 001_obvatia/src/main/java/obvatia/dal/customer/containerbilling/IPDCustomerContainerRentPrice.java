/*
 * Declares the persistence operations for customer-specific container rent prices on top of the
 * generic delegate: creating one under a parent ID, finding the price active at a date, listing a
 * customer's prices with an optional active-only filter, and loading all prices of a parent.
 */
package obvatia.dal.customer.containerbilling;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.containerbilling.CustomerContainerRentPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer container rent price objects.
 */
public interface IPDCustomerContainerRentPrice extends IPersistenceDelegate<CustomerContainerRentPrice> {

	/**
	 * Unlike the other methods, failures here surface as SQLException rather than
	 * ServerArchipelException.
	 */
	long createCustomerContainerRentPrice(CustomerContainerRentPrice customerContRentPrice, long parentID) throws SQLException;

	CustomerContainerRentPrice getActivePriceFromCustomerSpecific(long containerBillPerCustomerId, Date currentDate) throws ServerArchipelException;

	List<CustomerContainerRentPrice> getCustomerSpecificContainerRentPricesForCustomer(long customerID, boolean showOnlyActive) throws ServerArchipelException;

	String getErrorMessage(PersistentObject po);

	long getParentID(PersistentObject po);

	ArrayList<CustomerContainerRentPrice> loadAll(long parentID) throws ServerArchipelException;
}

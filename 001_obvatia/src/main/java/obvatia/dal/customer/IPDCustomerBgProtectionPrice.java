/*
 * Declares one search for a budget protection price by customer, product, size definition, start
 * date, two search switches and a price component. The result is an Object that the caller must
 * cast.
 */
package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer bg protection price objects.
 */
public interface IPDCustomerBgProtectionPrice extends IPersistenceDelegate<CustomerBgProtectionPrice> {

	/**
	 * The start date is java.sql.Date, so a caller holding a java.util.Date must convert it first.
	 */
	Object findCustomerBgProtectionPrice(long customerID, long productID, long sizeDefinitionID, Date startDate, boolean startedBefore, boolean findFirst, int priceComponent) throws ServerArchipelException;
}

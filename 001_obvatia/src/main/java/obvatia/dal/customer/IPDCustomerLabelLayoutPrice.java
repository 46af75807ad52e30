/*
 * Extends the customer label layout price persistence delegate with two overloads that read a
 * customer's price as an IPOPrice, and a removal of the customer's prices for the future.
 */
package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.customer.CustomerLabelLayoutPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer label layout price objects.
 */
public interface IPDCustomerLabelLayoutPrice extends IPersistenceDelegate<CustomerLabelLayoutPrice> {

	IPOPrice getActualPrice(long customerID, Date date, int labelLayoutPriceType) throws ServerArchipelException;

	/**
	 * Adds to the three-argument form a flag for checking the end date. The two forms are told
	 * apart by argument count.
	 */
	IPOPrice getActualPrice(long customerID, Date endDate, int customerLabelLayoutPriceType, boolean checkEndDate) throws ServerArchipelException;

	void removeCustomerLabelLayoutPriceForFuture(long customerID) throws ServerArchipelException;
}

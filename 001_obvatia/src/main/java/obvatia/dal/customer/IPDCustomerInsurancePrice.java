package obvatia.dal.customer;

import java.util.Date;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer insurance price objects.
 */
public interface IPDCustomerInsurancePrice {

	/**
	 * Takes java.util.Date; the price is returned as an IPOPrice.
	 */
	IPOPrice getActualPrice(long customerID, Date invoiceDate) throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The restocking fees of customers (table CUSTOMERRESTOCKINGFEEPRICE: CUSTOMER_ID, PRICE, STARTDATE).
 */
@Repository
public class PDCustomerRestockingFeePrice implements IPDCustomerRestockingFeePrice {

	/** The customer's price started latest on the date; null when there is none. */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		// The same query as the insurance prices; this table needs CUSTOMER_ID, PRICE and
		// STARTDATE.
		return PDCustomerInsurancePrice.actualPrice("CUSTOMERRESTOCKINGFEEPRICE", customerID, date);
	}
}

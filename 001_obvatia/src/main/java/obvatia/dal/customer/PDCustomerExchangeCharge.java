package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerExchangeCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The charges of customers for exchanging garments (table CUSTOMEREXCHANGECHARGE).
 */
@Repository
public class PDCustomerExchangeCharge extends MappedPD<CustomerExchangeCharge> implements IPDCustomerExchangeCharge {

	public PDCustomerExchangeCharge() {
		super(CustomerExchangeCharge.class);
	}

	/** The customer's charge started latest on the date; null when there is none. */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		// Uses the same query as the insurance prices, so this table must have the columns
		// CUSTOMER_ID, PRICE and STARTDATE.
		return PDCustomerInsurancePrice.actualPrice("CUSTOMEREXCHANGECHARGE", customerID, date);
	}

	/** Removes the customer's charges that start after today. */
	@Override
	public void removeCustomerExchangeChargeForFuture(long customerID) throws ServerArchipelException {
		// Only charges starting after the current moment go; those already started stay.
		execute("delete from CUSTOMEREXCHANGECHARGE where CUSTOMER_ID = ? and STARTDATE > ?", customerID, new java.sql.Date(System.currentTimeMillis()));
	}
}

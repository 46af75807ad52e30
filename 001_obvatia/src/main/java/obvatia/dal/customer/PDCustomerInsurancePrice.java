package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.garment.IPOPrice;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The insurance (easy care) prices of customers (table CUSTOMERINSURANCEPRICE: CUSTOMER_ID, PRICE, STARTDATE).
 */
@Repository
public class PDCustomerInsurancePrice implements IPDCustomerInsurancePrice {

	/** The customer's price started latest on the date; null when there is none. */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		return actualPrice("CUSTOMERINSURANCEPRICE", customerID, date);
	}

	/** The customer's price in the table (CUSTOMER_ID, PRICE, STARTDATE) started latest on the date; null when there is none. */
	static IPOPrice actualPrice(String table, long customerID, Date date) throws ServerArchipelException {
		// The table name is joined into the SQL text, so only fixed names are passed. The newest
		// start comes first, so the first row's price is the one in force.
		Object price = SqlRows.value("select PRICE from " + table + " where CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc", customerID, date);
		// Any numeric column type is read through Number; a price is only returned when a row was
		// found.
		return price == null ? null : () -> ((Number) price).doubleValue();
	}
}

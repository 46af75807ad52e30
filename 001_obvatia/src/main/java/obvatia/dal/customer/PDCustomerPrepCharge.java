package obvatia.dal.customer;

import java.util.Date;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.garment.MappedPD;
import obvatia.dal.product.SqlRows;
import obvatia.exceptions.ServerArchipelException;

/**
 * The prep charges of customers per reason code (table CUSTOMERPREPCHARGE).
 */
@Repository
public class PDCustomerPrepCharge extends MappedPD<CustomerPrepCharge> implements IPDCustomerPrepCharge {

	public PDCustomerPrepCharge() {
		super(CustomerPrepCharge.class);
	}

	/**
	 * The customer's prep charge on the date for the reason code: the latest one started, one of the
	 * reason code before one for any reason (no reason code); null when there is none.
	 */
	@Override
	public IPOPrice getActualPrice(long customerID, Date date, long reasonCodeID) throws ServerArchipelException {
		// Relies on nulls sorting after values in ascending order, so prices of the reason code
		// come before those for any reason, each newest start first.
		Object price = SqlRows.value("select PRICE from CUSTOMERPREPCHARGE where CUSTOMER_ID = ? and STARTDATE <= ? "
				+ "and (REASONCODE_ID = ? or REASONCODE_ID is null) order by REASONCODE_ID, STARTDATE desc", customerID, date, reasonCodeID);
		return price == null ? null : () -> ((Number) price).doubleValue();
	}

	/** Removes the customer's prep charges that start after today. */
	@Override
	public void removeCustomerPrepChargeForFuture(long customerID) throws ServerArchipelException {
		// Only charges starting after the current moment go; those already started stay.
		execute("delete from CUSTOMERPREPCHARGE where CUSTOMER_ID = ? and STARTDATE > ?", customerID, new java.sql.Date(System.currentTimeMillis()));
	}
}

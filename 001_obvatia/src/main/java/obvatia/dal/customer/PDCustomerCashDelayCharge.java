package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerCashDelayCharge;
import obvatia.dal.garment.MappedPD;
import obvatia.exceptions.ServerArchipelException;

/**
 * The charges of customers for paying cash late (table CUSTOMERCASHDELAYCHARGE).
 */
@Repository
public class PDCustomerCashDelayCharge extends MappedPD<CustomerCashDelayCharge> implements IPDCustomerCashDelayCharge {

	public PDCustomerCashDelayCharge() {
		super(CustomerCashDelayCharge.class);
	}

	/** Removes the customer's charges that start after today. */
	@Override
	public void removeCustomerCashDelayChargeForFuture(long customerID) throws ServerArchipelException {
		// The comparison is strictly after, so charges starting today or earlier stay in place.
		execute("delete from CUSTOMERCASHDELAYCHARGE where CUSTOMER_ID = ? and STARTDATE > ?", customerID, new java.sql.Date(System.currentTimeMillis()));
	}
}

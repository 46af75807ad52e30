package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' own prices of special charges (table CUSTOMERSPECIALCHARGEPRICE).
 */
@Repository
public class PDCustomerSpecialChargePrice extends PDGenericPrice<CustomerSpecialChargePrice> implements IPDCustomerSpecialChargePrice {

	public PDCustomerSpecialChargePrice() {
		super(CustomerSpecialChargePrice.class);
	}

	/** Whether the customer has a price of its own for a special charge. */
	@Override
	public boolean existsCustomerSpecialChargePrice(long customerID) throws ServerArchipelException {
		// Counts rows of any special charge and any dates, ended prices included.
		return queryLong("select count(*) from CUSTOMERSPECIALCHARGEPRICE where CUSTOMER_ID = ?", customerID) > 0;
	}
}

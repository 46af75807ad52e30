package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.garment.MappedPD;

/**
 * The web portal options of a customer (table CUSTOMERINTERNETOPTIONS), one row per customer, read and
 * stored by the customer's id.
 */
@Repository
public class PDCustomerInternetOptions extends MappedPD<CustomerInternetOptions> implements IPDCustomerInternetOptions {

	public PDCustomerInternetOptions() {
		super(CustomerInternetOptions.class);
		// Load and store address the row by CUSTOMER_ID rather than its own id.
		LOAD = getSelect() + " where CUSTOMER_ID = ?";
		// Needs STORE to contain exactly "where " plus the id column, or the replace changes
		// nothing.
		STORE = STORE.replace("where " + idColumn, "where CUSTOMER_ID");
	}
}

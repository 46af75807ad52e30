package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerRepairPrice;

/**
 * The customer repair prices (table CUSTOMERREPAIRPRICE).
 */
@Repository
public class PDCustomerRepairPrice extends PDGenericPrice<CustomerRepairPrice> implements IPDCustomerRepairPrice {

	public PDCustomerRepairPrice() {
		super(CustomerRepairPrice.class);
	}
}

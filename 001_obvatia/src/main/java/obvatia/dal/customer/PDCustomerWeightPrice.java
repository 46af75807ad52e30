package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWeightPrice;

/**
 * The customer prices per weighing category (table CUSTOMERWEIGHTPRICE).
 */
@Repository
public class PDCustomerWeightPrice extends PDGenericPrice<CustomerWeightPrice> implements IPDCustomerWeightPrice {

	public PDCustomerWeightPrice() {
		// Tells the generic price delegate which entity class it maps.
		super(CustomerWeightPrice.class);
	}
}

package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerWashPrice;

/**
 * The customer wash prices per product of the customer's list (table CUSTOMERWASHPRICE).
 */
@Repository
public class PDCustomerWashPrice extends PDGenericPrice<CustomerWashPrice> implements IPDCustomerWashPrice {

	public PDCustomerWashPrice() {
		// Tells the generic price delegate which entity class it maps.
		super(CustomerWashPrice.class);
	}
}

package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerEasyCarePrice;
import obvatia.dal.customer.PDGenericPrice;

/**
 * The customers' easy care prices per product of their list (table CUSTOMEREASYCAREPRICE).
 */
@Repository
public class PDCustomerEasyCarePrice extends PDGenericPrice<CustomerEasyCarePrice> implements IPDCustomerEasyCarePrice {

	public PDCustomerEasyCarePrice() {
		super(CustomerEasyCarePrice.class);
	}
}

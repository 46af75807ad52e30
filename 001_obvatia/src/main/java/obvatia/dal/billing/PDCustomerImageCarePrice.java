package obvatia.dal.billing;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.dal.customer.PDGenericPrice;

/**
 * The customers' image care prices per product of their list (table CUSTOMERIMAGECAREPRICE).
 */
@Repository
public class PDCustomerImageCarePrice extends PDGenericPrice<CustomerImageCarePrice> implements IPDCustomerImageCarePrice {

	public PDCustomerImageCarePrice() {
		super(CustomerImageCarePrice.class);
	}
}

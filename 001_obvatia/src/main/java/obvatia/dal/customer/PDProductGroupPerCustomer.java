package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.dal.garment.MappedPD;

/**
 * The product groups of a customer with the customer's own code and description for them (table PRODUCTGROUPPERCUSTOMER).
 */
@Repository
public class PDProductGroupPerCustomer extends MappedPD<ProductGroupPerCustomer> implements IPDProductGroupPerCustomer {

	public PDProductGroupPerCustomer() {
		super(ProductGroupPerCustomer.class);
	}
}

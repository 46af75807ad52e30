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

	/** The activity of a customer's product group is that of the product group. */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("activity_id".equalsIgnoreCase(property)) {
			// The correlated subquery refers to the outer table by its name. The surrounding query
			// must therefore use PRODUCTGROUPPERCUSTOMER unaliased.
			return "(select ACTIVITY_ID from PRODUCTGROUP P where P.PRODUCTGROUP_ID = PRODUCTGROUPPERCUSTOMER.PRODUCTGROUP_ID)";
		}
		return super.getDBColumnByProperty(property);
	}
}

package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.ProductListPerCustomerAdditional;

/**
 * Product list per customer p d additional.
 */
public class ProductListPerCustomerPDAdditional {

	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/bl/customer/ProductListPerCustomerAdditional.java:706
	public List<Integer> getPLPCBillingDaysExceptDay(long p0, int p1) {
		return null;
	}
}

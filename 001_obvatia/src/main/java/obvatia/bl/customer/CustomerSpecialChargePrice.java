/*
 * Customer-specific special charge price; both constructors only delegate to
 * GenericSpecialChargePrice and add no state.
 */
package obvatia.bl.customer;

import java.util.Date;

/**
 * Customer special charge price.
 */
public class CustomerSpecialChargePrice extends GenericSpecialChargePrice {
	public CustomerSpecialChargePrice() {
	}

	public CustomerSpecialChargePrice(long id) {
		super(id);
	}


}

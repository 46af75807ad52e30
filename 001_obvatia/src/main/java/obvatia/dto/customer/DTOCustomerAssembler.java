package obvatia.dto.customer;

import java.io.Serializable;
import obvatia.bl.customer.Customer;

/**
 * D t o customer assembler.
 */
public class DTOCustomerAssembler implements Serializable {

	private static final long serialVersionUID = 1L;
	// TODO-GEN sites: 001_obvatia/src/main/java/obvatia/dal/customer/CustomerPDHelper.java:487
	public static DTOCustomerInfo createDTOCustomer(Customer p0) {
		return null;
	}
}

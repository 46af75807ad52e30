package obvatia.dto.customer;

import obvatia.bl.customer.Customer;

/**
 * Builds the list form ({@link DTOCustomerInfo}) of customers.
 */
public final class DTOCustomerAssembler {

	private DTOCustomerAssembler() {
	}

	/** The list form of the customer. */
	public static DTOCustomerInfo createDTOCustomer(Customer customer) {
		// A null customer throws NullPointerException; name and search name are copied as given,
		// null included.
		DTOCustomerInfo dto = new DTOCustomerInfo();
		dto.setId(customer.getID());
		dto.setNumber(customer.getNumber());
		dto.setName(customer.getName());
		dto.setSearchName(customer.getSearchName());
		dto.setActive(customer.isActive());
		return dto;
	}
}

package obvatia.dal.customer;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.dal.garment.MappedPD;

/**
 * The the locker management settings of customers (table CUSTOMERLOCKERMANAGEMENT).
 */
@Repository
public class PDCustomerLockerManagement extends MappedPD<CustomerLockerManagement> implements IPDCustomerLockerManagement {

	/**
	 * All statements come from MappedPD over CustomerLockerManagement; nothing is overridden.
	 */
	public PDCustomerLockerManagement() {
		super(CustomerLockerManagement.class);
	}
}

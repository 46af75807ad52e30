package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the customer locker management objects.
 */
public interface IPDCustomerLockerManagement extends IPersistenceDelegate<CustomerLockerManagement> {

}

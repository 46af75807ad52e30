package obvatia.dal.customer;

import obvatia.bl.customer.CustomerLockerManagement;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d customer locker management.
 */
public interface IPDCustomerLockerManagement extends IPersistenceDelegate<CustomerLockerManagement> {

}

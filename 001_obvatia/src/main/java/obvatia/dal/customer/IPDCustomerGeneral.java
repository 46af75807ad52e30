package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGeneral;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the customer general objects.
 */
public interface IPDCustomerGeneral extends IPersistenceDelegate<CustomerGeneral> {

}

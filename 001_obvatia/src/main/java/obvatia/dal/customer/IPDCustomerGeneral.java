package obvatia.dal.customer;

import obvatia.bl.customer.CustomerGeneral;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d customer general.
 */
public interface IPDCustomerGeneral extends IPersistenceDelegate<CustomerGeneral> {

}

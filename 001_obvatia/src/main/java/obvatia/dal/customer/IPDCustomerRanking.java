package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRanking;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the customer ranking objects.
 */
public interface IPDCustomerRanking extends IPersistenceDelegate<CustomerRanking> {

}

package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCreditCard;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the customer credit card objects.
 */
public interface IPDCustomerCreditCard extends IPersistenceDelegate<CustomerCreditCard> {

}

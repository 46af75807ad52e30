package obvatia.dal.customer;

import obvatia.bl.customer.CustomerCreditCard;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d customer credit card.
 */
public interface IPDCustomerCreditCard extends IPersistenceDelegate<CustomerCreditCard> {

}

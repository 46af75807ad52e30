package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.dal.PersistenceDelegate;

/**
 * Persistence of the customers (table CUSTOMER with CUSTOMER_LINK). The dynamic table queries of
 * the customer screens are built by {@link CustomerPDHelper} on top of this delegate's where-clause
 * and binding helpers.
 * <p>
 * Not complete yet: the queries of {@link IPDCustomer} still have to be written, so the class stays
 * abstract and is not a bean.
 */
public abstract class PDCustomer extends PersistenceDelegate<Customer> implements IPDCustomer {
}

package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRanking;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d customer ranking.
 */
public interface IPDCustomerRanking extends IPersistenceDelegate<CustomerRanking> {

}

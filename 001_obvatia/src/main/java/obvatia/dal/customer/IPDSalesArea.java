package obvatia.dal.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.IPersistenceDelegate;
import obvatia.util.SelectionCriteria;

/**
 * I p d sales area.
 */
public interface IPDSalesArea extends IPersistenceDelegate<SalesArea> {

}

package obvatia.dal.customer;

import obvatia.bl.customer.SalesArea;
import obvatia.dal.IPersistenceDelegate;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the sales area objects.
 */
public interface IPDSalesArea extends IPersistenceDelegate<SalesArea> {

}

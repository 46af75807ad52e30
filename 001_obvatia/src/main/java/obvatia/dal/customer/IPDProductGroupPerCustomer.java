package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of the product group per customer objects.
 */
public interface IPDProductGroupPerCustomer extends IPersistenceDelegate<ProductGroupPerCustomer> {

}

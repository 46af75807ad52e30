package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ProductGroupPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.util.SelectionCriteria;

/**
 * I p d product group per customer.
 */
public interface IPDProductGroupPerCustomer extends IPersistenceDelegate<ProductGroupPerCustomer> {

}

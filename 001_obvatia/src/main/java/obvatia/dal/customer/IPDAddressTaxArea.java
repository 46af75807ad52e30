package obvatia.dal.customer;

import obvatia.bl.customer.AddressTaxArea;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d address tax area.
 */
public interface IPDAddressTaxArea extends IPersistenceDelegate<AddressTaxArea> {

}

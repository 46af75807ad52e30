package obvatia.dal.customer;

import obvatia.bl.customer.AddressTaxArea;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the address tax area objects.
 */
public interface IPDAddressTaxArea extends IPersistenceDelegate<AddressTaxArea> {

}

package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the supplier del days objects.
 */
public interface IPDSupplierDelDays extends IPersistenceDelegate<SupplierDelDays> {

}

package obvatia.dal.customer;

import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.SupplierDelDays;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d supplier del days.
 */
public interface IPDSupplierDelDays extends IPersistenceDelegate<SupplierDelDays> {

}

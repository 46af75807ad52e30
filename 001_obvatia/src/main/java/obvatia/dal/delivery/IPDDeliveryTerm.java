package obvatia.dal.delivery;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.delivery.DeliveryTerm;

/**
 * IPDDeliveryTerm.
 */
public interface IPDDeliveryTerm extends IPersistenceDelegate<DeliveryTerm> {

}

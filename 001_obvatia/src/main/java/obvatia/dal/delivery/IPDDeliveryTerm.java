package obvatia.dal.delivery;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of delivery term.
 */
public interface IPDDeliveryTerm extends IPersistenceDelegate<DeliveryTerm> {

}

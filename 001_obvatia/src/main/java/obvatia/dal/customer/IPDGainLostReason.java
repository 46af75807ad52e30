package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of the gain lost reason objects.
 */
public interface IPDGainLostReason extends IPersistenceDelegate<GainLostReason> {

}

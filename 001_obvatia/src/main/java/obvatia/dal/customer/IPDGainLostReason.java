package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.IPersistenceDelegate;

/**
 * I p d gain lost reason.
 */
public interface IPDGainLostReason extends IPersistenceDelegate<GainLostReason> {

}

package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.States;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the States records.
 */
public interface IPDStates extends IPersistenceDelegate<States> {


}

package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.billing.SoilBagTag;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the SoilBagTag records.
 */
public interface IPDSoilBagTag extends IPersistenceDelegate<SoilBagTag> {

}

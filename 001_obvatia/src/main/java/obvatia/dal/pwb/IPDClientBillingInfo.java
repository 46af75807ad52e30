package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence delegate of client billing info.
 */
public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {

}

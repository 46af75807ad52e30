package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of client billing info.
 */
public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {

	public void loadInfo(Object value) throws ServerArchipelException;

}

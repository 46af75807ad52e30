package obvatia.dal.pwb;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.pwb.ClientBillingInfo;

/**
 * IPDClientBillingInfo.
 */
public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {

	// generated-members
	public void loadInfo(Object value) throws ServerArchipelException;

}

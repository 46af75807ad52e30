/*
 * Declares the client persistence delegate. Besides the inherited operations, it loads a client's
 * details, fetches a client by id, and looks up a default cost center from a customer and client
 * id and a distribution point from a client id.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of client.
 */
public interface IPDClient extends IPersistenceDelegate<Client> {

	public void loadDetails(Client client) throws ServerArchipelException;

	public Client getClientByID(long clientID) throws ServerArchipelException;

	public CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException;

	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException;

}

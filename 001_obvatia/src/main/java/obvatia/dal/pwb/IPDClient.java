package obvatia.dal.pwb;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.pwb.Client;

/**
 * IPDClient.
 */
public interface IPDClient extends IPersistenceDelegate<Client> {

	// generated-members
	public void loadDetails(Client client) throws ServerArchipelException;

	public Client getClientByID(long value) throws ServerArchipelException;

	public CostCenter getDefaultCostCenter(long value, long value2) throws ServerArchipelException;

	public DistributionPoint getDipAndCC(long value) throws ServerArchipelException;

}

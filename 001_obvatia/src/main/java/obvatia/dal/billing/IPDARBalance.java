package obvatia.dal.billing;

import obvatia.bl.billing.ARAgingControlDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate for the ARBalance records.
 */
public interface IPDARBalance {

	/**
	 * The AR aging balance of the customer with this ID, from the external source.
	 */
	public ARAgingControlDTO getARAgingBalanceFromExternalSource(long customerID) throws ServerArchipelException;
}

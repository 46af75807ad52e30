package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of the customer special charge tog def objects.
 */
public interface IPDCustomerSpecialChargeTogDef {

	/**
	 * Loads by parentID and special charge ID into a raw list.
	 */
	ArrayList loadAll(long parentID, long specialChargeID) throws ServerArchipelException;

	/**
	 * Stores under customerID and specialChargeID. The turnover groups list is raw, so its element
	 * type is unchecked.
	 */
	void storeAll(long customerID, long specialChargeID, List turnoverGroups) throws ServerArchipelException;
}

package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.UniqueItemFabricCharge;

/**
 * IPDUniqueItemFabricCharge.
 */
public interface IPDUniqueItemFabricCharge extends IPersistenceDelegate<UniqueItemFabricCharge> {

	// generated-members
	public UniqueItemFabricCharge getUniqueItemFabricCharge(long value, boolean value2) throws ServerArchipelException;

	public boolean isFabricChargeUsedOnUniqueItem(long value) throws ServerArchipelException;

}

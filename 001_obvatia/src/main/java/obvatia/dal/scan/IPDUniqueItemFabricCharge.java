/*
 * Declares persistence for UniqueItemFabricCharge: a list per item ID with a rag flag, and a
 * boolean check on a fabric charge ID.
 */
package obvatia.dal.scan;

import java.util.List;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique item fabric charge.
 */
public interface IPDUniqueItemFabricCharge extends IPersistenceDelegate<UniqueItemFabricCharge> {

	public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag) throws ServerArchipelException;

	public boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException;

}

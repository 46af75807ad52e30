/*
 * Declares persistence for UniqueBundleItemLink records plus one update that takes a unique item
 * ID and a unique bundle ID.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueBundleItemLink;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of unique bundle item link.
 */
public interface IPDUniqueBundleItemLink extends IPersistenceDelegate<UniqueBundleItemLink> {

	public void updateUniqueItem(long uniqueItemID, long uniqueBundleID) throws ServerArchipelException;

}

package obvatia.dal.scan;

import obvatia.exceptions.ServerArchipelException;

import obvatia.dal.IPersistenceDelegate;
import obvatia.bl.scan.UniqueBundleItemLink;

/**
 * IPDUniqueBundleItemLink.
 */
public interface IPDUniqueBundleItemLink extends IPersistenceDelegate<UniqueBundleItemLink> {

	// generated-members
	public void updateUniqueItem(long value, long value2) throws ServerArchipelException;

}

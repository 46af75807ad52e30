/*
 * Declares bundle sort box operations without extending IPersistenceDelegate.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemPool;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of bundle sort box.
 */
public interface IPDBundleSortBox {

	public void deleteBundleSortBoxContentForRag(long uniqueItemID) throws ServerArchipelException;

	/**
	 * Returns nothing, so any result for the caller must reach it through the UniqueItemPool
	 * argument.
	 */
	public void getBundleSortBoxForScan(UniqueItemPool uniqueItemPool, long bundleSortBoxID) throws ServerArchipelException;

	/**
	 * Removes by id rather than by object.
	 */
	public void remove(long bundleSortBoxID) throws ServerArchipelException;

}

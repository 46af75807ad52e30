package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemPool;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDBundleSortBox.
 */
public interface IPDBundleSortBox {

	// generated-members
	public void deleteBundleSortBoxContentForRag(long value) throws ServerArchipelException;

	public void getBundleSortBoxForScan(UniqueItemPool uniqueItemPool, long value) throws ServerArchipelException;

	public void remove(long value) throws ServerArchipelException;

}
